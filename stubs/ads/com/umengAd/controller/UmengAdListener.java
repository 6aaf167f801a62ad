// Stand-in for the Umeng ad SDK's listener type.
package com.umengAd.controller;

import com.umengAd.android.AdView;

public interface UmengAdListener {

	void onRequestSuccess(AdView view);

	void onRequestFail(AdView view);
}
