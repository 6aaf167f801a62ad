/*
 * These tests cover the offer-wall switch the app fetches at start. setOfferSwitch picks the
 * server's answer, and the app stores it in the "config" and "set" shared preferences. The
 * download manager page, opened through Main's menu, fills R.id.offwall_contain only when the
 * switch is on. switchOff sets the server back to "0" after each test, because the server is
 * shared.
 */
package com.sq.sdk.offerwallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.cartoon.controller.DownloadManage;
import com.norveza.cartoon.controller.Main;
import com.norveza.cartoon.controller.MainMenuTest;
import com.norveza.cartoon.controller.R;
import com.norveza.cartoon.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OfferSwitchTest {

	@After
	public void switchOff() {
		AppHost.server().setOfferSwitch("0");
	}

	/** Main's menu item 7 (下载管理). */
	static DownloadManage downloadManager(Main main) {
		// The menu item's click starts DownloadManage. startNext builds it, or fails if some other
		// activity was started.
		MainMenuTest.menuItem(main, 7);
		return AppHost.startNext(DownloadManage.class);
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void theServersSwitchIsStoredWithTheVersionAndTurnsOnTheDownloadManagersOfferWall() {
		StubServer server = AppHost.server();
		server.setOfferSwitch("1");
		Main main = AppHost.launch(null, null);
		// The offwall flag turning true shows the answer has been stored. Only after that are
		// status and version_code compared.
		AppHost.waitFor("the switch", () -> prefs("set").getBoolean("offwall", false));
		assertEquals("1", prefs("config").getString("status", null));
		assertEquals("121017", prefs("config").getString("version_code", null));

		DownloadManage manage = downloadManager(main);
		ViewGroup wall = (ViewGroup) manage.findViewById(R.id.offwall_contain);
		// The wall is filled after the page opens, so the test waits for three offer views. The
		// first view's second child holds the offer's name.
		AppHost.waitFor("the offer wall", () -> wall.getChildCount() == 3);
		assertEquals("天气助手", ((TextView) ((ViewGroup) wall.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void anOffAnswerIsStoredAndLeavesTheWallEmpty() {
		AppHost.server();
		Main main = AppHost.launch(null, null);
		// For an "off" answer the offwall flag stays false, so waiting on it could not tell done
		// from not yet. The test waits for version_code instead, which is written with the answer.
		AppHost.waitFor("the switch's answer", () -> prefs("config").contains("version_code"));
		assertEquals("0", prefs("config").getString("status", null));
		assertFalse(prefs("set").getBoolean("offwall", false));
		DownloadManage manage = downloadManager(main);
		// This settle gives a wrongly filled wall time to appear before the test asserts that it
		// is empty.
		AppHost.settle(300);
		assertEquals(0, ((ViewGroup) manage.findViewById(R.id.offwall_contain)).getChildCount());
	}
}
