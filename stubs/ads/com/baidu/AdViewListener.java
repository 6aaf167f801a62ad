// Stand-in for the Baidu ad SDK's listener type.
package com.baidu;

public interface AdViewListener {

	void onReceiveSuccess();

	void onReceiveFail(FailReason reason);

	void onAdSwitch();
}
