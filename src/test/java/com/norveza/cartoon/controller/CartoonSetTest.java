/*
 * Tests the settings screen: the picture saver switch on a mobile network, clearing the image
 * cache, and the no-cache, missing-card and download-path rows. openSettings launches Main and
 * waits until the home grid is filled and no AsyncImageLoader thread is running. Only then does it
 * open settings through menu item 2, so the cache size is measured after the cover fetches stop
 * writing. The saver test checks its result through the config shared preferences and then through
 * the covers the home grid shows.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CartoonSetTest {

	/** The settings screen, opened from Main's menu once the home tab has loaded its covers. */
	static CartoonSet openSettings() {
		Main main = AppHost.launch(null, null);
		// The home grid belongs to the "home" activity kept in Main's local activity manager.
		final GridView grid = (GridView) main.getLocalActivityManager().getActivity("home").findViewById(R.id.main_listview);
		AppHost.waitFor("the home grid", () -> grid.getChildCount() > 0);
		// each shown cover is fetched on a thread of its own that stores it under
		// norveza/cartoon/images, the folder the settings screen measures and clears
		AppHost.waitFor("the covers", () -> !AppHost.running(t -> t.getClass().getEnclosingClass() == AsyncImageLoader.class));
		MainMenuTest.menuItem(main, 2);
		return AppHost.startNext(CartoonSet.class);
	}

	static int firstCoverArt(GridView grid) {
		// getCreatedFromResId gives the resource the first cover was drawn from. Comparing it with
		// book_icon tells the placeholder apart from a fetched picture.
		ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.imageview_cartoonlist);
		return shadowOf(cover.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void turningOffTheSaverOnAMobileNetworkIsReadBackByTheHomeCovers() {
		AppHost.server();
		// On this mobile connection the saver starts checked and the first cover stays the
		// book_icon placeholder.
		AppHost.useMobile("cmnet");
		Main main = AppHost.launch(null, null);
		final GridView grid = (GridView) main.getLocalActivityManager().getActivity("home").findViewById(R.id.main_listview);
		AppHost.waitFor("the home grid", () -> grid.getChildCount() > 0);
		// Settling 500 ms gives covers time to load if they were going to, so the placeholder
		// check means something.
		AppHost.settle(500);
		assertEquals(R.drawable.book_icon, firstCoverArt(grid));

		MainMenuTest.menuItem(main, 2);
		CartoonSet set = AppHost.startNext(CartoonSet.class);
		CheckBox saver = (CheckBox) set.findViewById(R.id.check_cartoon_set_loadPicture);
		assertTrue(saver.isChecked());
		// The tap goes to the row, not the box. It must both uncheck the box and store
		// loadPicture=false in the config preferences right away.
		set.findViewById(R.id.linear_cartoon_set_loadPicture).performClick();
		assertFalse(saver.isChecked());
		assertFalse(set.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("loadPicture", true));
		set.finish();

		MainMenuTest.menuItem(main, 3);
		// After menu item 3, the wait holds until the first cover is no longer the placeholder.
		// This shows the home covers read the saver setting back.
		AppHost.waitFor("the covers", () -> grid.getChildCount() > 0 && firstCoverArt(grid) != R.drawable.book_icon);
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
		AppHost.server();
		File images = new File(Config.ROOT_PATH, "images");
		images.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(images, "cover_1"));
		// 1,572,864 bytes is 1.5 × 1,048,576, so the size label starts with a nonzero digit, as
		// the regex below requires.
		out.write(new byte[1572864]);
		out.close();
		CartoonSet set = openSettings();
		TextView size = (TextView) set.findViewById(R.id.txt_cartoon_set_clearCache);
		assertTrue(size.getText().toString().matches("点击清除缓存（[1-9][0-9.]* M ）"));

		set.findViewById(R.id.linear_cartoon_set_clearCache).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("想清除缓存？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing finishes after the click returns, so the test waits for the completion toast
		// before reading the label and the folder.
		AppHost.waitFor("缓存清除完成", () -> ShadowToast.showedToast("缓存清除完成"));
		assertEquals("点击清除缓存（0.000 M ）", size.getText().toString());
		assertEquals(0, images.list().length);
	}

	@Test
	public void noCacheNoCardAndTheDownloadPathRow() {
		AppHost.server();
		CartoonSet set = openSettings();
		// The card is reset after the settings screen opens, so the clear then finds no cache
		// files to remove.
		AppHost.freshSdCard();
		set.findViewById(R.id.linear_cartoon_set_clearCache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("没有缓存文件", () -> ShadowToast.showedToast("没有缓存文件"));

		// With external storage reported as removed, the same steps must report the missing card
		// instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		set.findViewById(R.id.linear_cartoon_set_clearCache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("SD卡不存在，无法清除缓存文件", () -> ShadowToast.showedToast("SD卡不存在，无法清除缓存文件"));

		// The download path row is found by its text. It must start ScanLocalFolder with
		// setDownloadPath set to true.
		AppHost.withText(set.getWindow().getDecorView(), "选择下载路径").performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScanLocalFolder.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("setDownloadPath", false));
	}
}
