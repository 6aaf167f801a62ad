/*
 * Tests the "more" tab of Main: the comic-request and feedback dialogs sending to the stub server,
 * and each tile's started screen or intent. openMore launches Main and taps its fifth bottom-bar
 * image, then takes the activity registered as "more". requestComic is shared by the request
 * tests: it fills the dialog, submits it, and waits for the expected toast.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CartoonMoreTest {

	/** The "more" tab, opened from Main's bottom bar. */
	static CartoonMore openMore() {
		Main main = AppHost.launch(null, null);
		main.findViewById(R.id.img5).performClick();
		return (CartoonMore) main.getLocalActivityManager().getActivity("more");
	}

	/** Taps "request a comic", types the wish, submits it and waits for the answer shown; returns the dialog. */
	static AlertDialog requestComic(CartoonMore more, String wish, String shown) {
		more.findViewById(R.id.more_want).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("寻求漫画", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.feedback_et1)).setText(wish);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// showedToast matches any toast shown so far, not just the latest one.
		AppHost.waitFor(shown, () -> ShadowToast.showedToast(shown));
		return dialog;
	}

	@Test
	public void anEmptyComicRequestIsRefusedByTheServerAndTheRefusalShown() {
		StubServer server = AppHost.server();
		// The server's request count before and after shows that an empty wish reaches it as no
		// stored request, while the app still shows the failure toast.
		int before = server.requests().size();
		AlertDialog dialog = requestComic(openMore(), "", "提交失败，请重试");
		assertEquals("请输入您想看的漫画…(最多250字)",
				((EditText) dialog.findViewById(R.id.feedback_et1)).getHint().toString());
		assertEquals("没找到想看的漫画？那快告诉我们，我们会尽快为您添加漫画，希望您多多支持我们，谢谢！",
				((TextView) dialog.findViewById(R.id.feedback_tv)).getText().toString());
		assertEquals(before, server.requests().size());
	}

	@Test
	public void aComicRequestToAServerThatIsDownShowsTheNetworkMessage() {
		AppHost.server();
		// Starting on port 0 takes a free port, and stopping the server at once leaves a port that
		// refuses connections. That port is stored as the standby server before Main starts.
		StubServer down = StubServer.start(0);
		down.stop();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("standby_server", "127.0.0.1:" + down.port()).commit();
		// Keeps Config's two static server fields so the finally block can restore them.
		String[] was = { Config.STANDBY_SERVER, Config.STANDBY_SERVER1 };
		try {
			requestComic(openMore(), "海贼王", "提交信息失败，请检查网络连接状态");
		} finally {
			// Main took the server that is down into Config; later tests that start no Main read it
			Config.STANDBY_SERVER = was[0];
			Config.STANDBY_SERVER1 = was[1];
		}
	}

	@Test
	public void feedbackFromMoreIsSentAndItsSuccessShown() {
		StubServer server = AppHost.server();
		CartoonMore more = openMore();
		more.findViewById(R.id.more_feelback).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("意见反馈", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.feedback_et1)).setText("阅读器很流畅");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("提交成功", () -> ShadowToast.showedToast("提交成功"));
		assertEquals("阅读器很流畅", server.feedback().get(server.feedback().size() - 1).text());
	}

	@Test
	public void theOtherTilesOpenTheirScreens() {
		AppHost.server();
		CartoonMore more = openMore();
		int[] tiles = { R.id.more_bag, R.id.more_set, R.id.more_collection, R.id.more_about, R.id.more_local };
		Class<?>[] screens = { DownloadManage.class, CartoonSet.class, CartoonCollection.class, Help.class,
				ScanLocalFolder.class };
		// The tiles and screens arrays are parallel. Each click's recorded intent is taken before
		// the next click.
		for (int i = 0; i < tiles.length; i++) {
			more.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		more.findViewById(R.id.more_service).performClick();
		// The service tile is checked by its action alone, ChooseStandbyServer.ACTIVE.
		assertEquals(ChooseStandbyServer.ACTIVE,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		more.findViewById(R.id.more_market).performClick();
		// The store link is built from the app's package name.
		assertEquals("market://details?id=" + more.getPackageName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		more.findViewById(R.id.more_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		more.findViewById(R.id.more_tips).performClick();
		assertEquals("友情提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// a phone with no app store: the market tile opens nothing and the screen stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		more.findViewById(R.id.more_market).performClick();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
