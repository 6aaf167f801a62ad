/*
 * Shows the URL from the "url" intent extra in a full-screen WebView, with a bottom bar of back,
 * forward, reload and close buttons. The layout slides up from the bottom of the display when
 * created. The close button and the back key both slide it down over one second and then finish
 * the activity.
 */
package com.sq.sdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class AdActivity extends Activity {
	
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String url = getIntent().getStringExtra("url");
		final WebView webView = new WebView(this);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout navLayout = new LinearLayout(this);
		navLayout.setBackgroundColor(Color.BLACK);
		
		// Weight 1 gives the four buttons equal widths in the bar and lets the WebView take the
		// height the bar leaves.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
		
		Button goBack = new Button(this);
		goBack.setText("向 后");
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		navLayout.addView(goBack, params);

		Button goForward = new Button(this);
		goForward.setText("向 前");
		goForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		navLayout.addView(goForward, params);
		
		Button refresh = new Button(this);
		refresh.setText("刷 新");
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		navLayout.addView(refresh, params);

		Button close = new Button(this);
		close.setText("关 闭");
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Moves from its place down by one display height, the reverse of the opening
				// slide.
				Animation anim = new TranslateAnimation(0, 0, 0, getWindowManager().getDefaultDisplay().getHeight());
				anim.setDuration(1000);
				layout.startAnimation(anim);
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				};
				// The finish waits the animation's 1000 ms so the slide-down is seen before the
				// activity closes.
				v.postDelayed(r, 1000);
			}
		});
		navLayout.addView(close, params);
		
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading each clicked link into this same WebView and returning true keeps navigation
		// inside the activity instead of handing the link to another app.
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		       	webView.loadUrl(url);
		       	return true;
		    }
		});
		webView.loadUrl(url);
		
		layout.addView(webView, params);
		// Added after the WebView, so the bar sits below it and takes only its wrapped height.
		layout.addView(navLayout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(layout);
		
		// Starts one display height below its place and moves to 0, a slide up over one second.
		Animation anim = new TranslateAnimation(0, 0, getWindowManager().getDefaultDisplay().getHeight(), 0);
		anim.setDuration(1000);
		layout.startAnimation(anim);
	}
	
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event){      
        if (keyCode == KeyEvent.KEYCODE_BACK) {      
            try {
				Animation anim = new TranslateAnimation(0, 0, 0, getWindowManager().getDefaultDisplay().getHeight());
				anim.setDuration(1000);
				layout.startAnimation(anim);
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				};
				layout.postDelayed(r, 1000);
				// Returning true consumes the back key, so the default handling does not close the
				// activity before the animation runs. Only if this setup throws does the key fall
				// through to super.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}       
        }      
        return super.onKeyDown(keyCode, event);      
    }
}
