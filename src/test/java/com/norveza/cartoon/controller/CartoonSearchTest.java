/*
 * Exercises the search screen opened from Main's search button. open waits until the third gallery
 * has a selected view. The tests then cover the gallery picks, suggestions for typed text, keyword
 * searches with their history rows, a suggestion reply that arrives late, and the empty and
 * no-match cases. Text is set directly on the EditText, so each lookup goes to the stub server,
 * and every step waits on a visibility or a child count instead of sleeping a fixed time. nextPage
 * checks that a tap started CartoonIndex and hands back its intent for the id check.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.beans.SearchInitInfo;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartoonSearchTest {

	@Test
	public void theSearchButtonOpensGalleriesSuggestionsAndResultsThatOpenTheComic() {
		CartoonSearch search = open();
		// Each gallery should have a different seeded comic selected. selectedName reads the first
		// text found inside the selected view.
		assertEquals("热血少年", selectedName(search, R.id.search_gallery1));
		assertEquals("魔法少女", selectedName(search, R.id.search_gallery2));
		assertEquals("格斗天王", selectedName(search, R.id.search_gallery3));
		Gallery gallery = (Gallery) search.findViewById(R.id.search_gallery1);
		assertEquals("热血少年", ((SearchInitInfo) gallery.getSelectedItem()).getName());
		// Clicking the gallery's selected position must open that comic's page with id "12".
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		assertEquals("12", nextPage().getStringExtra("id"));

		// typing shows suggestions; a tap on one searches it
		EditText box = (EditText) search.findViewById(R.id.category_search_content1);
		LinearLayout suggestions = (LinearLayout) search.findViewById(R.id.scroll_contain);
		box.setText("魔法");
		AppHost.waitFor("the suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
		// texts collects the texts of the suggestion rows in order.
		assertEquals(List.of("魔法少女", "魔法学院"), AppHost.texts(suggestions));
		// Tapping child 2 searches for the second name, as the single result shows. It also hides
		// the suggestion scroll view.
		suggestions.getChildAt(2).performClick();
		ListView results = (ListView) search.findViewById(R.id.category_listview1);
		AppHost.waitFor("the results", () -> results.getVisibility() == View.VISIBLE);
		assertEquals(List.of("魔法学院"), CartoonCateTest.names(results));
		assertEquals(View.GONE, search.findViewById(R.id.search_scrollview).getVisibility());

		// a keyword and the search button
		box.setText("少");
		// This waits for five children rather than for visibility, which was already reached. That
		// proves the suggestions for "少" have replaced the earlier ones before the button is
		// pressed.
		AppHost.waitFor("the suggestions", () -> suggestions.getChildCount() == 5);
		search.findViewById(R.id.category_search_do1).performClick();
		AppHost.waitFor("the results", () -> CartoonCateTest.names(results).size() == 3);
		assertEquals(List.of("龙之少年", "热血少年", "魔法少女"), CartoonCateTest.names(results));
		// The history shows the newest keyword first and the earlier suggestion search second.
		assertEquals("少", text(search, R.id.txt_cartoon_search_history01));
		assertEquals("魔法学院", text(search, R.id.txt_cartoon_search_history02));
		results.performItemClick(null, 0, 0);
		assertEquals("63", nextPage().getStringExtra("id"));
	}

	@Test
	public void aSlowAnswerForAnEarlierTextLeavesTheSuggestionsOfTheLaterOne() {
		CartoonSearch search = open();
		EditText box = (EditText) search.findViewById(R.id.category_search_content1);
		LinearLayout suggestions = (LinearLayout) search.findViewById(R.id.scroll_contain);
		// setSlowSuggest holds the server's answer for "少" for 1000 ms, so it arrives after the
		// answer for "少年".
		AppHost.server().setSlowSuggest("少", 1000);
		try {
			box.setText("少");
			// Settling 300 ms lets the request for "少" go out before the text changes.
			AppHost.settle(300);
			box.setText("少年");
			AppHost.waitFor("the suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
			// Settling 1500 ms outlasts the delayed reply, so the assertion sees whatever that
			// late answer did to the suggestions.
			AppHost.settle(1500);
		} finally {
			// The delay is cleared in finally so it does not outlive this test, even if a wait
			// fails.
			AppHost.server().setSlowSuggest(null, 0);
		}
		assertEquals(List.of("龙之少年", "热血少年"), AppHost.texts(suggestions));
	}

	@Test
	public void anEmptyKeywordSearchesNothingAndAMissSaysNotFound() {
		CartoonSearch search = open();
		// With the box empty, the button must do nothing: no toast, the history stays hidden and
		// the initial galleries stay shown.
		search.findViewById(R.id.category_search_do1).performClick();
		AppHost.settle(200);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.linear_cartoon_search_history).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_init_ly).getVisibility());

		((EditText) search.findViewById(R.id.category_search_content1)).setText("哈利");
		search.findViewById(R.id.category_search_do1).performClick();
		AppHost.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("抱歉，未搜到您想要的漫画", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.category_listview1).getVisibility());
		assertEquals("哈利", text(search, R.id.txt_cartoon_search_history01));
	}

	private static CartoonSearch open() {
		AppHost.server();
		Main main = AppHost.launch(null, null);
		main.findViewById(R.id.search).performClick();
		CartoonSearch search = AppHost.startNext(CartoonSearch.class);
		// The third gallery's selected view serves as the sign that the galleries have been
		// filled.
		AppHost.waitFor("the galleries", () -> ((Gallery) search.findViewById(R.id.search_gallery3)).getSelectedView() != null);
		return search;
	}

	private static String selectedName(CartoonSearch search, int gallery) {
		return AppHost.texts(((Gallery) search.findViewById(gallery)).getSelectedView()).get(0);
	}

	private static String text(CartoonSearch search, int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}

	private static Intent nextPage() {
		// settle lets the click's handler start the activity first. If nothing started, intent is
		// null and the test fails on getComponent.
		AppHost.settle(50);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonIndex.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
