/*
 * Exercises the collection screen reached from Main's menu. A comic collected on its page appears
 * as a row, opens that page again, and can be deleted after a confirmation. An empty collection
 * shows its picture and a hint.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CartoonCollectionTest {

	@Test
	public void aComicCollectedOnItsPageIsListedOpensItsPageAndIsDeleted() {
		AppHost.server();
		// With a comic id as the second argument, the launch leads to that comic's page, which
		// startNext then returns.
		Main main = AppHost.launch(null, "12");
		final CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		AppHost.waitFor("the comic page", () -> ((TextView) index.findViewById(R.id.tv_bookname)).getText().length() > 0);
		index.findViewById(R.id.btn_collection).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		CartoonCollection collection = openCollection(main);
		ListView list = (ListView) collection.findViewById(R.id.collection_listview);
		// Child 0 of the list is a header, so the first row is child 1, and it is clicked at
		// position 1.
		AppHost.waitFor("the collection", () -> list.getChildCount() > 1); // the header and a row
		assertEquals(Arrays.asList("热血少年", "第5话", "删除"), AppHost.texts(list.getChildAt(1)));
		list.performItemClick(list.getChildAt(1), 1, 1); // through Main, which opens the comic page
		AppHost.settle(50);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonIndex.class.getName(), page.getComponent().getClassName());
		assertEquals("12", page.getStringExtra("id"));
		// Opening the comic page finishes the collection, so the next step opens a new one.
		assertTrue(collection.isFinishing());

		collection = openCollection(main);
		ListView again = (ListView) collection.findViewById(R.id.collection_listview);
		AppHost.waitFor("the collection", () -> again.getChildCount() > 1);
		// Deleting asks for confirmation first, and the positive button of the latest dialog gives
		// it.
		again.getChildAt(1).findViewById(R.id.collection_del).performClick();
		AppHost.settle(50);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CartoonCollection shown = collection;
		// The lambda cannot capture collection because it was reassigned, so the effectively final
		// copy shown is used instead.
		AppHost.waitFor("the empty collection", () -> shown.findViewById(R.id.bag_iv_nobag).isShown());
		assertTrue(AppHost.rows(again).isEmpty());
	}

	@Test
	public void withNothingCollectedTheCollectionSaysSo() {
		AppHost.server();
		CartoonCollection collection = openCollection(AppHost.launch(null, null));
		AppHost.waitFor("the empty collection", () -> collection.findViewById(R.id.bag_iv_nobag).isShown());
		assertTrue(AppHost.texts(collection.getWindow().getDecorView()).contains("还没有收藏，在漫画封面页点“收藏”即可收藏"));
		assertTrue(AppHost.rows((ListView) collection.findViewById(R.id.collection_listview)).isEmpty());
	}

	/** Main's menu key, then its "collection" item. */
	private static CartoonCollection openCollection(Main main) {
		AppHost.pressKey(main, KeyEvent.KEYCODE_MENU);
		GridView menu = (GridView) main.findViewById(R.id.grid_main_menu);
		AppHost.settle(50);
		// Position 6 of the menu grid opens the collection, and startNext returns that new
		// activity.
		menu.performItemClick(menu.getChildAt(6), 6, 6);
		return AppHost.startNext(CartoonCollection.class);
	}
}
