/*
 * Checks DBService against the download list table and an older bag table. The first test inserts
 * two chapter tasks, updates their sizes and statuses, and reads them back as DownloadTaskInfo
 * with their LocalChapterInfo. The second creates the old t_cartoonlist table by hand, since this
 * database lacks it, and reads a row's progress through the bag queries.
 */
package com.norveza.cartoon.db;

import static org.junit.Assert.assertEquals;

import com.norveza.cartoon.beans.DownloadInfo;
import com.norveza.cartoon.beans.LocalChapterInfo;
import com.sq.sdk.download.DownloadTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

	@Test
	public void downloadRowsComeBackAsTasksWithTheirChapter() {
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		LocalChapterInfo chapter = new LocalChapterInfo("12", "海边", "c3", "第3话",
				"http://h/img/cover_12.png", 5000);
		// Both tasks start with a total of 1073741824 and status 2. The updates then give the
		// first task a total of 5000, 1200 bytes and status 2 again, and the second status 4.
		DownloadTaskInfo running = new DownloadTaskInfo("http://h/bag/12_c3.bag", 1073741824, 0, 2,
				"/sdcard/bags", "12_c3_4", chapter);
		DownloadTaskInfo done = new DownloadTaskInfo("http://h/bag/12_c4.bag", 1073741824, 0, 2,
				"/sdcard/bags", "12_c4_4", new LocalChapterInfo("12", "海边", "c4", "第4话",
						"http://h/img/cover_12.png", 7000));
		db.insert(running);
		db.insert(done);
		db.updateTotalSize(running, 5000);
		db.updateDownloadedSize(running, 1200);
		db.updateDownloadStatus(running, 2);
		db.updateDownloadStatus(done, 4);

		// The tasks come back in insertion order, c3 then c4, which is why index 0 is the running
		// one.
		List<DownloadTaskInfo> tasks = db.getDownloadInfos();

		assertEquals(2, tasks.size());
		DownloadTaskInfo task = tasks.get(0);
		assertEquals("http://h/bag/12_c3.bag", task.getUrl());
		assertEquals(5000, task.getTotalSize());
		assertEquals(1200, task.getDownloadedSize());
		// a task that was running when the app stopped comes back stopped
		assertEquals(3, task.getStatus());
		assertEquals("/sdcard/bags", task.getFilePath());
		assertEquals("12_c3_4", task.getFileName());
		LocalChapterInfo back = (LocalChapterInfo) task.getTaskInfo();
		assertEquals("12", back.getCartoonId());
		assertEquals("海边", back.getCartoonName());
		assertEquals("c3", back.getChapterId());
		assertEquals("第3话", back.getChapterName());
		assertEquals("http://h/img/cover_12.png", back.getImageUrl());
		assertEquals(5000, back.getBagSize());
		// The finished task keeps status 4. In this test only the status-2 task changes on read.
		assertEquals(4, tasks.get(1).getStatus());
		assertEquals("c4", ((LocalChapterInfo) tasks.get(1).getTaskInfo()).getChapterId());
	}

	@Test
	public void rowsOfTheOldBagTableReadBackWithTheirProgress() {
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		// this version's database has no t_cartoonlist: pausing its rows changes nothing
		db.setPauseStatus();
		// a row as the old table held it
		db.getWritableDatabase().execSQL("create table t_cartoonlist (cartoon_id, cartoon_name, chapter_id,"
				+ " chapter_name, type, image, file_name, status, file_size, download_url, c_progress)");
		db.getWritableDatabase().execSQL("insert into t_cartoonlist values ('12', '海边', 'c3', '第3话', '4',"
				+ " 'http://h/img/cover_12.png', '12_c3_4', '1', '5000', 'http://h/bag/12_c3.bag', 40)");

		// The row is found by comic id 12. Its c_progress of 40 comes back as the progress, and
		// queryTheDelete returns a row with the same progress.
		DownloadInfo[] bags = db.getAppointedBagList("12");

		assertEquals(1, bags.length);
		assertEquals("c3", bags[0].getChapterId());
		assertEquals(40, bags[0].getProgress());
		assertEquals(40, db.queryTheDelete().getProgress());
	}
}
