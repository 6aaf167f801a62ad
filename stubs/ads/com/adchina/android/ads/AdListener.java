// Stand-in for the AdChina ad SDK's listener type.
package com.adchina.android.ads;

import com.adchina.android.ads.views.AdView;
import com.adchina.android.ads.views.ShrinkFSAdView;

public interface AdListener {

	void onFailedToPlayVideoAd();

	void onFailedToReceiveAd(AdView view);

	void onFailedToReceiveFullScreenAd();

	void onFailedToReceiveShrinkFSAd(ShrinkFSAdView view);

	void onFailedToReceiveVideoAd();

	void onPlayVideoAd();

	void onReceiveAd(AdView view);

	void onRefreshAd(AdView view);

	void onReceiveFullScreenAd();

	void onReceiveShrinkFSAd(ShrinkFSAdView view);

	void onDisplayFullScreenAd();

	void onReceiveVideoAd();

	boolean OnRecvSms(AdView view, String text);

	void onFailedToRefreshAd(AdView view);
}
