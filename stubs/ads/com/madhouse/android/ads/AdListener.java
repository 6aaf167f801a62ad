// Stand-in for the Madhouse ad SDK's listener type; event 1 = received, 4/5 = failed.
package com.madhouse.android.ads;

public interface AdListener {

	void onAdStatus(int status);

	void onAdEvent(AdView view, int event);
}
