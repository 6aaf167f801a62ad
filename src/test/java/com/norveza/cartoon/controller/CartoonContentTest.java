package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveza.cartoon.db.MarkDBHelp;
import com.norveza.cartoon.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Robolectric tests of the reader, CartoonContent. Each test reaches it through the comic page as
 * a user would, against the stub server that AppHost.server() returns.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonContentTest {
	/** The readers that open() opened: each runs a clock thread until it is left. */
	private static final List<CartoonContent> readers = new ArrayList<CartoonContent>();

	@After
	public void leaveTheReaders() {
		leave();
	}

	static void leave() {
		for (CartoonContent reader : readers) {
			reader.finish();
		}
		readers.clear();
	}

	@Test
	public void readingTurnsPagesOnIntoTheNextChapterAndLeavingLeavesAReadingMark() {
		AppHost.server();
		// "start reading" on the comic page: no chapter given, the server answers with the first
		ActivityController<CartoonContent> controller = read("12", R.id.btn_general);
		CartoonContent reader = controller.get();
		assertEquals(Arrays.asList("第1话", "1/4"), status(reader)); // landscape cut mode: panels 1,2,1

		tapRight(reader); // page 1 is taller than the screen: the first tap brings its foot up
		tapRight(reader);
		waitForStatus(reader, "第1话", "2/4");
		seek(reader, 3); // the seek bar to the last panel
		waitForStatus(reader, "第1话", "4/4");
		tapLeft(reader); // back to the previous page's last panel
		waitForStatus(reader, "第1话", "3/4");
		tapRight(reader);
		waitForStatus(reader, "第1话", "4/4");
		tapRight(reader);
		tapRight(reader); // past the chapter's last page
		waitForStatus(reader, "第2话", "1/4");

		// The mark table is read only after the whole pause, stop, destroy run, so whatever
		// leaving writes has happened by then.
		AppHost.pressKey(reader, KeyEvent.KEYCODE_BACK);
		assertTrue(reader.isFinishing());
		controller.pause().stop().destroy();
		MarkDBHelp marks = new MarkDBHelp(reader);
		marks.openDB();
		// The mark holds the chapter the reader was in when it left, not the one it was opened at.
		// The count of 1 shows reading through two chapters leaves one row, not one per chapter.
		Cursor c = marks.query("t_cartoonmark", new String[] { "cartoon_name", "chapter_id", "chapter_name", "image_index", "type" });
		assertTrue(c.moveToFirst());
		assertEquals(Arrays.asList("热血少年", "1202", "第2话", "1", "1"),
				Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		assertEquals(1, c.getCount());
		c.close();
		marks.closeDB();
	}

	@Test
	public void theLastChaptersEndSaysThereIsNoNextChapterAndAnImageErrorReportReachesTheServer() {
		StubServer server = AppHost.server();
		CartoonContent reader = read("12", R.id.tv_chapter_updata1).get(); // the newest chapter
		seek(reader, 2); // the first of the last page's two panels
		waitForStatus(reader, "第5话", "3/4");
		seek(reader, 3);
		waitForStatus(reader, "第5话", "4/4"); // panels 1,1,2: the last page's second panel
		tapRight(reader);
		// At the newest chapter's last panel, a forward tap shows this toast and the counter stays
		// put.
		assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("第5话", "4/4"), status(reader));

		tapMiddle(reader);
		int before = server.imageErrors().size(); // the server's reports of the whole run
		// content_err is in the menu that the middle tap opened.
		reader.findViewById(R.id.content_err).performClick();
		AppHost.waitFor("the error report", () -> server.imageErrors().size() == before + 1);
		// get(before) picks this test's report rather than one left by an earlier test.
		assertEquals(new StubServer.ErrorReport("12", "1205", "3", "1"), server.imageErrors().get(before));
	}

	@Test
	public void cutModeShowsOnePanelAtATimeAndTheWholePageWithoutItOrInPortrait() {
		AppHost.server();
		ActivityController<CartoonContent> controller = read("12", R.id.tv_chapter_updata4); // 第2话: panels 2,2
		CartoonContent reader = controller.get();
		assertEquals(Arrays.asList("第2话", "1/4"), status(reader));
		assertShows(reader, 240, 160); // the upper half of the 240x320 page
		tapRight(reader);
		waitForStatus(reader, "第2话", "2/4");
		assertShows(reader, 240, 160);

		tapMiddle(reader);
		// With cut mode off the counter counts pages, so 4 panels over 2 pages become 1/2. The
		// whole 240x320 page shows.
		reader.findViewById(R.id.content_cut).performClick();
		assertEquals(Arrays.asList("第2话", "1/2"), status(reader)); // pages now
		assertShows(reader, 240, 320);
		assertEquals("分图模式", ((TextView) reader.findViewById(R.id.content_cut_tv)).getText().toString());

		tapMiddle(reader);
		reader.findViewById(R.id.content_orientation).performClick();
		// followOrientation applies the orientation the reader asked for. The reader keeps its
		// page and leaves cut mode off after turning.
		AppHost.followOrientation(controller);
		assertEquals(1, reader.getSharedPreferences("content", 0).getInt("orientation", 0));
		assertNull(reader.findViewById(R.id.content_cut)); // the portrait layout has no cut mode
		assertEquals(Arrays.asList("第2话", "1/2"), status(reader));
		assertShows(reader, 240, 320);
	}

	@Test
	public void aPageWithoutPanelsShowsWholeInCutModeWithNoCutModeEntry() {
		StubServer server = AppHost.server();
		// The server outlives this test, so the finally restores panels for the tests after it.
		server.setPoints(false);
		try {
			CartoonContent reader = read("12", R.id.tv_chapter_updata4).get(); // 第2话: panels 2,2
			assertEquals(Arrays.asList("第2话", "1/4"), status(reader));
			assertShows(reader, 240, 320);
			assertEquals(View.GONE, reader.findViewById(R.id.ll_menu_cutmode).getVisibility());
		} finally {
			server.setPoints(true);
		}
	}

	/**
	 * Comparing "WxH" strings makes a failure show both sizes at once.
	 */
	private static void assertShows(CartoonContent reader, int width, int height) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) reader.findViewById(R.id.viewscroll)).getDrawable()).getBitmap();
		assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
	}

	/**
	 * Opens comic id's page from the launcher, taps button there (start reading, or a chapter) and
	 * opens the reader it asks for; the phone turns as the reader asks.
	 */
	static ActivityController<CartoonContent> read(String id, int button) {
		AppHost.launch(null, id);
		final CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		AppHost.waitFor("the comic page", () -> ((TextView) index.findViewById(R.id.tv_bookname)).getText().length() > 0);
		index.findViewById(button).performClick();
		// The reader's intent is the next activity started after the click; open() checks its
		// class.
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Starts the reader from the intent the app sent, and waits for its first page. */
	static ActivityController<CartoonContent> open(Intent intent) {
		assertEquals(CartoonContent.class.getName(), intent.getComponent().getClassName());
		ActivityController<CartoonContent> controller = Robolectric.buildActivity(CartoonContent.class, intent).setup().visible();
		AppHost.followOrientation(controller);
		final CartoonContent reader = controller.get();
		// The reader is listed before the wait, so leave() still finishes it if the wait times
		// out.
		readers.add(reader);
		AppHost.waitFor("the first page", () -> reader.findViewById(R.id.linear_cartoon_content_loading).getVisibility() == View.GONE);
		// The guide shows only on the first read. The isShown check lets later reads pass straight
		// on.
		if (reader.findViewById(R.id.relative_layout_beginner_guide).isShown()) {
			AppHost.pressKey(reader, KeyEvent.KEYCODE_BACK); // the first read's beginner guide
		}
		return controller;
	}

	/** The chapter name and the panel or page counter that the reader's status line shows. */
	static List<String> status(CartoonContent reader) {
		// Only the first two texts count: the chapter name and the counter.
		return AppHost.texts(reader.findViewById(R.id.content_status)).subList(0, 2);
	}

	static void waitForStatus(final CartoonContent reader, String chapter, String counter) {
		final List<String> expected = Arrays.asList(chapter, counter);
		AppHost.waitFor(expected.toString(), () -> expected.equals(status(reader)));
	}

	/** A tap on the screen's right third, which turns forward. */
	static void tapRight(CartoonContent reader) {
		Display d = reader.getWindowManager().getDefaultDisplay();
		// 0.9 of the width lies inside the right third whatever the display size.
		AppHost.tap(reader, d.getWidth() * 0.9f, d.getHeight() / 2f, 600);
	}

	/** A tap on the screen's left third, which turns back. */
	static void tapLeft(CartoonContent reader) {
		Display d = reader.getWindowManager().getDefaultDisplay();
		AppHost.tap(reader, d.getWidth() * 0.1f, d.getHeight() / 2f, 600);
	}

	/** A tap in the middle, which opens or closes the menu. */
	static void tapMiddle(CartoonContent reader) {
		Display d = reader.getWindowManager().getDefaultDisplay();
		AppHost.tap(reader, d.getWidth() / 2f, d.getHeight() / 2f, 600);
	}

	/** Drags the reader's seek bar to progress, lets go, and waits for the other page it loads. */
	static void seek(CartoonContent reader, int progress) {
		SeekBar bar = (SeekBar) reader.findViewById(R.id.content_seekbar3);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		final ImageView page = (ImageView) reader.findViewById(R.id.viewscroll);
		// Compared by identity: a seek to the panel already shown loads nothing new and would time
		// out.
		final Object before = page.getDrawable();
		l.onStartTrackingTouch(bar);
		// The progress is set between start and stop of tracking, so the listener sees a drag that
		// ends at it.
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
		AppHost.waitFor("the page at " + progress, () -> page.getDrawable() != before);
	}
}
