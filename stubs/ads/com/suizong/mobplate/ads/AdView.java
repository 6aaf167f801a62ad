// Stand-in for the Suizong ad SDK's banner view: a plain placeholder view, no network.
package com.suizong.mobplate.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

	private AdListener listener;

	public AdView(Activity context, AdSize size, String id) {
		super(context);
		setBackgroundColor(0xff00838f);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setText("ad");
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest request) {
		// Always calls onReceiveAd, never onFailedToReceiveAd.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
