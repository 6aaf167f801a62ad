// Stand-in for the Tencent MobWIN ad SDK's banner view: a plain placeholder view, no network.
package com.tencent.mobwin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xffad1457);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setText("ad");
	}

	public void setAdListener(AdListener l) {
		listener = l;
		// Always succeeds; onReceiveFailed is never called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd();
				}
			}
		});
	}
}
