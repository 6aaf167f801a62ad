// Stand-in for the Madhouse ad SDK's banner view: a plain placeholder view, no network.
package com.madhouse.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener listener;

	public AdView(Context context, AttributeSet attrs, int style, String pid, int a, int b, boolean c) {
		super(context);
		setBackgroundColor(0xffef6c00);
		setTextColor(0xff000000);
		setGravity(Gravity.CENTER);
		setText("ad");
	}

	public void setListener(AdListener l) {
		listener = l;
		// Always event 1; never failure events 4/5.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdEvent(AdView.this, 1);
				}
			}
		});
	}
}
