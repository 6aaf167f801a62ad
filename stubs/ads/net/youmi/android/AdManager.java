// Stand-in for the Youmi ad SDK's manager: nothing to set up, no network.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	public static void init(Context context, String appId, String secret, int interval, boolean test) {
	}
}
