package com.norveza.cartoon.controller;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.db.DBService;
import com.sq.sdk.download.DownloadTaskInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import stubserver.StubServer;

/** Chapter bags and t_downloadlist rows as the download engine leaves them, read back for tests. */
final class Downloads {
	private Downloads() {
	}

	/**
	 * Used both to fetch the bag here and as the saved task's URL, so a resumed download asks the
	 * stub server for the same file.
	 */
	static String bagUrl(StubServer server, String comic, String chapter) {
		return server.baseUrl() + "/bag/" + comic + "_" + chapter + ".bag";
	}

	/** The bag of a chapter as the server sends it. */
	static byte[] bag(StubServer server, String comic, String chapter) throws Exception {
		InputStream in = new URL(bagUrl(server, comic, chapter)).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	/**
	 * The first bytes of a chapter's bag in Config.BOOKBAG_PATH and its row with the given status,
	 * as a download that stopped there leaves them; the app reads the row on its next start.
	 */
	static DownloadTaskInfo saved(StubServer server, String comic, String comicName, String chapter,
			String chapterName, int bytes, int status) throws Exception {
		byte[] bag = bag(server, comic, chapter);
		// Must match the name file() builds; otherwise tests would look for a different file than
		// the one the task writes.
		String name = comic + "_" + chapter + "_4";
		new File(Config.BOOKBAG_PATH).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(Config.BOOKBAG_PATH, name));
		// Keep bytes at most bag.length; copyOf pads a larger count with zero bytes, and the file
		// would then be longer than the row's total size.
		out.write(Arrays.copyOf(bag, bytes));
		out.close();
		LocalChapterInfo info = new LocalChapterInfo(comic, comicName, chapter, chapterName,
				server.baseUrl() + "/img/cover_" + comic + ".png", bag.length);
		// The total is the real bag length and the downloaded size is the bytes written, so the
		// row's progress matches the file on disk.
		DownloadTaskInfo task = new DownloadTaskInfo(bagUrl(server, comic, chapter), bag.length, bytes,
				status, Config.BOOKBAG_PATH, name, info);
		new DBService(RuntimeEnvironment.getApplication()).insert(task);
		return task;
	}

	/** The app's process starting again: MyApplication reads its tasks from the database. */
	static void restartApp() {
		// onCreate runs again on the same application object; the database and the SD card files
		// are kept, as after a real restart.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** {status, downloaded_size, total_size} of a chapter's row in t_downloadlist, null if none. */
	static int[] row(String chapter) {
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		Cursor c = db.getReadableDatabase().rawQuery(
				"select status, downloaded_size, total_size from t_downloadlist where chapter_id=?",
				new String[] { chapter });
		// Null when no row matches; DownloadManageTest relies on this after a delete.
		int[] row = c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1), c.getInt(2) } : null;
		c.close();
		db.close();
		return row;
	}

	static File file(String comic, String chapter) {
		return new File(Config.BOOKBAG_PATH, comic + "_" + chapter + "_4");
	}

	/** Whether the view shows the given drawable as its background. */
	static boolean shows(View v, int drawable) {
		Drawable d = v.getBackground();
		// Only a background inflated from a resource id can match; a background that is null never
		// matches.
		return d != null && shadowOf(d).getCreatedFromResId() == drawable;
	}
}
