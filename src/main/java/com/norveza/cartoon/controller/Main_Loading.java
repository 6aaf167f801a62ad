/*
 * Shows a splash screen for about one second, then opens Main and finishes itself. A background
 * thread sleeps and signals uiHandler, which runs on the main thread, copies the "tab" and "id"
 * extras into the Main intent and starts it.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norveza.cartoon.common.Config;
import com.sq.sdk.version.ConfigVersion;

public class Main_Loading extends Activity {

	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置sdk的配置信息
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(Main_Loading.this, R.string.placeid,
					R.string.fr, R.string.klink, Config.ROOT_PATH,
					Config.VERSION_INFO, Config.SOFT_ID,
					Config.MIN_SDK_VERSION,
					Config.ENC_KEY);
		}

		setContentView(R.layout.main_loading);

		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent(Main_Loading.this, Main.class);
				// Only "tab" and "id" are forwarded, and only when present.
				if (getIntent().getStringExtra("tab") != null) {
					intent.putExtra("tab", getIntent().getStringExtra("tab"));
				}
				if (getIntent().getStringExtra("id") != null) {
					intent.putExtra("id", getIntent().getStringExtra("id"));
				}
				Main_Loading.this.startActivity(intent);
				// Finishing removes the splash from the back stack, so back from Main does not
				// return to it.
				Main_Loading.this.finish();
			}
		};
		// 欢迎页
		new Thread() {

			@Override
			public void run() {
				try {
					// An interrupted sleep is printed and Main is still opened right away.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiHandler.sendEmptyMessage(0);
			}
		}.start();
	}

}
