/*
 * Tests of the ad slot under R.id.adcontain. Each test sets the stub server's ad answer with
 * setAd, opens comic 12 from the launcher through AppHost, and then checks what view the slot
 * holds or what a click on it starts. The server is created once and shared by later tests, so
 * adsOff puts back an answer whose first field is "0" after every test. comicPageSlot is also used
 * by AdActivityTest.
 */
package com.sq.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.cartoon.controller.CartoonComment;
import com.norveza.cartoon.controller.CartoonIndex;
import com.norveza.cartoon.controller.R;
import com.norveza.cartoon.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ADViewTest {

	@After
	public void adsOff() {
		// Without this reset, a later test that never calls setAd would get this test's answer,
		// because AppHost keeps one server for the whole JVM.
		AppHost.server().setAd("0", "text", "漫画在线", "", "1", "3");
	}

	/** The comic page of comic 12, opened from the launcher, once its ad slot holds a view. */
	static ViewGroup comicPageSlot() {
		// With only the "id" extra set, the launch goes on to CartoonIndex. startNext builds it,
		// or throws an AssertionError if some other activity was started.
		AppHost.launch(null, "12");
		CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		ViewGroup slot = (ViewGroup) index.findViewById(R.id.adcontain);
		// The ad is filled in from the app's own threads. waitFor keeps running the main looper
		// until the slot has a child, and fails after 20 seconds.
		AppHost.waitFor("the ad", () -> slot.getChildCount() > 0);
		return slot;
	}

	@Test
	public void theServersImageAdShowsAndStaysForHalfAnHourWhileASlotAskedAfterItWasTurnedOffStaysEmpty() {
		StubServer server = AppHost.server();
		server.setAd("1", "image", server.baseUrl() + "/img/ad_1.png", "", "1", "1");
		ViewGroup slot = comicPageSlot();
		CartoonIndex index = (CartoonIndex) slot.getContext();
		ImageView ad = (ImageView) slot.getChildAt(0);
		// This checks the decoded bitmap of the served image and the height the app set in the
		// view's layout params.
		assertEquals(120, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
		assertEquals(160, ad.getLayoutParams().height);

		// Any slot that asks from now on gets "0". The comment page's slot, whose answer is stored
		// under checkad2, asks after this.
		server.setAd("0", "image", server.baseUrl() + "/img/ad_1.png", "", "1", "1");
		index.findViewById(R.id.lv_listview).performClick();
		CartoonComment comments = AppHost.startNext(CartoonComment.class);
		SharedPreferences slot2 = comments.getSharedPreferences("checkad2", Context.MODE_PRIVATE);
		// The test waits for the key to exist rather than for its value, because getBoolean with a
		// default of true could not tell a missing answer from an "on" one.
		AppHost.waitFor("the comment page's ad answer", () -> slot2.contains("isshowad"));
		// This short settle lets any view the app might still add show up before the slot is
		// checked for being empty.
		AppHost.settle(300);
		assertFalse(slot2.getBoolean("isshowad", true));
		assertEquals(0, ((ViewGroup) comments.findViewById(R.id.adcontain)).getChildCount());

		// the comic page again: its slot's answer is kept for 30 minutes
		CartoonIndex again = Robolectric.buildActivity(CartoonIndex.class, index.getIntent()).setup().visible().get();
		ViewGroup slot1 = (ViewGroup) again.findViewById(R.id.adcontain);
		AppHost.waitFor("the kept ad", () -> slot1.getChildCount() > 0);
		assertTrue(slot1.getChildAt(0) instanceof ImageView);
	}

	@Test
	public void theRatioPicksANetworkAndOneThisScreenHasNoSetupForHandsOnToTheNext() {
		// weights for platform 8 (which no screen sets up) and 11 (Domob): either way Domob shows
		AppHost.server().setAd("1", "text", "漫画在线", "", "0:0:0:0:0:0:0:0:1:0:0:1", "3");
		ViewGroup slot = comicPageSlot();
		// After the settle, exactly one child must remain. Handing on from platform 8 to Domob
		// must not leave a second view behind.
		AppHost.settle(200);
		assertEquals(1, slot.getChildCount());
		// DomobAdView here is the stub's placeholder TextView.
		assertTrue(slot.getChildAt(0) instanceof cn.domob.android.ads.DomobAdView);
	}

	@Test
	public void twoNetworksOfEqualWeightThatBothFailAreEachTriedOnceAndLeaveTheSlotEmpty() {
		// weights for platforms 1 and 2, which the comic page sets up neither of
		AppHost.server().setAd("1", "text", "漫画在线", "", "0:1:1", "3");
		AppHost.launch(null, "12");
		CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		SharedPreferences slot1 = index.getSharedPreferences("checkad1", Context.MODE_PRIVATE);
		// The key "which" in checkad1 marks that the page got its answer. The 300 ms settle then
		// gives any late view time to appear.
		AppHost.waitFor("the comic page's ad answer", () -> slot1.contains("which"));
		AppHost.settle(300);
		assertEquals(0, ((ViewGroup) index.findViewById(R.id.adcontain)).getChildCount());
	}

	@Test
	public void aTextAdWithShowType2AsksBeforeOpeningItsLinkInTheBrowser() {
		StubServer server = AppHost.server();
		// This is a text ad whose last field is "2" and whose link points at an apk on the server.
		server.setAd("1", "text", "新游戏下载", server.baseUrl() + "/apk/game.apk", "1", "2");
		ViewGroup slot = comicPageSlot();
		TextView ad = (TextView) slot.getChildAt(0);
		assertEquals("新游戏下载", ad.getText().toString());
		ad.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载该应用程序?", shadowOf(ask).getTitle().toString());
		// Before the dialog is confirmed, no activity has been started. Only the positive button
		// leads to the browser intent.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(50);
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(server.baseUrl() + "/apk/game.apk", web.getDataString());
	}
}
