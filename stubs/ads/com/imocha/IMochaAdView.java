// Stand-in for the iMocha ad SDK's banner view: "downloads" at once, no network.
package com.imocha;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMochaAdView extends AdView {

	private IMochaAdListener listener;

	public IMochaAdView(Activity context, IMochaAdType type, String id) {
		super(context);
	}

	public void setRefresh(boolean refresh) {
	}

	public void setUpdateTime(int time) {
	}

	public void setIMochaAdListener(IMochaAdListener l) {
		listener = l;
	}

	public void downloadAd() {
		// Always reports adDownloadFinish, never a download error.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onEvent(IMochaAdView.this, IMochaEventCode.adDownloadFinish);
				}
			}
		});
	}
}
