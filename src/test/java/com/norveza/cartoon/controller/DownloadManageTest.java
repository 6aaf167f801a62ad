/*
 * Drives the download manager screen three times: empty, then with two saved chapters after a
 * simulated app restart, and last through one comic's own download list to delete a chapter.
 * Downloads writes the bag files and database rows that the screens read. AppHost supplies the
 * stub server, a fresh SD card, the network broadcast and waiting. The rows must be saved before
 * restartApp, so that the application reloads them before the second screen is built.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManageTest {

	@Test
	public void downloadsAreListedByComicAndOneComicsChapterIsDeleted() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		AppHost.announceNetwork();
		// With nothing downloaded, the tip shows the empty-bag art with no text, start-all cannot
		// be clicked and pause-all keeps its pressed art.
		DownloadManage none = manage();
		TextView tip = (TextView) none.findViewById(R.id.txt_layout_download_manage_tip);
		assertTrue(Downloads.shows(tip, R.drawable.tip_nobag));
		assertEquals("", tip.getText().toString());
		assertFalse(none.findViewById(R.id.btn_download_manage_allstart).isClickable());
		assertTrue(Downloads.shows(none.findViewById(R.id.btn_download_manage_allpause), R.drawable.btnbg_pause_f));
		none.finish();

		// The first chapter is saved with all its bytes and status 4. The second has only 100
		// bytes and status 3, the stopped state that start-all later resumes.
		Downloads.saved(server, "12", "热血少年", "1201", "第1话", Downloads.bag(server, "12", "1201").length, 4);
		Downloads.saved(server, "15", "魔法少女", "1501", "第1话", 100, 3);
		Downloads.restartApp();
		DownloadManage screen = manage();
		ExpandableListView groups = (ExpandableListView) screen.findViewById(R.id.bag_elv);
		tip = (TextView) screen.findViewById(R.id.txt_layout_download_manage_tip);
		assertTrue(Downloads.shows(tip, R.drawable.tip_havebag));
		// Two saved chapters give the count text "2/80", and the groups are the two comic names in
		// the order checked.
		assertEquals("2/80", tip.getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.save_path)).getText().toString().endsWith("/norveza/cartoon/cartoonbag"));
		assertEquals(Arrays.asList("热血少年", "魔法少女"), Arrays.asList(
				groups.getExpandableListAdapter().getGroup(0), groups.getExpandableListAdapter().getGroup(1)));
		assertTrue(Downloads.shows(screen.findViewById(R.id.btn_download_manage_allstart), R.drawable.btnbg_start_select));
		assertFalse(screen.findViewById(R.id.btn_download_manage_allpause).isClickable());

		// Expanding the first comic adds its one chapter, which shows 100 % because its whole bag
		// was saved. Tapping it opens the reader for that comic and chapter instead of
		// downloading.
		groups.expandGroup(0);
		AppHost.settle(50);
		View chapter = groups.getChildAt(2); // the tip, the comic, its chapter
		assertEquals(Arrays.asList("第1话", "100 %"), AppHost.texts(chapter));
		groups.performItemClick(chapter, 2, 0);
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonContentBag.class.getName(), read.getComponent().getClassName());
		assertEquals("12", read.getStringExtra("id"));
		assertEquals("1201", read.getStringExtra("chapterId"));

		// start all: the stopped chapter goes on
		screen.findViewById(R.id.btn_download_manage_allstart).performClick();
		// waitFor polls until the 1501 row's status reaches 4, the same value given to the chapter
		// saved complete.
		AppHost.waitFor("the other download to finish", () -> Downloads.row("1501")[0] == 4);

		// the comic's own downloads, from the comic's download list menu
		Intent one = new Intent(screen, DownloadManageOne.class).putExtra("id", "12").putExtra("name", "热血少年");
		// The comic's list is built separately with the id and name extras that its menu passes,
		// so it lists only comic 12's one chapter.
		DownloadManageOne comic = Robolectric.buildActivity(DownloadManageOne.class, one).setup().visible().get();
		final ListView rows = (ListView) comic.findViewById(R.id.listView_download_manage_one);
		AppHost.waitFor("the chapter", () -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.single_tv4).performClick();
		// Deleting asks first. Only after the positive button do the row, the bag file and the
		// database row all disappear.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(50);
		assertEquals(0, rows.getChildCount());
		assertFalse(Downloads.file("12", "1201").exists());
		assertNull(Downloads.row("1201"));
	}

	/** The download manager as Main's menu and the "more" tab open it. */
	private static DownloadManage manage() {
		// setup and visible run the lifecycle through onResume and attach the views, so
		// findViewById and clicks work right after.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadManage.class);
		return Robolectric.buildActivity(DownloadManage.class, intent).setup().visible().get();
	}
}
