// Stand-in for the Youmi ad SDK's banner view: a plain placeholder view, no network.
package net.youmi.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xff4e342e);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setText("ad");
	}
}
