/*
 * A Handler bound to one ActivityBase; each UPDATE_UI_THREAD message calls that activity's
 * initPage on the thread whose looper the handler uses.
 */
package com.norveza.cartoon.common;

import android.os.Handler;
import android.os.Message;

import com.norveza.cartoon.base.ActivityBase;

public class UIUpdateHandler extends Handler {
	private ActivityBase activity = null;
	public UIUpdateHandler(ActivityBase activity){
		this.activity = activity;
	}	
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Config.UPDATE_UI_THREAD reloads the page of the owning activity.
		case Config.UPDATE_UI_THREAD:
			activity.initPage();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
