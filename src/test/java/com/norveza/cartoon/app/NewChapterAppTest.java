/*
 * Checks that NewChapterApp's handler turns an answer holding two newchapter elements into an
 * array of two NewChapterInfo objects in document order. Each one's id, chapterid and chaptername
 * are copied from the element's attributes.
 */
package com.norveza.cartoon.app;

import static org.junit.Assert.assertEquals;

import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.NewChapterInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewChapterAppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void parsesEveryNewChapterOfTheAnswer() throws Exception {
		File answer = folder.newFile("newchapter.xml");
		FileOutputStream out = new FileOutputStream(answer);
		// The answer is written to a temporary file so that fetchInfos can be given its path in
		// place of a server address; TemporaryFolder deletes the file after the test.
		out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><Items>"
				+ "<newchapter id=\"12\" name=\"海边\" chapterid=\"c9\" chaptername=\"第9话\"/>"
				+ "<newchapter id=\"34\" name=\"山中\" chapterid=\"d2\" chaptername=\"第2话\"/>"
				+ "</Items>").getBytes("UTF-8"));
		out.close();
		NewChapterApp app = new NewChapterApp();
		HandlerBase handler = app.getHandler();

		// The parsed result is read back from the same handler that was passed in here.
		app.fetchInfos(RuntimeEnvironment.getApplication(), handler, answer.getPath());

		NewChapterInfo[] infos = (NewChapterInfo[]) handler.getParsedData();
		assertEquals(2, infos.length);
		assertEquals("12", infos[0].getId());
		assertEquals("c9", infos[0].getChapterId());
		assertEquals("第9话", infos[0].getChapterName());
		assertEquals("34", infos[1].getId());
		assertEquals("d2", infos[1].getChapterId());
	}
}
