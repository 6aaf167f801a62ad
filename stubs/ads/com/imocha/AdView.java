// Stand-in for the iMocha ad SDK's base view: a plain placeholder view, no network.
package com.imocha;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xff6a1b9a);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setText("ad");
	}
}
