// Stand-in for the Umeng ad SDK's banner view: a plain placeholder view, no network.
package com.umengAd.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.umengAd.controller.UmengAdListener;

public class AdView extends TextView {

	private UmengAdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xffffe0b2);
		setTextColor(0xff000000);
		setGravity(Gravity.CENTER);
		setText("ad");
	}

	public void adInit(String appId, String secret) {
		// Ignores both keys; onRequestFail is never called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRequestSuccess(AdView.this);
				}
			}
		});
	}

	public void setTextColor(String color) {
		setTextColor(Color.parseColor(color));
	}

	public void setUmengAdListener(UmengAdListener l) {
		listener = l;
	}
}
