/*
 * Tests the standby server chooser. Picking a server from the list the stub server sends moves
 * later requests there, the last item resets the choice, and a chooser started directly keeps
 * working after the activity is recreated. Both tests save Config.STANDBY_SERVER and
 * STANDBY_SERVER1 first and restore them in finally, because a pick writes these static fields and
 * they would otherwise carry into later tests.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChooseStandbyServerTest {

	/** Taps "standby server" on the "more" tab and waits for the list the server sends. */
	static AlertDialog chooser(CartoonMore more) {
		more.findViewById(R.id.more_service).performClick();
		AppHost.startNext(ChooseStandbyServer.class);
		// The wait matches the list's title, so an earlier dialog that is still the latest one is
		// not taken for the list.
		AppHost.waitFor("the server list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请选择以下备用服务器：".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void choosingAServerFromTheListSendsTheNextRequestsThere() {
		StubServer server = AppHost.server();
		// A second stub server on a free port (port 0) plays the standby, and the main server
		// advertises it through setStandby.
		StubServer other = StubServer.start(0);
		String otherAddress = "127.0.0.1:" + other.port();
		server.setStandby(otherAddress);
		String[] was = { Config.STANDBY_SERVER, Config.STANDBY_SERVER1 };
		try {
			CartoonMore more = CartoonMoreTest.openMore();
			AlertDialog list = chooser(more);
			assertEquals(Arrays.asList("备用服务器1", "备用服务器2", "联通备选服务器", "恢复默认"),
					Arrays.asList(shadowOf(list).getItems()));
			// Item 0 must write the address to both preference keys and to the static Config
			// field.
			shadowOf(list).clickOnItem(0);
			SharedPreferences config = more.getSharedPreferences("config", Context.MODE_PRIVATE);
			assertEquals(otherAddress, config.getString("standby_server", null));
			assertEquals(otherAddress, config.getString("standby_server1", null));
			assertEquals(otherAddress, Config.STANDBY_SERVER);

			// Feedback is sent after the switch, and it must arrive at the other server. That
			// proves requests follow the chosen standby.
			more.findViewById(R.id.more_feelback).performClick();
			AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) feedback.findViewById(R.id.feedback_et1)).setText("换了服务器");
			feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.waitFor("提交成功", () -> ShadowToast.showedToast("提交成功"));
			assertEquals("换了服务器", other.feedback().get(0).text());

			// The fourth item resets the choice: both preference keys and both static fields
			// become null.
			shadowOf(chooser(more)).clickOnItem(3);
			assertNull(config.getString("standby_server", null));
			assertNull(config.getString("standby_server1", null));
			assertNull(Config.STANDBY_SERVER);
			assertNull(Config.STANDBY_SERVER1);
		} finally {
			// The standby is cleared and the second server stopped even when an assertion fails,
			// so neither reaches another test.
			server.setStandby(null);
			other.stop();
			Config.STANDBY_SERVER = was[0];
			Config.STANDBY_SERVER1 = was[1];
		}
	}

	@Test
	public void theChooserOpenedAfterAFailedRequestComesBackAfterARotationAndTakesAPick() {
		AppHost.server();
		String[] was = { Config.STANDBY_SERVER, Config.STANDBY_SERVER1 };
		try {
			// as Tip opens it: the stored list, no fetch and no progress dialog
			ActivityController<ChooseStandbyServer> chooser = Robolectric.buildActivity(ChooseStandbyServer.class,
					new Intent(RuntimeEnvironment.getApplication(), ChooseStandbyServer.class)).setup();
			AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
			// recreate destroys the activity and builds it again. A new dialog must appear and the
			// activity must not be finishing, so a pick still has a live screen to act on.
			chooser.recreate();
			AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(first, again);
			assertFalse(chooser.get().isFinishing());
			// A pick from the rebuilt dialog must still set both static fields from the stored
			// entry.
			shadowOf(again).clickOnItem(0);
			assertEquals("api.server.example", Config.STANDBY_SERVER);
			assertEquals("api1.server.example", Config.STANDBY_SERVER1);
		} finally {
			Config.STANDBY_SERVER = was[0];
			Config.STANDBY_SERVER1 = was[1];
		}
	}
}
