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
		// Message 1021 reloads the page of the owning activity.
		case 1021:
			ac.initPage();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
