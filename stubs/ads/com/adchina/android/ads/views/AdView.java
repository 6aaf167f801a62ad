// Stand-in for the AdChina ad SDK's banner view: a plain placeholder view, no network.
package com.adchina.android.ads.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.adchina.android.ads.AdEngine;

public class AdView extends TextView {

	public AdView(Context context, String id, boolean a, boolean b) {
		super(context);
		setBackgroundColor(0xffc62828);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setText("ad");
		AdEngine.getAdEngine().addBannerAdView(this);
	}
}
