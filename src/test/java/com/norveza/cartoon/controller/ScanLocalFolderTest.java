/*
 * Browses a folder of images on the SD card with the local folder picker and the image viewer, and
 * uses the same picker to choose the download folder. folder() builds the card's bag folder and
 * manga/, with four images that differ only in width. open builds the picker through its whole
 * lifecycle. titles reads the row titles from the list's adapter, and click taps a row by its
 * title and lets the list refresh.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanLocalFolderTest {

	@Test
	public void aFolderOfImagesIsBrowsedAndItsImagesViewedOneAfterAnother() throws Exception {
		File manga = folder();
		ScanLocalFolder scan = open(new Intent(RuntimeEnvironment.getApplication(), ScanLocalFolder.class));
		ListView list = (ListView) scan.findViewById(R.id.scan_listview);
		click(list, "manga");
		// Rows list the up row first, then folders, then files by name, whatever order they were
		// written in.
		assertEquals(Arrays.asList("返回上级目录", "sub", "a.jpg", "b.png", "c.png", "d.png", "notes.txt"), titles(list));

		click(list, "notes.txt");
		// A file that is not an image opens nothing and shows a toast.
		assertEquals("不支持该文件", ShadowToast.getTextOfLatestToast());
		click(list, "a.jpg");
		LocalView view = AppHost.startNext(LocalView.class);
		// Images are told apart by width: a.jpg 30, b.png 20, c.png 10, d.png 5. Next walks 30 →
		// 20 → 10 → 5 in row order, and one more tap past d.png shows the no-next toast. Previous
		// from d.png gives 10.
		assertEquals(30, view.findViewById(R.id.content).getBackground().getIntrinsicWidth());
		view.findViewById(R.id.local_next).performClick();
		assertEquals(20, view.findViewById(R.id.content).getBackground().getIntrinsicWidth());
		view.findViewById(R.id.local_next).performClick();
		assertEquals(10, view.findViewById(R.id.content).getBackground().getIntrinsicWidth());
		view.findViewById(R.id.local_next).performClick();
		assertEquals(5, view.findViewById(R.id.content).getBackground().getIntrinsicWidth());
		view.findViewById(R.id.local_next).performClick();
		assertEquals("没有下一张了", ShadowToast.getTextOfLatestToast());
		view.findViewById(R.id.local_previous).performClick();
		assertEquals(10, view.findViewById(R.id.content).getBackground().getIntrinsicWidth());

		// Back goes up a folder, and from the top leaves
		AppHost.pressKey(scan, KeyEvent.KEYCODE_BACK);
		assertTrue(titles(list).contains("manga"));
		AppHost.pressKey(scan, KeyEvent.KEYCODE_BACK);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void theChosenFolderBecomesTheBagFolder() throws Exception {
		File manga = folder();
		// BOOKBAG_PATH is static and the chosen folder overwrites it, so the finally block
		// restores it for later tests.
		String before = Config.BOOKBAG_PATH;
		try {
			// as the settings screen opens it
			ScanLocalFolder scan = open(new Intent(RuntimeEnvironment.getApplication(), ScanLocalFolder.class)
					.putExtra("setDownloadPath", true));
			assertEquals("选择下载路径", ((TextView) scan.findViewById(R.id.scan_title)).getText());
			ListView list = (ListView) scan.findViewById(R.id.scan_listview);
			// up from the bag folder (norveza/cartoon/cartoonbag) to the top of the card
			for (int i = 0; i < 3; i++) {
				click(list, "返回上级目录");
			}
			click(list, "manga");
			// When choosing a path, only folders are listed, so manga shows its up row and sub but
			// none of its files.
			assertEquals(Arrays.asList("返回上级目录", "sub"), titles(list));
			assertTrue(((TextView) scan.findViewById(R.id.scan_path)).getText().toString().endsWith("/manga"));
			scan.findViewById(R.id.setpath_yes).performClick();

			assertEquals(manga.getPath(), Config.BOOKBAG_PATH);
			assertEquals(manga.getPath(), scan.getSharedPreferences("downloadpath", Context.MODE_PRIVATE)
					.getString("path", null));
			// Confirming stores the path both in Config and in the downloadpath preferences, then
			// finishes with result code 1.
			assertEquals(1, shadowOf(scan).getResultCode());
			assertTrue(scan.isFinishing());
		} finally {
			Config.BOOKBAG_PATH = before;
		}
	}

	/** On the SD card: the app's bag folder, and manga/ with four images, a text file and a sub folder. */
	private static File folder() throws Exception {
		AppHost.server();
		AppHost.caseFreeSdCard();
		new File(Environment.getExternalStorageDirectory(), "norveza/cartoon/cartoonbag").mkdirs();
		File manga = new File(Environment.getExternalStorageDirectory(), "manga");
		new File(manga, "sub").mkdirs();
		// written out of order, so that the disk lists them in another order than the rows
		ImageIO.write(new BufferedImage(20, 40, BufferedImage.TYPE_INT_RGB), "png", new File(manga, "b.png"));
		ImageIO.write(new BufferedImage(5, 40, BufferedImage.TYPE_INT_RGB), "png", new File(manga, "d.png"));
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(manga, "a.jpg"));
		ImageIO.write(new BufferedImage(10, 40, BufferedImage.TYPE_INT_RGB), "png", new File(manga, "c.png"));
		Files.write(new File(manga, "notes.txt").toPath(), "x".getBytes());
		return manga;
	}

	private static ScanLocalFolder open(Intent intent) {
		return Robolectric.buildActivity(ScanLocalFolder.class, intent).setup().visible().get();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (Object row : AppHost.rows(list)) {
			titles.add((String) ((Map<?, ?>) row).get("title"));
		}
		return titles;
	}

	private static void click(ListView list, String title) {
		int row = titles(list).indexOf(title);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// A short settle after each tap lets the list show its new rows before the next title
		// lookup.
		AppHost.settle(20);
	}
}
