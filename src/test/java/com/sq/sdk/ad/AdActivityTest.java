/*
 * This test checks what a tap on a text ad with show type "1" does. The ad comes through
 * ADViewTest.comicPageSlot, and the tap must start AdActivity. The test then checks the page's url
 * extra, the URL its WebView last loaded, and the label on one of its controls. adsOff resets the
 * shared server's answer, as in ADViewTest.
 */
package com.sq.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norveza.cartoon.host.AppHost;
import com.sq.sdk.version.ConfigVersion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	@After
	public void adsOff() {
		AppHost.server().setAd("0", "text", "漫画在线", "", "1", "3");
	}

	@Test
	public void aTapOnAShowType1AdOpensItsLinkInTheAdPage() {
		StubServer server = AppHost.server();
		server.setAd("1", "text", "漫画活动", server.baseUrl() + "/event.php", "1", "1");
		ViewGroup slot = ADViewTest.comicPageSlot();
		slot.getChildAt(0).performClick();
		AdActivity page = AppHost.startNext(AdActivity.class);
		// For example, the link base/event.php becomes base/event.php?V, where V is
		// ConfigVersion.getVersion(). Both the extra and the WebView's URL must match this string.
		String link = server.baseUrl() + "/event.php?" + ConfigVersion.getVersion();
		assertEquals(link, page.getIntent().getStringExtra("url"));
		// The activity's content view holds a root layout. Child 0 of that layout is the WebView,
		// and child 1 is a bar whose fourth child carries the close label.
		ViewGroup layout = (ViewGroup) page.findViewById(android.R.id.content);
		ViewGroup root = (ViewGroup) layout.getChildAt(0);
		WebView web = (WebView) root.getChildAt(0);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertEquals("关 闭", ((TextView) ((ViewGroup) root.getChildAt(1)).getChildAt(3)).getText().toString());
	}
}
