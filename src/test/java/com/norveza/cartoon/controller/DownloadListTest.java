/*
 * Tests the chapter list that a comic page opens for downloading. A chapter's download button
 * saves its bag, after which that row reads from the bag. An unknown comic shows the failure
 * toast, a failed next page is asked for again, and a chapter without a size still downloads. Each
 * test builds DownloadList directly with the id and name extras and waits on list children,
 * because the chapters arrive from the stub server after setup. Results are checked with
 * Downloads.row and Downloads.file against Downloads.bag read from the server.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.beans.CartoonDirectoryInfo;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

	@Test
	public void aChapterDownloadedFromTheListLandsAsABagWithItsRowDone() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		AppHost.announceNetwork();
		DownloadList screen = open("12", "热血少年");
		final ListView list = (ListView) screen.findViewById(R.id.listview_cartoon_download);
		AppHost.waitFor("the chapters", () -> list.getChildCount() > 0);
		assertEquals("热血少年", ((TextView) screen.findViewById(R.id.txt_cartoon_download_name)).getText());
		assertEquals("第5话", name(list, 0));
		// The size label shows megabytes with one decimal inside brackets, such as [1.5M].
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txt_listitem_cartoon_download_bagsize))
				.getText().toString().matches("\\[\\d+\\.\\dM\\]"));

		// The order button reverses the list. The wait ends once the oldest chapter, 第1话, is at
		// the top.
		screen.findViewById(R.id.btn_cartoon_download_order).performClick();
		AppHost.waitFor("the oldest chapter first", () -> list.getChildCount() > 0 && "第1话".equals(name(list, 0)));
		View load = list.getChildAt(0).findViewById(R.id.linear_listitem_cartoon_download_load);
		// Before the download starts, the button shows the download icon.
		assertTrue(Downloads.shows(load, R.drawable.download_down_seld));
		load.performClick();

		AppHost.waitFor("the download to finish", () -> {
			int[] row = Downloads.row("1201");
			return row != null && row[0] == 4;
		});
		byte[] bag = Downloads.bag(server, "12", "1201");
		// A finished row holds 4 followed by the bag's length twice. Both lengths must equal the
		// size of the server's bag.
		assertArrayEquals(new int[] { 4, bag.length, bag.length }, Downloads.row("1201"));
		assertArrayEquals(bag, Files.readAllBytes(Downloads.file("12", "1201").toPath()));
		// The button's icon changes after the data is saved, so it gets its own wait.
		AppHost.waitFor("the row to show it done", () -> Downloads.shows(
				list.getChildAt(0).findViewById(R.id.linear_listitem_cartoon_download_load), R.drawable.down_complete_seld));

		// the done chapter reads from its bag, the others online
		list.getChildAt(0).findViewById(R.id.txt_listitem_cartoon_download_readonline).performClick();
		// The finished chapter 1201 must open CartoonContentBag, while the next row, 1202, opens
		// CartoonContent.
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonContentBag.class.getName(), read.getComponent().getClassName());
		assertEquals("1201", read.getStringExtra("chapterId"));
		list.getChildAt(1).findViewById(R.id.txt_listitem_cartoon_download_readonline).performClick();
		read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonContent.class.getName(), read.getComponent().getClassName());
		assertEquals("1202", read.getStringExtra("chapterId"));
	}

	@Test
	public void aComicWithoutChaptersShowsTheFailure() {
		AppHost.server();
		open("99", "没有的漫画");
		AppHost.waitFor("the failure", () -> "获取资源失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgain() {
		AppHost.server();
		final DownloadList screen = open("12", "热血少年");
		final ListView list = (ListView) screen.findViewById(R.id.listview_cartoon_download);
		// The first page holds DIRECTORY_PAGE rows.
		AppHost.waitFor("the first page", () -> AppHost.rows(list).size() == StubServer.DIRECTORY_PAGE);
		AppHost.whileServerIsDown(() -> {
			AppHost.flingToEnd(list);
			// The private isLoadingNext flag turning false shows that the request made while the
			// server was down has ended.
			AppHost.waitFor("the next page to fail", () -> !(Boolean) ReflectionHelpers.getField(screen, "isLoadingNext"));
		});
		AppHost.flingToEnd(list);
		// The second fling must fetch the page again. Five rows with 第1话 last means the missing
		// chapters arrived.
		AppHost.waitFor("the next page", () -> AppHost.rows(list).size() == 5);
		assertEquals("第1话", ((CartoonDirectoryInfo) AppHost.rows(list).get(4)).getChaptername());
	}

	@Test
	public void aChapterWhoseSizeTheServerLeavesOutDownloadsToo() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		AppHost.announceNetwork();
		// Without sizes from the server, chapter 2303 of comic 23 must still download. Sizes are
		// restored in finally even if the click fails.
		server.setBagSizes(false);
		try {
			DownloadList screen = open("23", "恋爱物语");
			final ListView list = (ListView) screen.findViewById(R.id.listview_cartoon_download);
			AppHost.waitFor("the chapter", () -> list.getChildCount() > 0);
			list.getChildAt(0).findViewById(R.id.linear_listitem_cartoon_download_load).performClick();
		} finally {
			server.setBagSizes(true);
		}
		AppHost.waitFor("the download to finish", () -> {
			int[] row = Downloads.row("2303");
			return row != null && row[0] == 4;
		});
		assertArrayEquals(Downloads.bag(server, "23", "2303"), Files.readAllBytes(Downloads.file("23", "2303").toPath()));
	}

	/** The chapter list as the comic page's download button opens it. */
	private static DownloadList open(String id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadList.class)
				.putExtra("id", id).putExtra("name", name);
		// setup takes the activity through its start-up lifecycle, and visible attaches its window
		// so list rows are laid out and can be clicked.
		return Robolectric.buildActivity(DownloadList.class, intent).setup().visible().get();
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.txt_listitem_cartoon_download_chaptername))
				.getText().toString();
	}
}
