/*
 * Checks a remote XML file for a newer app version and shows the result in dialogs on an Activity.
 * checkUpdate runs the fetch on a background thread guarded by isCheckingUpdate, so only one check
 * runs at a time. On the first check, only the "update available" dialog can appear. Later checks
 * also show a progress dialog and a "no network" or "up to date" message. showDialog and
 * dismissDialog post every dialog change to the UI thread through runOnUiThread, using ids 0
 * (update), 1 (progress), 2 (no network) and 3 (up to date).
 */
package com.sq.sdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sq.sdk.ad.XMLHelper;

public class UpdateUtil {

	private Activity context;
	private AppUpdateInfo info;
	private Dialog showNoDialog;
	private Dialog showCantDialog;
	private Dialog doUpdateDialog1;
	private Dialog doUpdateDialog2;
	private ProgressDialog waitingDialog;
	/**
	 * Makes the first check silent unless an update is found; cleared in finally after the first
	 * check ends, even if it failed.
	 */
	private boolean isFirstCheck = true;
	/**
	 * Set and cleared on the worker thread's lifecycle; calls made while a check runs are ignored
	 * rather than queued.
	 */
	private volatile boolean isCheckingUpdate;

	private String url;
	private String version_info;
	private String config_version;

	public UpdateUtil(Activity context, String url, String version_info, String config_version) {
		this.context = context;
		this.url = url;
		this.version_info = version_info;
		this.config_version = config_version;
	}

	public void checkUpdate() {

		Log.e("---checkUpdate---", "isCheckingUpdate:" + isCheckingUpdate);

		if (!isCheckingUpdate){

			isCheckingUpdate = true;
			new Thread() {

				public void run() { 

					try {
						
						// The progress dialog is posted to the UI thread, and the dismiss in
						// finally is posted after it, so they run in that order.
						if (!isFirstCheck) {
							//进度条
							showDialog(1);
						}

						// Cleared first so that, if the parse call throws before getParsedData,
						// info reflects this attempt.
						info = null;
						MyHandler handler = new MyHandler();
						try {
							XMLHelper.doParse(context, handler,  url, config_version);
						} catch (Exception e) {
							e.printStackTrace();
						}
						info = handler.getParsedData();

						// Any difference from version_info counts as an update, including an older
						// remote version. For example, remote "1.2" with local "1.3" still shows
						// dialog 0.
						if (info != null && info.getUpdate_url()!=null && !"".equals(info.getUpdate_url()) && 
								info.getVersion()!=null && !"".equals(info.getVersion()) && !info.getVersion().equals(version_info)) {
							//有更新
							showDialog(0);
						} else if (info == null) {
							//无网络
							if (!isFirstCheck)
								showDialog(2);
						} else {
							//无更新
							if (!isFirstCheck)
								showDialog(3);
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
						
					} finally {
						//关闭进度条
						dismissDialog(1);
						
						// The progress dialog is dismissed just above even on a first check;
						// dismissDialog skips it because it was never created.
						isFirstCheck = false;
						
						isCheckingUpdate = false;
					}
				}
			}.start();
		}
	}
	
	/**
	 * Each dialog is built once and cached, so a later check reuses the earlier title and intro
	 * message. The click handlers read the info field when clicked, however, so they open the
	 * latest update address.
	 */
	private void showDialog(final int id){
		
		Runnable r = new Runnable() {

			public void run() {
				
				try {
					
					switch (id) {
					case 0:
						
						// An empty or missing intro selects a dialog without a message;
						// dismissDialog uses the same test to pick which one to close.
						if (info.getIntro()==null || "".equals(info.getIntro())) {
							
							if (doUpdateDialog1==null)
							doUpdateDialog1 = new AlertDialog.Builder(context)
							.setTitle("系统检测到新版本，是否更新：")
							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {

											try {

												// A missing update address cannot reach here, since
												// dialog 0 is only shown when getUpdate_url is
												// non-empty.
												Uri uri = Uri.parse(info.getUpdate_url());
												Intent web = new Intent(
														Intent.ACTION_VIEW, uri);
												context.startActivity(web);
												
											} catch (Exception e) {
												
												e.printStackTrace();
											}
										}
									})
							.setNegativeButton("不更新",	null)
							.create();
							
							doUpdateDialog1.show();
						} else {
							if (doUpdateDialog2==null)
								doUpdateDialog2 = new AlertDialog.Builder(context)
							.setTitle("系统检测到新版本，是否更新：")
							.setMessage(info.getIntro())
							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {

											Uri uri = Uri.parse(info.getUpdate_url());
											Intent web = new Intent(
													Intent.ACTION_VIEW, uri);
											context.startActivity(web);
										}
									})
							.setNegativeButton("不更新",	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) { 
								} 				        	 
							})
							.create();
							
							doUpdateDialog2.show();
						} 
						break;
						
					// The progress dialog is only created on the first request, and later checks
					// show the same instance.
					case 1:
						if (waitingDialog==null){
							waitingDialog = new ProgressDialog(context);
							waitingDialog.setMessage("正在进行检查更新...");
							waitingDialog.setTitle("请稍等");
						}
						waitingDialog.show();
						break;
						
					case 2:
						if (showCantDialog==null)
							showCantDialog = new AlertDialog.Builder(context)
							.setTitle("温馨提示")
							.setMessage("当前网络不可用，请检查设置！")
							.setPositiveButton("确定", null)
							.create();
						
						showCantDialog.show();
						break;
						
					case 3:
						if (showNoDialog==null)
							showNoDialog = new AlertDialog.Builder(context)
							.setTitle("温馨提示")
							.setMessage("您当前的版本已经是最新的！")
							.setPositiveButton("确定", null)
							.create();
						
						showNoDialog.show();
						break;
						
					default:
						break;
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			} 
		};
		
		// With a null Activity, nothing is shown and the check still completes silently.
		if (context!=null)
			context.runOnUiThread(r);
	}
	
	/**
	 * Mirrors showDialog's ids; dismissing a dialog that was never created does nothing.
	 */
	private void dismissDialog(final int id){
		
		Runnable r = new Runnable() {

			public void run() {
				
				try {
					
					switch (id) {
					case 0:
						
						// For id 0, the dialog to close is chosen from the current info, so a
						// later check whose intro differs would close the other dialog.
						if (info.getIntro()==null || "".equals(info.getIntro())) {
							
							if (doUpdateDialog1!=null)
								doUpdateDialog1.dismiss();
							
						} else { 
							
							if (doUpdateDialog2!=null)
								doUpdateDialog2.dismiss();
						} 
						break;
						
					case 1:
						
						if (waitingDialog!=null)
							waitingDialog.dismiss();
						
						break;
						
					case 2:
						
						if (showCantDialog!=null)
							showCantDialog.dismiss();
						
						break;
						
					case 3:
						
						if (showNoDialog!=null)
							showNoDialog.dismiss();
						
						break;
						
					default:
						break;
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			} 
		}; 
		
		if (context!=null)
			context.runOnUiThread(r); 
	}

}
