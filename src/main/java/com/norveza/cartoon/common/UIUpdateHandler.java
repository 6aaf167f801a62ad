package com.norveza.cartoon.common;

import android.os.Handler;
import android.os.Message;

import com.norveza.cartoon.base.ActivityBase;

public class UIUpdateHandler extends Handler {
	private ActivityBase ac = null;
	public UIUpdateHandler(ActivityBase ac){
		this.ac = ac;
	}	
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Config.UPDATE_UI_THREAD reloads the page of the owning activity.
		case Config.UPDATE_UI_THREAD:
			ac.initPage();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
