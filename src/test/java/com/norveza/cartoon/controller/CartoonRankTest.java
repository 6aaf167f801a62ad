/*
 * Drives the rank tab inside Main against the stub server through AppHost. openRank clicks the
 * rank button and waits for the first page of the popular list. One test pages that list to its
 * end, switches to the second tab and taps a row; the other taps the loading footer. Expected rows
 * come from the server's own comic data, so the order is worked out at run time rather than
 * written into the test.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CartoonRankTest {

	@Test
	public void theRankTabPagesItsListsToTheirCountAndATapOpensTheComic() {
		StubServer server = AppHost.server();
		Main main = AppHost.launch(null, null);
		CartoonRank rank = openRank(main);
		ListView popular = (ListView) rank.findViewById(R.id.listview_tab1);
		// Flinging to the end makes the list ask for its next page. The wait ends only when every
		// comic the server holds is listed, so paging is checked against the server's count rather
		// than a fixed number of pages.
		AppHost.flingToEnd(popular);
		AppHost.waitFor("the second page", () -> AppHost.rows(popular).size() == server.comics().size());
		// byPopularity gives the expected order: the server's comics sorted by descending
		// popularity.
		assertEquals(byPopularity(server), CartoonCateTest.names(popular));

		TabWidget tabs = (TabWidget) rank.findViewById(android.R.id.tabs);
		tabs.getChildAt(1).performClick();
		ListView newest = (ListView) rank.findViewById(R.id.listview_tab2);
		// The second tab loads its own list, and one page of LIST_PAGE rows is enough for this
		// check.
		AppHost.waitFor("the second rank", () -> AppHost.rows(newest).size() == StubServer.LIST_PAGE);
		assertEquals("热血少年", CartoonCateTest.names(newest).get(0));
		// Comparing constant states checks two things: the tapped tab shows its selected
		// background, and the first tab falls back to its plain one.
		assertSame(rank.getResources().getDrawable(R.drawable.tabbg_rank2_selected).getConstantState(),
				tabs.getChildAt(1).getBackground().getConstantState());
		assertSame(rank.getResources().getDrawable(R.drawable.tabbg_rank1).getConstantState(),
				tabs.getChildAt(0).getBackground().getConstantState());
		newest.performItemClick(null, 0, 0);
		// settle gives the click handler time to start the activity before the started intent is
		// read.
		AppHost.settle(50);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonIndex.class.getName(), page.getComponent().getClassName());
		assertEquals("12", page.getStringExtra("id"));
	}

	@Test
	public void aTapOnTheLoadingRowOpensNothing() {
		AppHost.server();
		Main main = AppHost.launch(null, null);
		ListView popular = (ListView) openRank(main).findViewById(R.id.listview_tab1);
		// scrolled to the footer with a next page still to come, and the footer tapped
		AppHost.scrollToEnd(popular);
		// With LIST_PAGE data rows, position LIST_PAGE is one past them, so the last visible row
		// is the loading footer.
		assertEquals(StubServer.LIST_PAGE, popular.getLastVisiblePosition());
		View footer = popular.getChildAt(popular.getChildCount() - 1);
		int[] at = new int[2];
		footer.getLocationInWindow(at);
		// The tap goes to the footer's centre in window coordinates, as a real touch would, rather
		// than through performItemClick.
		AppHost.tap(main, at[0] + footer.getWidth() / 2f, at[1] + footer.getHeight() / 2f, 300);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The rank tab, with its first list's first page shown. */
	private static CartoonRank openRank(Main main) {
		main.findViewById(R.id.img2).performClick();
		// The rank screen lives in Main's local activity manager under the key "rank"; it is not
		// started as a separate activity.
		CartoonRank rank = (CartoonRank) main.getLocalActivityManager().getActivity("rank");
		ListView popular = (ListView) rank.findViewById(R.id.listview_tab1);
		AppHost.waitFor("the first page", () -> AppHost.rows(popular).size() == StubServer.LIST_PAGE);
		return rank;
	}

	private static List<String> byPopularity(StubServer server) {
		// Negating popularity turns the ascending comparator into a descending order. Stream
		// sorting is stable, so comics with equal popularity keep the server's order.
		return server.comics().stream().sorted(Comparator.comparing((StubServer.Comic c) -> -c.popularity()))
				.map(StubServer.Comic::name).collect(Collectors.toList());
	}
}
