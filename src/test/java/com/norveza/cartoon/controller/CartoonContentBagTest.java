package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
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

import java.io.FileOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CartoonContentBagTest {

	@Test
	public void aDownloadedChapterIsReadFromItsBagAloneAndGoesOnToTheNextBag() throws Exception {
		StubServer server = AppHost.server();
		AppHost.freshSdCard();
		AppHost.launch(null, null);
		Downloads.saved(server, "12", "热血少年", "1201", "第1话", Downloads.bag(server, "12", "1201").length, 4);
		Downloads.saved(server, "12", "热血少年", "1202", "第2话", Downloads.bag(server, "12", "1202").length, 4);
		AppHost.useMobile(null);
		AppHost.announceNetwork();

		ActivityController<CartoonContentBag> reader = open("1201", null);
		CartoonContentBag bag = reader.get();
		AppHost.pressKey(bag, KeyEvent.KEYCODE_BACK); // away with the first-time guide
		assertEquals("第1话", text(bag, R.id.top_tv8));
		assertEquals("1/4", text(bag, R.id.top_tv6));
		assertEquals(320, shownHeight(bag)); // page 1: one panel, the whole page
		int taps = tapUntil(bag, "2/4");
		assertEquals(160, shownHeight(bag)); // page 2: the first of two panels
		taps += tapUntil(bag, "3/4");
		taps += tapUntil(bag, "4/4");
		taps += tapUntil(bag, "第2话");
		assertEquals("1/4", text(bag, R.id.top_tv6));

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
		Downloads.file("12", "1201").getParentFile().mkdirs();
		FileOutputStream cut = new FileOutputStream(Downloads.file("12", "1201"));
		cut.write(Downloads.bag(server, "12", "1201"), 0, 50);
		cut.close();
		CartoonContentBag bag = open("1201", null).get();
		assertEquals("获取数据失败，书包不存在或已损坏", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((ImageView) bag.findViewById(R.id.viewscroll)).getDrawable());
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
		assertEquals("4/4", text(bag, R.id.top_tv6));
		tapUntil(bag, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本地漫画您已看完", shadowOf(choice).getTitle());
		assertEquals("继续下载", choice.getButton(AlertDialog.BUTTON_POSITIVE).getText());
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
		AppHost.waitFor("the loading to end", () -> !bag.findViewById(R.id.linear_cartoon_content_loading).isShown());
		return reader;
	}

	/** Taps the right of the page (the next page, panel or scroll) until the screen shows the text. */
	private static int tapUntil(final Activity bag, final String shown) throws Exception {
		return tapUntil(bag, () -> AppHost.texts(bag.getWindow().getDecorView()).contains(shown));
	}

	private static int tapUntil(Activity bag, java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int taps = 1; taps <= 6; taps++) {
			int w = Math.max(bag.getWindow().getDecorView().getWidth(), bag.getWindow().getDecorView().getHeight());
			int h = Math.min(bag.getWindow().getDecorView().getWidth(), bag.getWindow().getDecorView().getHeight());
			AppHost.tap(bag, w * 5 / 6, h / 2, 600);
			// a tap that turns to another page of the bag has it read on the reader's own thread
			AppHost.waitFor("the page the tap turned to",
					() -> !AppHost.running(t -> t instanceof GetInfoThread && ReflectionHelpers.getField(t, "ac") == bag));
			AppHost.settle(100);
			if (done.call()) {
				return taps;
			}
		}
		throw new AssertionError("not there after 6 taps: " + AppHost.texts(bag.getWindow().getDecorView()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shownHeight(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.viewscroll)).getDrawable()).getBitmap().getHeight();
	}
}
