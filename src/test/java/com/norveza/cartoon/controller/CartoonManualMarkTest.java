/*
 * Checks the bookmark flow end to end: adding a bookmark from the reader, listing it on the
 * manual-mark screen, reopening its page, and deleting it. Readers are opened with
 * CartoonContentTest's read, seek and open helpers, and its leave finishes them after each test.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CartoonManualMarkTest {

	@After
	public void leaveTheReaders() {
		// Finishes both the first reader and the one reopened from the bookmark, because open
		// records every reader it starts in CartoonContentTest's list.
		CartoonContentTest.leave();
	}

	@Test
	public void aBookmarkAddedInTheReaderIsListedReopensItsPageAndIsDeleted() {
		AppHost.server();
		CartoonContent reader = CartoonContentTest.read("12", R.id.tv_chapter_updata3).get(); // 第3话: panels 1,3,2,1
		CartoonContentTest.seek(reader, 2);
		// 第3话's pages have 1, 3, 2 and 1 panels, 7 in all. Progress 2 is the third panel overall,
		// which is page 2's second panel, so the counter reads 3/7.
		CartoonContentTest.waitForStatus(reader, "第3话", "3/7"); // page 2, its second panel
		CartoonContentTest.tapMiddle(reader);
		reader.findViewById(R.id.content_addmark).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.content_mark).performClick();

		CartoonManualMark marks = AppHost.startNext(CartoonManualMark.class);
		assertEquals("热血少年", ((TextView) marks.findViewById(R.id.manualmark_tv)).getText().toString());
		ListView list = (ListView) marks.findViewById(R.id.manualmark_listview);
		AppHost.waitFor("the bookmarks", () -> list.getChildCount() == 1);
		assertEquals(Arrays.asList("存签位置：第3话第2页（分图3）"), AppHost.texts(list.getChildAt(0)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping the row starts the reader again, and open waits for its page. The counter
		// returns to 3/7, and the menu entry now offers to remove the bookmark.
		CartoonContent again = CartoonContentTest.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
		assertEquals(Arrays.asList("第3话", "3/7"), CartoonContentTest.status(again));
		assertEquals("移除书签", ((TextView) again.findViewById(R.id.content_addmark_tv)).getText().toString());

		// The row's icon asks for confirmation. Once it is confirmed, the adapter holds no rows.
		list.getChildAt(0).findViewById(R.id.manual_row_iv).performClick();
		AppHost.settle(50);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(50);
		assertEquals(0, list.getAdapter().getCount());
	}
}
