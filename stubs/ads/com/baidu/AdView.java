// Stand-in for the Baidu ad SDK's banner view: a plain placeholder view, no network.
package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xff283593);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setText("ad");
	}

	public void setListener(AdViewListener l) {
		listener = l;
		// Always succeeds; onReceiveFail is never called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveSuccess();
				}
			}
		});
	}
}
