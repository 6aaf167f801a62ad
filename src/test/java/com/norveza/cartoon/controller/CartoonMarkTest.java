/*
 * Tests the mark tab and the new-chapter check service that feeds it. earlierSession seeds one
 * reading mark whose newest chapter is recorded as 第4话, plus the "ids" preference. The tests then
 * run the check that Main starts, or the one woken by the alarm intent, and look at the prompt,
 * the mark rows, the row menu, notifications and the next alarm. The service is built by hand from
 * the recorded intent because Robolectric records started services without running them.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norveza.cartoon.beans.CartoonContentInfo;
import com.norveza.cartoon.db.MarkDAO;
import com.norveza.cartoon.db.MarkDBHelp;
import com.norveza.cartoon.host.AppHost;
import com.norveza.cartoon.service.CheckoutUpdataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CartoonMarkTest {

	@Test
	public void aMarkWhoseComicHasANewerChapterIsShownNewAfterTheCheckAndATapReadsOnAtIt() {
		AppHost.server();
		earlierSession();
		Application app = RuntimeEnvironment.getApplication();
		Main main = AppHost.launch(null, null);
		// the new-chapter check that Main starts
		Robolectric.buildService(CheckoutUpdataService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		AppHost.waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您关注的漫画更新啦,去看吧!", shadowOf(prompt).getMessage().toString());
		// The positive button switches Main to the mark tab, which the test then waits for.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // opens the mark tab

		AppHost.waitFor("the mark tab", () -> main.getLocalActivityManager().getActivity("mark") != null);
		CartoonMark marks = (CartoonMark) main.getLocalActivityManager().getActivity("mark");
		final ListView list = (ListView) marks.findViewById(R.id.listview_mark);
		AppHost.waitFor("the marks", () -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		// The row's newest chapter is now the server's 第5话 instead of the seeded 第4话, and the
		// mark_new badge is shown.
		assertEquals(Arrays.asList("热血少年", "看到: 第3话", "最新: 第5话", "更新提醒：已开启"), AppHost.texts(row));
		ImageView badge = (ImageView) row.findViewById(R.id.imageview_cartoonmarklist);
		assertEquals(R.drawable.mark_new, shadowOf(badge.getDrawable()).getCreatedFromResId());

		list.performItemClick(row, 0, 0);
		Intent read = shadowOf(app).getNextStartedActivity();
		assertEquals(CartoonContent.class.getName(), read.getComponent().getClassName());
		// The reader's extras are all strings: the seeded image index 2 arrives as pageIndex "2",
		// with cutIndex "1".
		assertEquals(Arrays.asList("12", "1203", "2", "1"), Arrays.asList(read.getStringExtra("id"),
				read.getStringExtra("chapterId"), read.getStringExtra("pageIndex"), read.getStringExtra("cutIndex")));
	}

	@Test
	public void aMarksMenuOpensTheComicPageAndDeletesTheMark() {
		AppHost.server();
		earlierSession();
		Main main = AppHost.launch("mark", null);
		final ListView list = (ListView) main.getLocalActivityManager().getActivity("mark").findViewById(R.id.listview_mark);
		AppHost.waitFor("the marks", () -> list.getChildCount() > 0);

		// The menu helper opens the first row's menu before each action, since each action is
		// looked up inside that menu.
		menu(list).findViewById(R.id.mark_ly_cover).performClick();
		AppHost.settle(50);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonIndex.class.getName(), page.getComponent().getClassName());
		assertEquals(Arrays.asList("12", "热血少年"), Arrays.asList(page.getStringExtra("id"), page.getStringExtra("name")));

		menu(list).findViewById(R.id.mark_ly_del).performClick();
		AppHost.settle(50);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("想要删除书签？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the empty list", () -> list.getAdapter().getCount() == 0);
		// Deleting the only mark removes the "ids" entry from the config preferences, rather than
		// leaving it empty.
		assertNull(main.getSharedPreferences("config", Context.MODE_PRIVATE).getString("ids", null));
	}

	@Test
	public void aRowBoundAgainToAMarkWithNoLatestChapterShowsNoneOfTheRowBefore() {
		AppHost.server();
		earlierSession();
		CartoonContentInfo gone = new CartoonContentInfo(); // a comic the server no longer has
		gone.setCartoonid("99");
		gone.setCartoonname("旧漫画");
		gone.setChapterid("9901");
		gone.setChaptername("第1话");
		gone.setType("1");
		gone.setImageindex(1);
		gone.setImage("");
		// The second mark is saved with 0 as the third argument, where earlierSession passes 1. It
		// refers to a comic id the server does not list.
		MarkDAO.autoSaveMark(RuntimeEnvironment.getApplication(), gone, 0);
		Main main = AppHost.launch("mark", null);
		final ListView list = (ListView) main.getLocalActivityManager().getActivity("mark").findViewById(R.id.listview_mark);
		AppHost.waitFor("the marks", () -> list.getChildCount() == 2);
		// Rows come newest first, so the earlier seeded mark is at position 1, still showing the
		// seeded newest chapter.
		View row = list.getChildAt(1); // 热血少年's, newest first
		assertEquals("最新: 第4话", AppHost.texts(row).get(2));
		// Binds position 0's mark into the same view, the way a list reuses rows. The old
		// latest-chapter text must no longer appear among the row's texts, and the reminder reads
		// as off.
		list.getAdapter().getView(0, row, list); // the list reuses it for 旧漫画's
		assertEquals(Arrays.asList("旧漫画", "看到: 第1话", "更新提醒：已关闭"), AppHost.texts(row));
	}

	/** Opens the first mark's menu with its button. */
	private static View menu(ListView list) {
		list.getChildAt(0).findViewById(R.id.mark_menu_btn).performClick();
		AppHost.settle(50);
		View menu = list.getChildAt(0).findViewById(R.id.linear_progress);
		// The menu counts as open only once the row's linear_progress view is visible.
		assertEquals(View.VISIBLE, menu.getVisibility());
		return menu;
	}

	@Test
	public void wokenByItsAlarmTheCheckPostsANotificationThatOpensTheMarkTab() {
		AppHost.server();
		earlierSession();
		Application app = RuntimeEnvironment.getApplication();
		// Removing "ids" runs the check without the list the mark tab stores, so the notification
		// must still come from the marks in the database.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("ids").commit(); // the mark tab never stored them
		// the intent the service arms its alarm with; the manifest gives it to the service
		Intent alarm = new Intent("com.norveza.cartoon.broadcastreceiver.ACTION_REFRESH__ALARM").putExtra("type", "alarm");
		// Confirms through the package manager that the manifest routes the alarm action to the
		// check service.
		assertEquals(CheckoutUpdataService.class.getName(), app.getPackageManager().resolveService(alarm, 0).serviceInfo.name);
		// Unlike the launch-started check, this one posts a notification instead of a dialog.
		CheckoutUpdataService service = Robolectric.buildService(CheckoutUpdataService.class, alarm).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.icon, n.icon);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's intent goes to Main_Loading, with the tab extra "mark".
		assertEquals(Main_Loading.class.getName(), open.getComponent().getClassName());
		assertEquals("mark", open.getStringExtra("tab"));

		// and a minute after it was started it arms the next alarm
		AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		// No alarm is armed right after the start. Idling the main looper for one minute lets the
		// delayed work arm the next one, whose intent carries type "alarm" again.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("alarm", shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("type"));
	}

	/**
	 * What an earlier session left: a reading mark of 热血少年 at 第3话, page 2, panel 2, made when
	 * 第4话 was the comic's newest chapter, with its update reminder on; and the marked ids that
	 * the mark tab stored.
	 */
	private static void earlierSession() {
		Application app = RuntimeEnvironment.getApplication();
		CartoonContentInfo page = new CartoonContentInfo();
		page.setCartoonid("12");
		page.setCartoonname("热血少年");
		page.setChapterid("1203");
		page.setChaptername("第3话");
		page.setType("1");
		page.setImageindex(2);
		page.setImage(AppHost.server().baseUrl() + "/img/cover_12.png");
		// Saves through the app's own DAO, with 1 as the third argument, so the row has every
		// column the app writes.
		MarkDAO.autoSaveMark(app, page, 1);
		// Overwrites the newest chapter and the reminder after the save, so the mark looks as if
		// 第4话 was newest when it was made.
		ContentValues seen = new ContentValues();
		seen.put("cartoon_new_id", "1204");
		seen.put("cartoon_new_name", "第4话");
		seen.put("cartoon_remind", 1);
		MarkDBHelp marks = new MarkDBHelp(app);
		marks.openDB();
		marks.update("t_cartoonmark", seen, "cartoon_id=?", new String[] { "12" });
		marks.closeDB();
		// Written with commit, so the value is stored before the tab or the service reads it.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ids", "12").commit();
	}
}
