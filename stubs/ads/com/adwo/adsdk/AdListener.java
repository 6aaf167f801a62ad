// Stand-in for the Adwo ad SDK's listener type.
package com.adwo.adsdk;

public interface AdListener {

	void onFailedToReceiveAd(AdwoAdView view);

	void onFailedToReceiveRefreshedAd(AdwoAdView view);

	void onReceiveAd(AdwoAdView view);
}
