/*
 * Checks that the home tab loads its gallery and first grid page from the stub server, and that a
 * second page that failed is asked for again at the next end of the grid. A second test sends
 * message 8 to Main's static handler and checks that home stays the current tab with one page in
 * the container.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;

import com.norveza.cartoon.adapter.GridViewAdapter;
import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

	@Test
	public void launcherOpensTheHomeTabWithTheServersComicsAndItsEndLoadsPageTwoAgainAfterItFailed() {
		StubServer server = AppHost.server();
		Main main = AppHost.launch(null, null);
		final CartoonMain home = (CartoonMain) main.getLocalActivityManager().getActivity("home");
		final GridView grid = (GridView) home.findViewById(R.id.main_listview);
		AppHost.waitFor("the home grid", () -> grid.getChildCount() > 0);

		Gallery gallery = (Gallery) home.findViewById(R.id.cartoon_main_gallery);
		assertTrue(gallery.getAdapter().getCount() > 0);
		assertTrue(gallery.getSelectedItem() instanceof CartoonListInfo);
		GridViewAdapter adapter = (GridViewAdapter) grid.getAdapter();
		// The first page holds exactly StubServer.HOME_PAGE comics.
		assertEquals(StubServer.HOME_PAGE, adapter.getCount());

		// page two fails while the server is down: the loading row goes, and the page is asked
		// for again at the next end of the grid
		AppHost.whileServerIsDown(() -> {
			// With the server down, reaching the end hides the footer once the request fails, and
			// the count stays at one page.
			AppHost.flingToEnd(grid);
			AppHost.waitFor("the failed page", () -> home.findViewById(R.id.footer).getVisibility() == View.GONE);
		});
		assertEquals(StubServer.HOME_PAGE, adapter.getCount());
		AppHost.flingToEnd(grid);
		// Once the server is back, the next end brings in the rest, so the grid holds every comic
		// the server has.
		AppHost.waitFor("the second page", () -> adapter.getCount() == server.comics().size());

		Set<String> shown = new HashSet<String>();
		for (CartoonListInfo info : adapter.list) {
			shown.add(info.getCartoonName());
		}
		Set<String> held = new HashSet<String>();
		for (StubServer.Comic comic : server.comics()) {
			held.add(comic.name());
		}
		// Names are compared as sets, which ignores order. The size check after it catches a comic
		// shown twice.
		assertEquals(held, shown);
		assertEquals(server.comics().size(), adapter.getCount());
	}

	@Test
	public void message8ForAPageThatIsNotHereLeavesTheHomeTabShown() {
		AppHost.server();
		Main main = AppHost.launch(null, null);
		Main.mainHandler.sendEmptyMessage(8);
		AppHost.settle(0);
		assertEquals("home", main.getLocalActivityManager().getCurrentId());
		assertEquals(1, main.container.getChildCount());
	}
}
