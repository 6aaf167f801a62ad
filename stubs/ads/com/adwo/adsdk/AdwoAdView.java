// Stand-in for the Adwo ad SDK's banner view: a plain placeholder view, no network.
package com.adwo.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdwoAdView extends TextView {

	private AdListener listener;

	public AdwoAdView(Activity context, String pid, int a, int b, boolean c, int d) {
		super(context);
		setBackgroundColor(0xff2e7d32);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setText("ad");
	}

	public void setListener(AdListener l) {
		listener = l;
		// Always reports an ad received, never a failure.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(AdwoAdView.this);
				}
			}
		});
	}

	@Override
	public void finalize() {
		listener = null;
	}
}
