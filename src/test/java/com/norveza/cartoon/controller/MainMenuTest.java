/*
 * Exercises Main's menu-key grid and its tabs: feedback accepted and refused by the stub server,
 * tab switching with its selected art, the share chooser, and the tab and id extras given at
 * launch. menuItem is shared with other tests. It checks that the menu opens with eight items and
 * closes after a tap, so a changed menu fails early. Each test starts the stub server before
 * launching Main so that its requests reach it.
 */
package com.norveza.cartoon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.norveza.cartoon.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Opens Main's menu with the menu key and taps the item at position. */
	public static void menuItem(Main main, int position) {
		AppHost.pressKey(main, KeyEvent.KEYCODE_MENU);
		GridView grid = (GridView) main.findViewById(R.id.grid_main_menu);
		assertEquals(View.VISIBLE, main.findViewById(R.id.relative_main_menu).getVisibility());
		assertEquals(8, grid.getAdapter().getCount());
		// In these tests, position 0 is feedback, 1 is share and 5 is help.
		shadowOf(grid).performItemClick(position);
		assertEquals(View.GONE, main.findViewById(R.id.relative_main_menu).getVisibility());
	}

	@Test
	public void feedbackFromTheMenuKeyReachesTheServerAndShowsSuccess() {
		StubServer server = AppHost.server();
		Main main = AppHost.launch(null, null);
		menuItem(main, 0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("意见反馈", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.feedback_et1)).setText("希望多加些热血漫画");
		((EditText) dialog.findViewById(R.id.feedback_et2)).setText("reader@example.com");
		// Submission finishes later, so the toast is awaited rather than checked at once.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AppHost.waitFor("提交成功", () -> ShadowToast.showedToast("提交成功"));
		// Only the last stored message is checked, because earlier tests in the same server may
		// have added others.
		StubServer.Message sent = server.feedback().get(server.feedback().size() - 1);
		assertEquals("希望多加些热血漫画", sent.text());
		assertEquals("reader@example.com", sent.contact());
	}

	@Test
	public void emptyFeedbackIsSentAndTheServersRefusalShown() {
		StubServer server = AppHost.server();
		// The count is taken before launch. Its being unchanged afterwards shows that the empty
		// submission stored nothing, while the refusal toast was shown.
		int before = server.feedback().size();
		Main main = AppHost.launch(null, null);
		menuItem(main, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AppHost.waitFor("提交失败，请重试", () -> ShadowToast.showedToast("提交失败，请重试"));
		assertEquals(before, server.feedback().size());
	}

	@Test
	public void tabsSwitchPagesAndArtAndTheMenuSharesTheApp() {
		AppHost.server();
		Main main = AppHost.launch(null, null);
		ImageView home = (ImageView) main.findViewById(R.id.img1);
		ImageView more = (ImageView) main.findViewById(R.id.img5);
		assertEquals(R.drawable.tabbg_main_selected, shadowOf(home.getDrawable()).getCreatedFromResId());

		more.performClick();
		// The more tab keeps a single page in the container and moves the selected art from home
		// to more.
		assertNotNull(main.getLocalActivityManager().getActivity("more"));
		assertEquals(R.drawable.tabbg_bag_seled, shadowOf(more.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tabbg_main, shadowOf(home.getDrawable()).getCreatedFromResId());
		assertEquals(1, main.container.getChildCount());
		// The "more" tab offers no menu.
		AppHost.pressKey(main, KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, main.findViewById(R.id.relative_main_menu).getVisibility());

		home.performClick();
		assertEquals(R.drawable.tabbg_main_selected, shadowOf(home.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tabbg_bag, shadowOf(more.getDrawable()).getCreatedFromResId());
		// Share is reached from the home tab, since the more tab shows no menu. It starts a
		// chooser that wraps a send intent whose text names the app.
		menuItem(main, 1);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("天天漫画"));
	}

	@Test
	public void tabExtraMarkOpensTheBookmarkTab() {
		AppHost.server();
		// Going by these tests, launch's first argument is the tab extra and the second is the
		// comic id extra.
		Main main = AppHost.launch("mark", null);
		assertNotNull(main.getLocalActivityManager().getActivity("mark"));
		assertEquals(R.drawable.tabbg_mark_selected,
				shadowOf(((ImageView) main.findViewById(R.id.img4)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void idExtraOpensThatComicsPage() {
		AppHost.server();
		AppHost.launch(null, "12");
		// The id extra makes Main start CartoonIndex with the same id.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CartoonIndex.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("id"));
	}
}
