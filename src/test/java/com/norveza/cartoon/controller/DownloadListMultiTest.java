/*
 * Tests the multi-select chapter screen for comic 15. Choosing cells and pressing the bottom
 * button starts the downloads and opens DownloadManageOne. A choice past Config.BAG_LIMIT is
 * refused, an unknown comic shows the load failure, and a next page that failed while the server
 * was down is asked for again. open starts the screen with the id and name extras and waits for
 * the grid. choose taps a cell's inner layout and checks that the cell's name turns the selected
 * colour. Downloads, shared with DownloadListTest, reads the saved rows and files.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadListMultiTest {

	@Test
	public void chosenChaptersDownloadTogetherAndTheComicsDownloadsOpen() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		DownloadListMulti screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.grid_download_manage_multi);
		// The stub server lists four chapters for comic 15 when pages are not split.
		assertEquals(4, grid.getAdapter().getCount());
		choose(grid, 0);
		choose(grid, 1);
		screen.findViewById(R.id.btn_download_manage_multi_bottom).performClick();

		AppHost.waitFor("the comic's downloads to open",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		DownloadManageOne manage = AppHost.startNext(DownloadManageOne.class);
		final ListView rows = (ListView) manage.findViewById(R.id.listView_download_manage_one);
		AppHost.waitFor("both chapters listed", () -> rows.getChildCount() == 2);
		assertEquals("魔法少女", ((TextView) manage.findViewById(R.id.txt_download_manage_one_name)).getText());
		// The manage list shows the newest chapter first: 1504, then 1503.
		assertEquals(Arrays.asList("第4话", "第3话"), Arrays.asList(chapter(rows, 0), chapter(rows, 1)));
		// Following the wait's label, a row whose first value is 4 counts as finished. Each saved
		// file must then match the server's bag byte for byte.
		AppHost.waitFor("both downloads to finish", () -> Downloads.row("1504")[0] == 4 && Downloads.row("1503")[0] == 4);
		assertArrayEquals(Downloads.bag(server, "15", "1504"),
				java.nio.file.Files.readAllBytes(Downloads.file("15", "1504").toPath()));
		assertArrayEquals(Downloads.bag(server, "15", "1503"),
				java.nio.file.Files.readAllBytes(Downloads.file("15", "1503").toPath()));
		// The status icons update after the data does, so they get their own wait.
		AppHost.waitFor("the rows to show them done",
				() -> Downloads.shows(rows.getChildAt(0).findViewById(R.id.single_tv3), R.drawable.download_complete_seld)
						&& Downloads.shows(rows.getChildAt(1).findViewById(R.id.single_tv3), R.drawable.download_complete_seld));
	}

	@Test
	public void chaptersBeyondTheBagLimitAreRefused() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		// The loop saves BAG_LIMIT − 1 records. The two cells chosen below would then bring the
		// total to BAG_LIMIT + 1, one past the limit.
		for (int i = 1; i < com.norveza.cartoon.common.Config.BAG_LIMIT; i++) {
			Downloads.saved(server, "23", "恋爱物语", "2301", "第1话", 10, 3);
		}
		// restartApp makes the app read the saved records again before the screen opens.
		Downloads.restartApp();
		DownloadListMulti screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.grid_download_manage_multi);
		choose(grid, 0);
		choose(grid, 1);
		screen.findViewById(R.id.btn_download_manage_multi_bottom).performClick();
		AppHost.waitFor("the refusal", () -> "下载个数最多80".equals(ShadowToast.getTextOfLatestToast()));
		// A refused choice starts no activity and stores no row for 1504.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(Downloads.row("1504"));
	}

	@Test
	public void aComicWithoutChaptersShowsTheFailure() {
		AppHost.server();
		// Comic "99" has no chapters on the stub server, so the screen must show the network
		// failure toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadListMulti.class)
				.putExtra("id", "99").putExtra("name", "没有的漫画");
		Robolectric.buildActivity(DownloadListMulti.class, intent).setup().visible();
		AppHost.waitFor("the failure", () -> "获取资源失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgainAndItsChapterWithoutASizeDownloads() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		// setDirectoryPage(2) serves chapters in pages of two, and setBagSizes(false) drops the
		// size field. Both are undone in finally.
		server.setDirectoryPage(2);
		server.setBagSizes(false);
		try {
			final DownloadListMulti screen = open();
			final GridView grid = (GridView) screen.findViewById(R.id.grid_download_manage_multi);
			assertEquals(2, grid.getAdapter().getCount());
			AppHost.whileServerIsDown(() -> {
				AppHost.flingToEnd(grid);
				// While the server is down, the page request fails. The private isLoadingNext flag
				// turning false shows that the failed attempt has ended.
				AppHost.waitFor("the next page to fail", () -> !(Boolean) ReflectionHelpers.getField(screen, "isLoadingNext"));
			});
			// A second fling must ask for the same page again, after which the grid holds all four
			// chapters.
			AppHost.flingToEnd(grid);
			AppHost.waitFor("the next page", () -> grid.getAdapter().getCount() == 4);

			// Cell 3 is the last chapter, 1501, which came from the retried page without a size.
			// It must still download and match the server's bytes.
			choose(grid, 3);
			screen.findViewById(R.id.btn_download_manage_multi_bottom).performClick();
		} finally {
			// Integer.MAX_VALUE returns the server to serving every chapter on one page.
			server.setDirectoryPage(Integer.MAX_VALUE);
			server.setBagSizes(true);
		}
		AppHost.waitFor("the comic's downloads to open",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		AppHost.waitFor("the download to finish", () -> Downloads.row("1501")[0] == 4);
		assertArrayEquals(Downloads.bag(server, "15", "1501"),
				java.nio.file.Files.readAllBytes(Downloads.file("15", "1501").toPath()));
	}

	/** The multi-select screen as DownloadList's button opens it, its chapters loaded. */
	private static DownloadListMulti open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadListMulti.class)
				.putExtra("id", "15").putExtra("name", "魔法少女");
		// visible() attaches the window, so grid cells are laid out and can be clicked.
		DownloadListMulti screen = Robolectric.buildActivity(DownloadListMulti.class, intent).setup().visible().get();
		final GridView grid = (GridView) screen.findViewById(R.id.grid_download_manage_multi);
		AppHost.waitFor("the chapters", () -> grid.getChildCount() > 0);
		assertEquals("魔法少女", ((TextView) screen.findViewById(R.id.txt_download_manage_multi_title)).getText());
		return screen;
	}

	private static String chapter(ListView rows, int row) {
		return ((TextView) rows.getChildAt(row).findViewById(R.id.single_tv1)).getText().toString();
	}

	private static void choose(GridView grid, int cell) {
		grid.getChildAt(cell).findViewById(R.id.linear_griditem_download_manage_multi_inner).performClick();
		AppHost.settle(50);
		// A chosen cell's name must turn this colour. The settle above gives the click time to
		// redraw the cell.
		assertEquals(0xFFFFF3BD, ((TextView) grid.getChildAt(cell)
				.findViewById(R.id.txt_griditem_download_manage_multi_name)).getCurrentTextColor());
	}
}
