// Stand-in for the AdChina ad SDK's engine: reports the banner view as received, no network.
package com.adchina.android.ads;

import android.os.Handler;
import android.os.Looper;

import com.adchina.android.ads.views.AdView;

public class AdEngine {

	private static final AdEngine engine = new AdEngine();
	private static AdListener listener;
	private AdView banner;

	public static AdEngine getAdEngine() {
		return engine;
	}

	public static void setAdListener(AdListener l) {
		listener = l;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && engine.banner != null) {
					listener.onReceiveAd(engine.banner);
				}
			}
		});
	}

	public void stopBannerAd() {
		banner = null;
	}

	public void addBannerAdView(AdView view) {
		banner = view;
	}
}
