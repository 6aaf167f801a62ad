/*
 * Drives the comic page, CartoonIndex, under Robolectric against the stub server and checks what
 * it shows and which screens its buttons start. Each test gets the server from AppHost, launches
 * Main with or without a comic id, takes the CartoonIndex that follows, and waits for the title
 * text to fill before it acts. Each started screen is read back by next, which takes the
 * application's next recorded intent and fails unless its class is the one expected. Reading marks
 * and collections are seeded or checked directly in the app's databases through MarkDBHelp and
 * CollectionDBOpenHelp.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.cartoon.adapter.GridViewAdapter;
import com.norveza.cartoon.db.CollectionDBOpenHelp;
import com.norveza.cartoon.db.MarkDBHelp;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CartoonIndexTest {

	@Test
	public void aHomeCellOpensTheComicPageWhoseButtonsReadCollectDownloadAndComment() {
		StubServer server = AppHost.server();
		Main main = AppHost.launch(null, null);
		CartoonMain home = (CartoonMain) main.getLocalActivityManager().getActivity("home");
		GridView grid = (GridView) home.findViewById(R.id.main_listview);
		// The grid fills after the home data arrives, so its children are counted only after
		// waiting.
		AppHost.waitFor("the home grid", () -> grid.getChildCount() > 0);
		// The cell is found by scanning the adapter's list for id "12", so the test does not
		// depend on the order in which the server lists the home comics.
		int cell = 0;
		while (!"12".equals(((GridViewAdapter) grid.getAdapter()).list.get(cell).getCartoonId())) {
			cell++;
		}
		// A null view is passed, with the found position used as both position and id.
		grid.performItemClick(null, cell, cell);
		// Lets posted work run so that the comic page's start is recorded before startNext reads
		// it.
		AppHost.settle(50);
		CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		AppHost.waitFor("the comic page", () -> text(index, R.id.tv_bookname).length() > 0);

		// The author, description and comments are taken from the stub server's own data, so the
		// test checks the page against its source rather than against copied text.
		StubServer.Comic comic = server.comic("12");
		List<StubServer.Comment> comments = server.comments("12");
		assertEquals("热血少年", text(index, R.id.tv_bookname));
		assertEquals(comic.author(), text(index, R.id.tv_author));
		assertEquals("热血激斗", text(index, R.id.tv_category));
		assertEquals("连载", text(index, R.id.tv_status));
		assertEquals("5", text(index, R.id.tv_chapternumber));
		assertEquals(comic.description(), text(index, R.id.tv_introduction));
		assertEquals("第5话", text(index, R.id.tv_chapter_updata1));
		assertEquals("第1话", text(index, R.id.tv_chapter_updata5));
		// The count line shows the comments' total; the rows below show the first commenter's name
		// and the third comment's text, indented by four spaces.
		assertEquals("(共" + comments.size() + "条)", text(index, R.id.textView_comment));
		assertEquals("漫友 " + comments.get(0).guestName() + " 说：", text(index, R.id.textView_comment11));
		assertEquals("    " + comments.get(2).content(), text(index, R.id.textView_comment32));
		ImageView cover = (ImageView) index.findViewById(R.id.imageView_index);
		// The cover counts as loaded once the image view's drawable no longer shares the constant
		// state of the book_icon placeholder.
		Drawable.ConstantState placeholder = index.getResources().getDrawable(R.drawable.book_icon).getConstantState();
		AppHost.waitFor("the cover", () -> cover.getDrawable().getConstantState() != placeholder);

		// a new chapter opens the online reader at that chapter; "start reading" at the start
		index.findViewById(R.id.tv_chapter_updata2).performClick();
		// next takes recorded intents in order, so each click's intent is read before the next
		// click.
		Intent reader = next(CartoonContent.class);
		assertEquals("12", reader.getStringExtra("id"));
		assertEquals("1204", reader.getStringExtra("chapterId"));
		index.findViewById(R.id.btn_general).performClick();
		reader = next(CartoonContent.class);
		assertEquals("12", reader.getStringExtra("id"));
		// With no reading mark in this run, start reading sends only the comic id and lets the
		// reader begin at the first chapter.
		assertNull(reader.getStringExtra("chapterId"));

		// collect, then collect again
		index.findViewById(R.id.btn_collection).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		index.findViewById(R.id.btn_collection).performClick();
		assertEquals("您已收藏过啦~", ShadowToast.getTextOfLatestToast());
		CollectionDBOpenHelp db = new CollectionDBOpenHelp(index);
		db.openDB();
		Cursor rows = db.query("t_collection", null, "cartoon_id=?", new String[] { "12" });
		// A count of one after two clicks shows that the second click added no row, and the stored
		// chapter name is the newest chapter that the page shows.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("第5话", rows.getString(rows.getColumnIndex("chapter_name")));
		rows.close();
		db.closeDB();

		index.findViewById(R.id.btn_download).performClick();
		assertEquals("热血少年", next(DownloadList.class).getStringExtra("name"));
		index.findViewById(R.id.lv_listview).performClick();
		assertEquals("12", next(CartoonComment.class).getStringExtra("id"));

		// the MENU key's grid: this comic's downloads
		index.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		GridView menu = (GridView) index.findViewById(R.id.grid_index_menu);
		assertEquals(View.VISIBLE, index.findViewById(R.id.relative_index_menu).getVisibility());
		// The menu grid holds three entries. Position 1 opens this comic's download management and
		// also hides the menu.
		assertEquals(3, menu.getAdapter().getCount());
		menu.performItemClick(null, 1, 1);
		assertEquals("12", next(DownloadManageOne.class).getStringExtra("id"));
		assertEquals(View.GONE, index.findViewById(R.id.relative_index_menu).getVisibility());
	}

	@Test
	public void withAReadingMarkTheIdExtraOpensAPageThatContinuesFromTheMark() {
		AppHost.server();
		MarkDBHelp marks = new MarkDBHelp(RuntimeEnvironment.getApplication());
		marks.openDB();
		// The mark is written before the launch, so the page reads it when it loads: chapter 1203
		// with image_index 3.
		ContentValues mark = new ContentValues();
		mark.put("cartoon_id", "12");
		mark.put("cartoon_name", "热血少年");
		mark.put("chapter_id", "1203");
		mark.put("chapter_name", "第3话");
		mark.put("type", "1");
		mark.put("index_url", "");
		mark.put("image_index", 3);
		mark.put("image_cut_index", 0);
		mark.put("cartoon_new", 0);
		mark.put("cartoon_remind", 0);
		marks.insert("t_cartoonmark", mark);
		marks.closeDB();

		AppHost.launch(null, "12");
		CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		AppHost.waitFor("the comic page", () -> text(index, R.id.tv_bookname).length() > 0);
		Drawable button = index.findViewById(R.id.btn_general).getBackground();
		// With a mark present, the start-reading button must not use the index2_select background.
		assertNotSame(index.getResources().getDrawable(R.drawable.index2_select).getConstantState(),
				button.getConstantState());
		index.findViewById(R.id.btn_general).performClick();
		Intent reader = next(CartoonContent.class);
		assertEquals("1203", reader.getStringExtra("chapterId"));
		// The mark's integer image_index 3 reaches the reader as the string extra "3".
		assertEquals("3", reader.getStringExtra("pageIndex"));
	}

	@Test
	public void aReloadWithAnotherIdActsOnThatWorkAndAFailedOneLeavesDownloadAndCategoryInert() {
		AppHost.server();
		AppHost.launch(null, "12");
		CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		AppHost.waitFor("the comic page", () -> text(index, R.id.tv_bookname).length() > 0);
		// tabhandler is a static field, so a reload can be sent without holding the activity.
		// Message 1 carries the other work's id "15" in its data bundle.
		Message reload = Message.obtain(CartoonIndex.tabhandler, 1);
		reload.getData().putString("id", "15");
		reload.sendToTarget();
		AppHost.waitFor("the other work", () -> "魔法少女".equals(text(index, R.id.tv_bookname)));
		index.findViewById(R.id.btn_download).performClick();
		// After the reload, the download button acts on work 15 rather than on 12.
		assertEquals("15", next(DownloadList.class).getStringExtra("id"));

		// back from the reader with the server out of reach
		index.findViewById(R.id.btn_general).performClick();
		Intent reader = next(CartoonContent.class);
		AppHost.whileServerIsDown(() -> {
			// Delivers the reader's result, with code 0 and no data, while the server is
			// unreachable, so the reload that follows fails and shows the network toast.
			shadowOf(index).receiveResult(reader, 0, null);
			AppHost.waitFor("the failure", () -> "获取资源失败，请检查您的网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		});
		// After the failed reload, neither download nor category starts a screen, so the next
		// recorded intent is null. The reader's intent was already taken at the earlier call to
		// next.
		index.findViewById(R.id.btn_download).performClick();
		index.findViewById(R.id.tv_category).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aWorkWithNoChapterOutYetIsCollected() {
		// The flag is set on the server object that AppHost returns, and the finally block sets it
		// back so that later tests see new chapters again.
		AppHost.server().setNewChaps(false);
		try {
			AppHost.launch(null, "34");
			CartoonIndex index = AppHost.startNext(CartoonIndex.class);
			AppHost.waitFor("the comic page", () -> text(index, R.id.tv_bookname).length() > 0);
			index.findViewById(R.id.btn_collection).performClick();
			assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		} finally {
			AppHost.server().setNewChaps(true);
		}
	}

	private static String text(CartoonIndex index, int id) {
		return ((TextView) index.findViewById(id)).getText().toString();
	}

	/**
	 * Fails with the intent in the message if nothing was started or if another screen was
	 * started.
	 */
	private static Intent next(Class<?> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + ", got " + intent,
				intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}
}
