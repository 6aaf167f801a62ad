package com.norveza.cartoon.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.controller.Main;
import com.norveza.cartoon.controller.Main_Loading;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The host's part of a run under Robolectric: the stub server, the device state that a phone
 * would have (Wi-Fi up, the standby-server setting pointing at the server), starting activities
 * the way Android does, letting the main looper run, and reading the screen.
 */
public final class AppHost {
	private static StubServer server;

	private AppHost() {
	}

	/**
	 * The stub server, started once per JVM, and a phone's state: the app's standby-server
	 * setting pointing at the server, Wi-Fi up and the SD card mounted.
	 */
	public static StubServer server() {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = StubServer.start(0);
		}
		// Written on every call, not only when the server starts, because each test gets a fresh
		// application whose preferences start empty; commit() stores them before the app can read
		// them.
		String address = "127.0.0.1:" + server.port();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("standby_server", address).putString("standby_server1", address).commit();
		useWifi();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/** Runs a step while the app reads from a server that is down, then points it back at its server. */
	public static void whileServerIsDown(Runnable step) {
		// Starting and stopping a server gives a local port that nothing listens on now, so the
		// app's requests are refused.
		StubServer down = StubServer.start(0);
		down.stop();
		// Both settings are restored in finally, so a failing step doesn't leave later steps on
		// the dead port.
		String[] was = { Config.STANDBY_SERVER, Config.STANDBY_SERVER1 };
		Config.STANDBY_SERVER = Config.STANDBY_SERVER1 = "127.0.0.1:" + down.port();
		try {
			step.run();
		} finally {
			Config.STANDBY_SERVER = was[0];
			Config.STANDBY_SERVER1 = was[1];
		}
	}

	public static void useWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name; without it getTypeName() wouldn't answer "WIFI" as on a
		// phone.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The phone's broadcast that the connection changed (its receivers read the new state). */
	public static void announceNetwork() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receivers before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * An SD card without the app's files: the app's folder is fixed once per JVM (Config.ROOT_PATH
	 * under the first test's storage), so files written there by earlier tests are removed.
	 */
	public static void freshSdCard() {
		for (String path : new String[] { com.norveza.cartoon.common.Config.ROOT_PATH,
				com.norveza.cartoon.common.Config.BOOKBAG_PATH }) {
			delete(new File(path));
		}
	}

	/**
	 * A phone's SD card is FAT, whose paths ignore case (ScanLocalFolder hands on lower-cased
	 * paths); here the card becomes a folder whose path has no capitals, removed when the JVM ends.
	 */
	public static File caseFreeSdCard() throws java.io.IOException {
		final File card = java.nio.file.Files.createTempDirectory("sdcard").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				delete(card);
			}
		});
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		return card;
	}

	/**
	 * Children first, since a folder with files in it isn't removed; listFiles() is null for a
	 * plain file or a missing path, so those need no check.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** A mobile data connection through the given access point (e.g. "cmnet"); null = no network. */
	public static void useMobile(String apn) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = null;
		if (apn != null) {
			mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
			// The access point's name is what getExtraInfo() gives for a mobile connection.
			ReflectionHelpers.setField(mobile, "mExtraInfo", apn);
		}
		// With null there is no active network at all.
		shadowOf(cm).setActiveNetworkInfo(mobile);
	}

	/**
	 * Presses and releases a hardware key (e.g. KeyEvent.KEYCODE_MENU) on the activity's window.
	 * In an ActivityGroup the key reaches the shown tab page first, which hands it to getParent();
	 * Robolectric's activities answer getParent() from their shadow, which LocalActivityManager
	 * doesn't fill, so it is set here as Android would have it.
	 */
	public static void pressKey(Activity activity, int keyCode) {
		if (activity instanceof ActivityGroup) {
			Activity page = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
			if (page != null) {
				// Set before dispatching, so the page's hand-on to getParent() finds the group.
				shadowOf(page).setParent(activity);
			}
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A finger's tap at window point (x, y), lifted 50 ms later; then the main looper's clock runs
	 * on for millis, and the real clock for a quarter second, so that the next tap is no double tap.
	 */
	public static void tap(Activity activity, float x, float y, long millis) {
		// Under Robolectric this is the main looper's clock, which only moves when idleFor moves
		// it.
		long t = android.os.SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		// Runs what the tap posted, including delayed posts due within millis.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Turns the phone the way the activity asked with setRequestedOrientation, as a phone does:
	 * the screen's qualifiers change and the activity gets the new configuration.
	 */
	public static void followOrientation(org.robolectric.android.controller.ActivityController<?> controller) {
		int asked = controller.get().getRequestedOrientation();
		// Only the two fixed orientations are followed; any other request leaves the screen as it
		// is.
		if (asked == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| asked == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// "+land" and "+port" change only the orientation and keep the other qualifiers.
			RuntimeEnvironment.setQualifiers(asked == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
			// The controller recreates the activity, or calls onConfigurationChanged where the
			// manifest says it handles the change.
			controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		}
	}

	/** Whether one of the app's threads that the test names is still running. */
	public static boolean running(java.util.function.Predicate<Thread> which) {
		// Only live threads are listed, so a thread that has ended gives false.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (which.test(t)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper, and waits for the app's own threads, until done says so. */
	public static void waitFor(String what, Callable<Boolean> done) {
		// 20 seconds of real time, not of the looper's clock, because the app's own threads run in
		// real time.
		long end = System.currentTimeMillis() + 20000;
		try {
			// done is checked first, so a condition already met returns at once without running
			// the looper.
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				// The sleep lets the app's threads get on; the idle runs what they posted to the
				// main thread.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			// Checked exceptions from done are wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper run for the given time. */
	public static void settle(long millis) {
		// Real time; settle(0) still runs the looper once, through the idle after the loop.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the app from its launcher intent, with Main_Loading's optional "tab" and "id"
	 * extras, and hands on from the splash to Main as Android would.
	 */
	public static Main launch(String tab, String id) {
		Application app = RuntimeEnvironment.getApplication();
		// Main is an ActivityGroup: its LocalActivityManager starts the tab pages through
		// ActivityThread, which asks the package manager whether they are SDK-sandbox activities;
		// Robolectric's package manager can't answer, and none of this app's are.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				(FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// This stays in place for the rest of the JVM, so later launches find it already set.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (tab != null) {
			launcher.putExtra("tab", tab);
		}
		if (id != null) {
			launcher.putExtra("id", id);
		}
		// setup() takes the splash through create, start and resume; its hand-on comes later, from
		// its own work.
		final Activity splash = Robolectric.buildActivity(Main_Loading.class, launcher).setup().get();
		waitFor("the splash to hand on", new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// Robolectric records started activities instead of starting them; this takes the splash's
		// intent off the queue.
		Intent next = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(Main.class, next).setup().visible().get();
	}

	/** Starts the activity that the app asked for last, as Android would. */
	public static <T extends Activity> T startNext(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The intent taken is consumed, so a wrong one fails here rather than being left for the
		// next call.
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup().visible().get();
	}

	/**
	 * Scrolls a list to its last row (the loading footer, where there is one) and lets the scroll
	 * come to rest there, as a user's fling to the end does; then runs the main looper for one
	 * second of its clock, since the app loads some next pages from a delayed post.
	 */
	public static void flingToEnd(android.widget.AbsListView list) {
		scrollToEnd(list);
		// AbsListView has no getter for its scroll listener.
		android.widget.AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Scrolling by hand doesn't end in the idle state a fling ends in, and the app waits for
		// that state to load more.
		l.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Drags a list to its end, so that its last row (the loading footer, where there is one) shows whole. */
	public static void scrollToEnd(android.widget.AbsListView list) {
		// At most 100 half-height steps, so a list that keeps growing can't keep this going
		// forever; settle lets rows added on the way show.
		for (int i = 0; i < 100 && list.canScrollList(1); i++) {
			list.scrollListBy(list.getHeight() / 2);
			settle(20);
		}
	}

	/** The rows of an AdapterView's adapter (header and footer rows left out); none without one. */
	public static List<Object> rows(android.widget.AdapterView<?> view) {
		android.widget.Adapter a = view.getAdapter();
		// Unwrapping leaves out header and footer rows.
		if (a instanceof android.widget.HeaderViewListAdapter) {
			a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<Object> rows = new ArrayList<Object>();
		// A null adapter gives an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			rows.add(a.getItem(i));
		}
		return rows;
	}

	/** The texts of the shown TextViews under root, in screen order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	/** The first shown TextView under root whose text is text, or null. */
	public static TextView withText(View root, String text) {
		// An INVISIBLE or GONE view hides its whole subtree.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match, not part of it.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; order is depth-first over children, as they are added.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into target/name.png (needs GraphicsMode NATIVE). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		// The window must be laid out (visible()), since a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Relative to the working directory.
		File file = new File("target", name + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 is ignored.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
