// Stand-in for the Domob ad SDK's banner view: a plain placeholder view, no network.
package cn.domob.android.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class DomobAdView extends TextView {

	public DomobAdView(Context context) {
		super(context);
		setBackgroundColor(0xff1565c0);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setText("ad");
	}

	public void setRequestInterval(int seconds) {
	}
}
