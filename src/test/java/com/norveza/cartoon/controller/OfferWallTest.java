/*
 * Checks the offer wall on a comic's download list. With the offwall preference set, the list
 * shows the server's three apps with icons, and a tap either opens an address or starts an
 * installed app. install registers a package and its launcher activity with Robolectric's package
 * manager, so versions can be compared and a launch intent resolved. The list is reached as a user
 * reaches it: Main with comic id 12, the comic page, its menu, then the download list.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	/** An app installed on the phone with a launcher activity. */
	private static void install(String pkg, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		// The package gives the version to compare. The resolve info makes a launcher intent for
		// the package find pkg + ".Start".
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Start";
		Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, ri);
	}

	private static Intent tap(ViewGroup wall, int row) {
		wall.getChildAt(row).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aComicsDownloadsShowTheServersAppsAndATapOpensTheAddressOrTheInstalledApp() {
		StubServer server = AppHost.server();
		// the offer wall that the switch turned on at an earlier start
		RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE).edit()
				.putBoolean("offwall", true).commit();
		install("com.example.weather", 10); // older than the offered 12
		install("com.example.account", 5); // the offered version
		AppHost.launch(null, "12");
		CartoonIndex index = AppHost.startNext(CartoonIndex.class);
		AppHost.waitFor("the comic page", () -> ((TextView) index.findViewById(R.id.tv_bookname)).length() > 0);
		// The menu is opened by key, and item 1 of the comic page's grid opens the download list.
		index.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		((GridView) index.findViewById(R.id.grid_index_menu)).performItemClick(null, 1, 1);
		DownloadManageOne downloads = AppHost.startNext(DownloadManageOne.class);

		ViewGroup wall = (ViewGroup) downloads.findViewById(R.id.offwall_contain);
		// Rows and icons arrive separately, so both are awaited before the texts are read.
		AppHost.waitFor("the apps", () -> wall.getChildCount() == 3);
		AppHost.waitFor("their icons", () -> {
			for (int i = 0; i < 3; i++) {
				if (((ImageView) ((ViewGroup) wall.getChildAt(i)).getChildAt(0)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		assertEquals(Arrays.asList("天气助手", "记账本", "小说阅读"), Arrays.asList(AppHost.texts(wall).toArray()));
		ImageView icon = (ImageView) ((ViewGroup) wall.getChildAt(0)).getChildAt(0);
		// The first icon's bitmap is 48 pixels wide.
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		String apk = server.baseUrl() + "/apk/";
		// The weather app is installed at 10, below the offered 12, so its tap views the apk
		// address. The account app matches the offered 5 and starts its launcher activity. The
		// novel app is not installed and also gets its apk address.
		Intent update = tap(wall, 0);
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(apk + "com.example.weather.apk", update.getDataString());
		Intent open = tap(wall, 1);
		assertEquals(new ComponentName("com.example.account", "com.example.account.Start"), open.getComponent());
		Intent get = tap(wall, 2);
		assertEquals(apk + "com.example.novel.apk", get.getDataString());
	}
}
