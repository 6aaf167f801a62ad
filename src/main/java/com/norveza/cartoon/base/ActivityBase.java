/*
 * Base activity for the app's screens. onCreate removes the title bar and creates one Toast that
 * showMsg reuses for every message. Dialog id 0 is the loading dialog. The abstract methods are
 * the parts each screen supplies: its UI handler, its request params, its AppBase, page setup, the
 * task to run and how to take parsed results.
 */
package com.norveza.cartoon.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.norveza.cartoon.common.UIUpdateHandler;
import com.norveza.cartoon.controller.R;

public abstract class ActivityBase extends Activity {

	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 无title
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The toast is created once with empty text; both showMsg overloads just change its text
		// and show it, instead of making a new toast per message.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
    }
	
	public abstract UIUpdateHandler getHandler();
	
	public abstract String[] getParams_2();
	
	public abstract AppBase getApp();
	
	public abstract void initPage();
	
	public abstract void doTask();
	
	public abstract void setInfos(Object[] objs);
		
	public void showMsg(String msg) {
		toast.setText(msg);
		toast.show();
	}
	
	public void showMsg(int resId) {
		toast.setText(resId);
		toast.show();
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 0 builds a title-less dialog with a transparent background (color 0) around the
		// loading layout; any other id falls back to Activity's default.
		case 0:// 加载中对话框
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.layout_loading);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	

}
