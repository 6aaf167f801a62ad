/*
 * These tests cover the app's update check. setUpdate on the stub server sets the version it
 * offers and the notes that go with it. A launch runs one check at start. dialog() waits for a
 * showing AlertDialog with a given title, because the answer comes back from another thread. One
 * test offers a newer version and follows the positive button to the browser. The other waits
 * until the start's check has finished, then checks again from the "more" tab and expects an "up
 * to date" dialog.
 */
package com.sq.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norveza.cartoon.controller.Main;
import com.norveza.cartoon.controller.R;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

	/** Waits for a shown dialog with that title. */
	static AlertDialog dialog(final String title) {
		// Each loop asks three things of the latest dialog: that it exists, that it is showing,
		// and that it has this title. String.valueOf turns a missing title into "null" instead of
		// throwing.
		AppHost.waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndOpensItsAddressInTheBrowser() {
		StubServer server = AppHost.server();
		server.setUpdate("121101", null, "1. 新增收藏br@@2. 修复闪退");
		try {
			AppHost.launch(null, null);
			AlertDialog offer = dialog("系统检测到新版本，是否更新：");
			assertEquals("1. 新增收藏\n2. 修复闪退", shadowOf(offer).getMessage().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// With 0 ms, settle skips its loop but still idles the main looper once, so the
			// click's posted work runs.
			AppHost.settle(0);
			Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals(server.baseUrl() + "/apk/cartoon.apk", web.getDataString());
		} finally {
			// This resets the server to "121017" even if an assertion fails, so a later launch
			// finds no update to offer.
			server.setUpdate("121017", null, "已是最新版本");
		}
	}

	@Test
	public void theSameVersionCheckedFromMoreSaysTheAppIsUpToDate() {
		AppHost.server();
		final Main main = AppHost.launch(null, null);
		// the start's own check says nothing when there is no update; wait until it is done
		final Object check = ReflectionHelpers.getField(main, "updateUtil");
		AppHost.waitFor("the start's check", () -> !(Boolean) ReflectionHelpers.getField(check, "isFirstCheck")
				&& !(Boolean) ReflectionHelpers.getField(check, "isCheckingUpdate"));
		// img5 opens the "more" tab page in Main's LocalActivityManager, and its more_updata view
		// starts the manual check.
		main.findViewById(R.id.img5).performClick();
		main.getLocalActivityManager().getActivity("more").findViewById(R.id.more_updata).performClick();
		assertEquals("您当前的版本已经是最新的！", shadowOf(dialog("温馨提示")).getMessage().toString());
	}
}
