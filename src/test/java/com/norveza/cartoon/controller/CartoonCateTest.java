/*
 * Walks the category tab from end to end against the stub server. It covers the genre list, the
 * boys' list paged at the end of the list with a failed page asked for again, the letter index,
 * and a genre's two sort orders, ending at a comic page. Each list fills on another thread, so
 * every check waits with AppHost.waitFor before it reads any rows.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norveza.cartoon.beans.CartoonCateListInfo1;
import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CartoonCateTest {

	@Test
	public void theCategoryTabListsGenresBoysPagedAndLettersAndOpensTheirLists() {
		StubServer server = AppHost.server();
		Main main = AppHost.launch(null, null);
		main.findViewById(R.id.img3).performClick();
		// The tab's content is an activity that Main's LocalActivityManager holds under the id
		// "category", and its views are reached through that activity.
		CartoonCate cate = (CartoonCate) main.getLocalActivityManager().getActivity("category");
		ListView genres = (ListView) cate.findViewById(R.id.listview_cartooncate_tab1);
		AppHost.waitFor("the genres", () -> AppHost.rows(genres).size() == 12);
		assertEquals("热血激斗", ((CartoonCateListInfo1) AppHost.rows(genres).get(0)).getCategoryname());

		// boys: a page from the server, and the next one at the end of the list
		TabWidget tabs = (TabWidget) cate.findViewById(android.R.id.tabs);
		tabs.getChildAt(1).performClick();
		assertEquals("男生最爱", ((TextView) cate.findViewById(R.id.txt_cartoon_cate_title)).getText().toString());
		ListView boys = (ListView) cate.findViewById(R.id.listview_cartooncate_tab2);
		AppHost.waitFor("the boys' first page", () -> AppHost.rows(boys).size() == StubServer.LIST_PAGE);
		// These are the comics the server marks with sex "1". After the second page the list must
		// hold exactly this many rows, so they all fit in two pages.
		List<String> held = new ArrayList<String>();
		for (StubServer.Comic comic : server.comics()) {
			if ("1".equals(comic.sex())) {
				held.add(comic.name());
			}
		}
		// a page that fails while the server is down is asked for again at the next end
		AppHost.whileServerIsDown(() -> {
			AppHost.flingToEnd(boys);
			// isLoadingNext2 is read by reflection; once it is false, the failed request has ended
			// and the next fling may start a new one.
			AppHost.waitFor("the failed page", () -> !(Boolean) ReflectionHelpers.getField(cate, "isLoadingNext2"));
		});
		AppHost.flingToEnd(boys);
		AppHost.waitFor("the boys' second page", () -> AppHost.rows(boys).size() == held.size());
		List<String> shown = names(boys);
		assertEquals("龙之少年", shown.get(0));
		// removeAll drops every name that is also in held, so an empty remainder means no row came
		// from outside the boys' comics.
		shown.removeAll(held);
		assertEquals(new ArrayList<String>(), shown);

		// letters: "L" opens the comics under that initial
		tabs.getChildAt(3).performClick();
		ListView letters = (ListView) cate.findViewById(R.id.listview_cartooncate_tab4);
		AppHost.waitFor("the letters", () -> AppHost.rows(letters).size() == 26);
		// Counting A as position 0, position 11 is the letter L.
		letters.performItemClick(null, 11, 11);
		CartoonCategory2 letter = AppHost.startNext(CartoonCategory2.class);
		ListView byLetter = (ListView) letter.findViewById(R.id.listView_cartoon_category2);
		AppHost.waitFor("the letter's comics", () -> AppHost.rows(byLetter).size() > 0);
		assertEquals("字母L检索", ((TextView) letter.findViewById(R.id.txt_cartoon_category2_title)).getText().toString());
		assertEquals(List.of("龙之少年", "恋爱物语", "篮球之王"), names(byLetter));

		// a genre: by popularity, then newest first; a row opens the comic page
		tabs.getChildAt(0).performClick();
		genres.performItemClick(null, 0, 0);
		CartoonCategory1 genre = AppHost.startNext(CartoonCategory1.class);
		ListView popular = (ListView) genre.findViewById(R.id.listView_cartoon_category11);
		AppHost.waitFor("the genre's comics", () -> AppHost.rows(popular).size() > 0);
		assertEquals("热血激斗", ((TextView) genre.findViewById(R.id.txt_cartoon_category1_title)).getText().toString());
		assertEquals(List.of("龙之少年", "热血少年"), names(popular));
		// txt_cartoon_category2 switches to the newest-first list and hides the popular list with
		// GONE.
		genre.findViewById(R.id.txt_cartoon_category2).performClick();
		ListView newest = (ListView) genre.findViewById(R.id.listView_cartoon_category12);
		AppHost.waitFor("the genre's newest", () -> AppHost.rows(newest).size() > 0);
		assertEquals(View.GONE, popular.getVisibility());
		assertEquals(List.of("热血少年", "龙之少年"), names(newest));
		newest.performItemClick(null, 0, 0);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonIndex.class.getName(), page.getComponent().getClassName());
		assertEquals("12", page.getStringExtra("id"));
	}

	/**
	 * Casts each row to CartoonListInfo, so this helper only works on lists of comics.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (Object row : AppHost.rows(list)) {
			names.add(((CartoonListInfo) row).getCartoonName());
		}
		return names;
	}
}
