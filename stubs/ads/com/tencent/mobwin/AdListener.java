// Stand-in for the Tencent MobWIN ad SDK's listener type.
package com.tencent.mobwin;

public interface AdListener {

	void onReceiveAd();

	void onReceiveFailed(int errorId);

	void onAdClick();
}
