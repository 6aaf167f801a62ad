/*
 * Runs an activity's doTask on a background thread, then sends the activity's handler, if any, a
 * message whose what is Config.UPDATE_UI_THREAD.
 */
package com.norveza.cartoon.common;

import android.os.Message;

import com.norveza.cartoon.base.ActivityBase;

/** 
 * 
 * @ClassName: GetInfoThread 
 * @Description: 用于启动子线程的类。
 */
public class GetInfoThread extends Thread {
	
	private ActivityBase activity;

	public GetInfoThread(ActivityBase activity) {
		this.activity = activity;
	}
	
	public void run() {
		UIUpdateHandler handler = activity.getHandler();
		activity.doTask();
		Message msg = new Message();
		msg.what = Config.UPDATE_UI_THREAD;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
}
