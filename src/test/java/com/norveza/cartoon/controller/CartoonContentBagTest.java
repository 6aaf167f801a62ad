/*
 * Tests the offline reader that shows a downloaded chapter from its bag file. It covers turning
 * pages and panels and moving into the next chapter's bag, the message for damaged bags, pages
 * whose panels cannot be cut, and the choice offered when the next chapter is not downloaded.
 * save() writes edited bags in this layout: 4 version digits, then a 100-byte block for version 1
 * only, then a 10-digit zip length, the zip, and the rest of the server's bag.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.db.MarkDBHelp;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CartoonContentBagTest {

	@Test
	public void aDownloadedChapterIsReadFromItsBagAloneAndGoesOnToTheNextBag() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		AppHost.launch(null, null);
		// Both chapters are recorded as downloaded, each with its bag's length and 4 pages.
		Downloads.saved(server, "12", "热血少年", "1201", "第1话", Downloads.bag(server, "12", "1201").length, 4);
		Downloads.saved(server, "12", "热血少年", "1202", "第2话", Downloads.bag(server, "12", "1202").length, 4);
		// A mobile network with no access point name leaves Config.NET_TYPE null, so the chapter
		// is read with no network type set.
		AppHost.useMobile(null);
		AppHost.announceNetwork();

		ActivityController<CartoonContentBag> reader = open("1201", null);
		CartoonContentBag bag = reader.get();
		AppHost.pressKey(bag, KeyEvent.KEYCODE_BACK); // away with the first-time guide
		assertEquals("第1话", text(bag, R.id.top_tv8));
		assertEquals("1/4", text(bag, R.id.top_tv6));
		assertEquals(320, shownHeight(bag)); // page 1: one panel, the whole page
		// tapUntil returns how many taps it took; the counts are summed to predict how many page
		// turns get reported.
		int taps = tapUntil(bag, "2/4");
		assertEquals(160, shownHeight(bag)); // page 2: the first of two panels
		taps += tapUntil(bag, "3/4");
		taps += tapUntil(bag, "4/4");
		taps += tapUntil(bag, "第2话");
		assertEquals("1/4", text(bag, R.id.top_tv6));

		// Wi-Fi comes back before the pause so the counted page turns can reach the server.
		AppHost.useWifi();
		AppHost.announceNetwork();
		// one turn a tap, and one more into the next chapter
		final int turns = server.pageTurns("12") + taps + 1;
		reader.pause();
		AppHost.waitFor("the page turns reported", () -> server.pageTurns("12") == turns);
		MarkDBHelp marks = new MarkDBHelp(bag);
		marks.openDB();
		Cursor mark = marks.query("t_cartoonmark", null, "cartoon_id=?", new String[] { "12" });
		assertTrue(mark.moveToFirst());
		assertEquals("2", mark.getString(mark.getColumnIndex("type")));
		assertEquals("1202", mark.getString(mark.getColumnIndex("chapter_id")));
		assertEquals(1, mark.getInt(mark.getColumnIndex("image_index")));
		mark.close();
		marks.closeDB();
		bag.finish();
	}

	@Test
	public void aDamagedBagShowsItsMessage() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		// cut short, without format.xml, without pages
		for (int damage = 0; damage < 3; damage++) {
			if (damage == 0) {
				Downloads.file("12", "1201").getParentFile().mkdirs();
				FileOutputStream cut = new FileOutputStream(Downloads.file("12", "1201"));
				// Only the first 50 bytes are kept, fewer than the 114-byte header of a version 1
				// bag.
				cut.write(Downloads.bag(server, "12", "1201"), 0, 50);
				cut.close();
			} else if (damage == 1) {
				// The unchanged entry is stored under the name index.xml.
				save(server, 1, "index.xml", x -> x);
			} else {
				save(server, 1, "format.xml", x -> x.replace("count=\"3\"", "count=\"0\""));
			}
			CartoonContentBag bag = open("1201", null).get();
			assertEquals("获取数据失败，书包不存在或已损坏", ShadowToast.getTextOfLatestToast());
			assertEquals(null, ((ImageView) bag.findViewById(R.id.viewscroll)).getDrawable());
			bag.finish();
		}
	}

	@Test
	public void pagesOfAVersion0BagAreShownWholeWhereTheirPanelsCantBeCut() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		// page 1 without panels, page 2's first panel of no width, page 3 without its image
		save(server, 0, "format.xml", x -> x.replaceFirst(" point=\"[^\"]*\"", "").replace("0_0_240_160,", "0_0_0_160,")
				.replaceFirst("(id=\"3\" src=\"3.png\" size=)\"\\d+\"", "$1\"0\""));
		// Version 0 writes no 100-byte block, so the zip length starts at byte 4.
		CartoonContentBag bag = open("1201", null).get();
		AppHost.pressKey(bag, KeyEvent.KEYCODE_BACK);
		assertEquals(320, shownHeight(bag));
		// a tall page is dragged straight up with one finger
		View page = bag.findViewById(R.id.viewscroll);
		long t = android.os.SystemClock.uptimeMillis();
		// Pressing at y 250 and lifting at y 150 drags the page up by 100 pixels, so its top ends
		// at -100.
		bag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 250, 0));
		bag.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 200, 150, 0));
		bag.dispatchTouchEvent(MotionEvent.obtain(t, t + 350, MotionEvent.ACTION_UP, 200, 150, 0));
		assertEquals(-100, page.getTop());

		// the seek bar dragged to the first panel of page 2
		SeekBar seek = (SeekBar) bag.findViewById(R.id.content_seekbar3);
		// setProgress alone does not call onStopTrackingTouch, so the listener is taken from
		// SeekBar's private field and called directly; progress 1 is the first panel of page 2.
		seek.setProgress(1);
		ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(seek, "mOnSeekBarChangeListener").onStopTrackingTouch(seek);
		turned(bag);
		assertEquals("2/4", text(bag, R.id.top_tv6));
		assertEquals(320, shownHeight(bag));
		tapUntil(bag, "3/4");
		assertEquals(160, shownHeight(bag));
		// A tap near the left edge, at x 20, turns back. Page 2 is shown whole again, and its
		// bitmap must not have been recycled.
		AppHost.tap(bag, 20, 160, 600);
		assertEquals("2/4", text(bag, R.id.top_tv6));
		assertEquals(320, shownHeight(bag));
		assertFalse(((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().isRecycled());
		tapUntil(bag, () -> "获取图片信息失败".equals(ShadowToast.getTextOfLatestToast()));
		bag.finish();
	}

	@Test
	public void withoutTheNextChaptersBagItOffersDownloadOrReadingOnline() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		Downloads.saved(server, "12", "热血少年", "1201", "第1话", Downloads.bag(server, "12", "1201").length, 4);
		// from a reading mark on the last page
		CartoonContentBag bag = open("1201", "3").get();
		AppHost.pressKey(bag, KeyEvent.KEYCODE_BACK);
		// pageIndex "3" with type "2" resumes at the fourth page, shown as 4/4.
		assertEquals("4/4", text(bag, R.id.top_tv6));
		tapUntil(bag, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本地漫画您已看完", shadowOf(choice).getTitle());
		assertEquals("继续下载", choice.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The negative button reads online: CartoonContent opens at chapter 1202, and the reader
		// finishes.
		choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle(20);
		Intent online = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonContent.class.getName(), online.getComponent().getClassName());
		assertEquals("1202", online.getStringExtra("chapterId"));
		assertTrue(bag.isFinishing());
	}

	/**
	 * The reader as the comic's downloads open a finished chapter, or with a page as a reading
	 * mark of a bag opens it.
	 */
	private static ActivityController<CartoonContentBag> open(String chapter, String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonContentBag.class)
				.putExtra("id", "12").putExtra("chapterId", chapter).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (page != null) {
			intent.putExtra("type", "2").putExtra("pageIndex", page).putExtra("cutIndex", "0");
		}
		ActivityController<CartoonContentBag> reader = Robolectric.buildActivity(CartoonContentBag.class, intent).setup().visible();
		final CartoonContentBag bag = reader.get();
		// setup().visible() creates, starts, resumes and shows the activity. The bag is read on
		// another thread, so the reader is returned only once its loading view is hidden.
		AppHost.waitFor("the loading to end", () -> !bag.findViewById(R.id.linear_cartoon_content_loading).isShown());
		return reader;
	}

	/** Taps the right of the page (the next page, panel or scroll) until the screen shows the text. */
	private static int tapUntil(final Activity bag, final String shown) throws Exception {
		return tapUntil(bag, () -> AppHost.texts(bag.getWindow().getDecorView()).contains(shown));
	}

	private static int tapUntil(Activity bag, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Returns the number of taps, counting from 1; after 6 taps without success it fails and
		// reports the texts on screen.
		for (int taps = 1; taps <= 6; taps++) {
			// The window's larger side is taken as the width and its smaller side as the height,
			// so the tap lands the same way in either orientation; on 800x480 it lands at 666,
			// 240.
			int w = Math.max(bag.getWindow().getDecorView().getWidth(), bag.getWindow().getDecorView().getHeight());
			int h = Math.min(bag.getWindow().getDecorView().getWidth(), bag.getWindow().getDecorView().getHeight());
			AppHost.tap(bag, w * 5 / 6, h / 2, 600);
			turned(bag);
			if (done.call()) {
				return taps;
			}
		}
		throw new AssertionError("not there after 6 taps: " + AppHost.texts(bag.getWindow().getDecorView()));
	}

	/** Waits for the page that a tap or the seek bar turned to: the reader reads it on its own thread. */
	private static void turned(Activity bag) {
		// Waiting ends when no GetInfoThread whose activity field is this reader is still running,
		// followed by a 100 ms settle.
		AppHost.waitFor("the page turned to",
				() -> !AppHost.running(t -> t instanceof GetInfoThread && ReflectionHelpers.getField(t, "activity") == bag));
		AppHost.settle(100);
	}

	/**
	 * Chapter 1201's bag from the server written as the downloaded file, with format.xml edited and
	 * stored under the given name, as version 1 or as another version, which has no 100-byte block.
	 */
	private static void save(StubServer server, int version, String entry, UnaryOperator<String> edit) throws Exception {
		byte[] bag = Downloads.bag(server, "12", "1201");
		// The server's bag is version 1. The 4 version digits and 100 bytes put the 10-digit zip
		// length at byte 104 and the zip at byte 114. With a length of 512, the zip ends before
		// byte 626, where the copied rest starts.
		int zipped = Integer.parseInt(new String(bag, 104, 10, "UTF-8"));
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bag, 114, zipped));
		// Only the first zip entry is read; its edited text becomes the single entry, stored under
		// the given name.
		in.getNextEntry();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry(entry));
		z.write(edit.apply(new String(in.readAllBytes(), "UTF-8")).getBytes("UTF-8"));
		z.close();
		Downloads.file("12", "1201").getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(Downloads.file("12", "1201"));
		out.write(String.format("%04d", version).getBytes("UTF-8"));
		out.write(new byte[version == 1 ? 100 : 0]);
		// The new zip's length is written as 10 zero-padded digits, matching the layout read back
		// at bytes 104 to 113.
		out.write(String.format("%010d", zip.size()).getBytes("UTF-8"));
		zip.writeTo(out);
		out.write(bag, 114 + zipped, bag.length - 114 - zipped);
		out.close();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shownHeight(Activity a) {
		// If the page view has no drawable, getBitmap throws NullPointerException.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.viewscroll)).getDrawable()).getBitmap().getHeight();
	}
}
