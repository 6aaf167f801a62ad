package com.norveza.cartoon.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.norveza.cartoon.controller.Main;
import com.norveza.cartoon.controller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Starts the program as its users start it (README: "Run it"): the stub server, the
 * standby-server setting pointing at it, then the launcher intent through the splash to Main and
 * its home tab, or to what the "tab" / "id" system properties ask Main_Loading for. Prints the
 * texts on screen and the path of a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		System.out.println("stub server: http://127.0.0.1:" + AppHost.server().port() + "/");
		final Main main = AppHost.launch(System.getProperty("tab"), System.getProperty("id"));
		Activity shown = main;
		// With a tab or id the first page is another, so the wait for the home grid applies only
		// without both.
		if (System.getProperty("tab") == null && System.getProperty("id") == null) {
			AppHost.waitFor("the home grid", new Callable<Boolean>() {
				public Boolean call() {
					Activity home = main.getLocalActivityManager().getActivity("home");
					GridView grid = (GridView) home.findViewById(R.id.main_listview);
					return grid.getChildCount() > 0;
				}
			});
		}
		// Real time for the pages' loads to finish.
		AppHost.settle(3000);
		// An id makes Main start another activity (as ADViewTest's launch with "12" starts
		// CartoonIndex); it is built so that it is the screen printed.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(type, next).setup().visible().get();
			AppHost.settle(3000);
		}
		System.out.println("screen of " + shown.getClass().getSimpleName() + ":");
		for (String text : AppHost.texts(shown.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		// The latest toast of this run, if any was shown.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("screenshot: " + AppHost.screenshot(shown, "screen"));
	}
}
