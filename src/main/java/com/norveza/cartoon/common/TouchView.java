/*
 * An ImageView with padding forced to zero after inflation, plus a public TranslateAnimation field
 * for callers to keep a move animation.
 */
package com.norveza.cartoon.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class TouchView extends ImageView{
	public TranslateAnimation trans;
	
	public TouchView(Context context, AttributeSet ats) {
		super(context, ats);
		setPadding(0, 0, 0, 0);	
	}

}
