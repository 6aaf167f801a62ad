/*
 * Shows the download tasks of one cartoon and lets the user open, resume, pause or delete them as
 * a group. onCreate builds a Handler that carries main-thread UI work: it shows or hides the
 * waiting dialog, runs initPage, and enables or disables the two bulk buttons. loadPage filters
 * the shared download list into taskInfos on a worker thread and only then posts HANDLER_INITPAGE,
 * so initPage always sees the filtered list. The menu key reveals a panel whose button deletes
 * this cartoon's tasks on another worker thread. An optional offer wall is filled from a
 * background fetch, with each row added on the main thread.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.cartoon.adapter.DownloadManageOneListAdapter;
import com.norveza.cartoon.app.OfferWallApp;
import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.beans.OfferWallInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.DownloadImg;
import com.norveza.cartoon.db.DBService;
import com.norveza.cartoon.db.MarkDBHelp;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.ad.ADView;
import com.sq.sdk.download.DownloadTaskInfo;
import com.sq.sdk.download.DownloadUtil;
import com.sq.sdk.version.ConfigVersion;

import java.util.ArrayList;
import java.util.List;

public class DownloadManageOne extends Activity implements OnTouchListener {
	/**
	 * Message codes for the Handler in onCreate. DIALOG_ID_WAITING shares the value 100 with
	 * HANDLER_INITPAGE without clashing, because one is a message code and the other a showDialog
	 * id.
	 */
	private final static int HANDLER_INITPAGE = 100; // 初始化页面
	private final static int HANDLER_SHOW_WAITING_DIALOG = 101; // 显示等待提示框
	private final static int HANDLER_DISMISS_WAITING_DIALOG = 102; // 隐藏等待提示框
	private final static int DIALOG_ID_WAITING = 100; // 等待面板ID

	/**
	 * Created in onCreate before loadPage runs, so worker threads and the list adapter can pass UI
	 * work back to the main thread through it.
	 */
	private Handler handler;

	/**
	 * Taken from the launching Intent's "id" and "name" extras. If "id" is absent, cartoonId is
	 * null, equals in doTask never matches, and the list stays empty.
	 */
	private String cartoonId;
	private String cartoonName;

	/**
	 * Holds only this cartoon's tasks. doTask fills it on a worker thread; the item click, bulk
	 * buttons and delete loop read it afterwards.
	 */
	private List<DownloadTaskInfo> taskInfos;
	private DownloadManageOneListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manage_one);
		// On re-creation from saved state, the SDK configuration is set again from Config before
		// the ad view reads ConfigVersion.getVersion() below.
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr,
					R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION,
					Config.ENC_KEY);
		}
		// Ad banner placed into the adcontain view. The nested argument arrays go straight to the
		// SDK and are not read anywhere else in this class.
		ADView adView = new ADView(this, 0, R.id.adcontain, 5, Urls
				.getAdvertisingURL(new String[] { "1" }),
				ConfigVersion.getVersion(), -1, new Object[][] { { 0 },
						new Object[] {}, new Object[] {}, new Object[] {},
						new Object[] {}, new Object[] {},
						new Object[] { "YOUR_APP_ID", "YOUR_APP_SECRET" },
						new Object[] {}, new Object[] {}, new Object[] {},
						new Object[] {}, new Object[] { "56OJyMmIuMDGu6kjU+" } });
		adView.checkIsAdShown();
		// The extras are read before loadPage starts, because doTask filters on cartoonId.
		cartoonId = getIntent().getStringExtra("id");
		cartoonName = getIntent().getStringExtra("name");
		taskInfos = new ArrayList<DownloadTaskInfo>();
		// Created on the main thread, so every case may touch views. showDialog and dismissDialog
		// are wrapped because dismissing a dialog that was never shown throws; such errors are
		// only printed.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLER_INITPAGE:
					initPage();
					break;
				case HANDLER_SHOW_WAITING_DIALOG:
					try {
						showDialog(DIALOG_ID_WAITING);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_DISMISS_WAITING_DIALOG:
					try {
						dismissDialog(DIALOG_ID_WAITING);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Codes 201 and 203 enable the all-start and all-pause buttons, and 202 and 204
				// disable them, each with a matching background. This class never sends these
				// codes; the handler is passed to the list adapter instead.
				case 201:// 有效
					findViewById(R.id.btn_download_manage_one_allstart)
							.setClickable(true);
					findViewById(R.id.btn_download_manage_one_allstart)
							.setBackgroundResource(R.drawable.btnbg_start_select);
					break;
				case 202:// 失效
					findViewById(R.id.btn_download_manage_one_allstart)
							.setClickable(false);
					findViewById(R.id.btn_download_manage_one_allstart)
							.setBackgroundResource(R.drawable.btnbg_start_f);
					break;
				case 203:// 有效
					findViewById(R.id.btn_download_manage_one_allpause)
							.setClickable(true);
					findViewById(R.id.btn_download_manage_one_allpause)
							.setBackgroundResource(R.drawable.btnbg_pause_select);
					break;
				case 204:// 失效
					findViewById(R.id.btn_download_manage_one_allpause)
							.setClickable(false);
					findViewById(R.id.btn_download_manage_one_allpause)
							.setBackgroundResource(R.drawable.btnbg_pause_f);
					break;
				}

			}

		};
		loadPage();
	}

	/**
	 * 加载页面
	 * 
	 */
	private void loadPage() {
		// Queued before the worker thread starts, so the dialog appears before HANDLER_INITPAGE is
		// handled and before initPage later queues the dismissal.
		handler.sendEmptyMessage(HANDLER_SHOW_WAITING_DIALOG);
		new Thread() {
			@Override
			public void run() {
				// doTask must finish before HANDLER_INITPAGE is sent, because initPage hands
				// taskInfos to the adapter.
				doTask();
				handler.sendEmptyMessage(HANDLER_INITPAGE);
			}
		}.start();
	}

	/**
	 * 获取任务数据
	 * 
	 */
	private void doTask() {
		// Keeps only tasks whose payload carries this cartoonId, and the cast expects every
		// payload to be a LocalChapterInfo. For example, with tasks for cartoons A, B, A and
		// cartoonId A, taskInfos gets the first and third tasks in their original order.
		List<DownloadTaskInfo> downloadTaskInfos = DownloadUtil
				.getDownloadInfos(this);

		for (int i = 0; i < downloadTaskInfos.size(); i++) {
			if (((LocalChapterInfo) downloadTaskInfos.get(i).getTaskInfo())
					.getCartoonId().equals(cartoonId)) {
				taskInfos.add(downloadTaskInfos.get(i));
			}
		}
	}

	/**
	 * 初始化页面
	 * 
	 */
	private void initPage() {
		setOfferWall();
		TextView textView = (TextView) findViewById(R.id.txt_download_manage_one_name);
		textView.setText(cartoonName);

		ImageView image_tip = (ImageView) findViewById(R.id.image_download_manage_one_tip);
		// The empty-list tip is shown only when the filter found no tasks.
		if (taskInfos != null && taskInfos.size() == 0) {
			image_tip.setVisibility(View.VISIBLE);
		} else {
			image_tip.setVisibility(View.GONE);
		}

		ListView listView = (ListView) findViewById(R.id.listView_download_manage_one);
		// The adapter receives the handler so it can send codes 201 to 204. setAllStartAndPause
		// runs here for the initial state and again after each bulk action.
		listAdapter = new DownloadManageOneListAdapter(this, taskInfos, handler);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		listAdapter.setAllStartAndPause();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only a task in status 4 opens the reader, and taps on other rows do nothing. The
				// size check guards against a position beyond the list.
				if (taskInfos != null
						&& taskInfos.size() > position
						&& taskInfos.get(position).getStatus() == 4) {
					Intent intent = new Intent(DownloadManageOne.this,
							CartoonContentBag.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", ((LocalChapterInfo) taskInfos.get(position)
							.getTaskInfo()).getCartoonId());
					intent.putExtra("chapterId",
							((LocalChapterInfo) taskInfos.get(position).getTaskInfo())
									.getChapterId());

					// Looks up a saved bookmark for the cartoon. If the first row's type is "2",
					// its page index and cut index are added to the Intent. Otherwise only id and
					// chapterId are sent.
					MarkDBHelp dbHelp = new MarkDBHelp(DownloadManageOne.this);
					dbHelp.openDB();
					Cursor cursor = dbHelp.query("t_cartoonmark", null,
							"cartoon_id=?",
							new String[] { ((LocalChapterInfo) taskInfos.get(position)
									.getTaskInfo()).getCartoonId() });
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						if ("2".equals(cursor.getString(cursor
								.getColumnIndex("type")))) {
							intent.putExtra("type", "2");
							intent.putExtra("pageIndex", cursor
									.getString(cursor
											.getColumnIndex("image_index")));
							intent.putExtra("cutIndex", cursor
									.getString(cursor
											.getColumnIndex("image_cut_index")));
						}
					}
					// The cursor and database are closed before startActivity, so nothing stays
					// open while the reader runs.
					if (cursor != null) {
						cursor.close();
					}
					dbHelp.closeDB();
					startActivity(intent);
				}
			}

		});
		findViewById(R.id.btn_download_manage_one_topback).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});

		// Resumes every task in status 3 or 5 and leaves other statuses alone. All-pause sets
		// status 3, so paused tasks become resumable here.
		findViewById(R.id.btn_download_manage_one_allstart)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < taskInfos.size(); i++) {
							if (taskInfos.get(i).getStatus() == 3
									|| taskInfos.get(i).getStatus() == 5) {
								DownloadUtil
										.continueTask(DownloadManageOne.this,
												taskInfos.get(i));
							}
						}
						listAdapter.notifyDataSetChanged();
						listAdapter.setAllStartAndPause();
					}

				});

		findViewById(R.id.btn_download_manage_one_allpause)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Moves tasks in status 0 or 2 to status 3, one of the values all-start
						// resumes from.
						for (int i = 0; i < taskInfos.size(); i++) {
							if (taskInfos.get(i).getStatus() == 0
									|| taskInfos.get(i).getStatus() == 2) {
								DownloadUtil.setStatus(DownloadManageOne.this,
										taskInfos.get(i),
										3);
							}
						}
						listAdapter.notifyDataSetChanged();
						listAdapter.setAllStartAndPause();
					}

				});
		// Queued last, so the waiting dialog stays up until the list and listeners are in place.
		handler.sendEmptyMessage(HANDLER_DISMISS_WAITING_DIALOG);
	}

	/**
	 * For DIALOG_ID_WAITING this builds a title-less dialog with a transparent background
	 * (ColorDrawable(0)) that shows the loading layout. Every other id goes to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ID_WAITING:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.layout_loading);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * If the menu panel is visible, Back only hides it and consumes the key, because flag stays
	 * true. Only when the panel is already hidden does the default Back handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (findViewById(R.id.relative_download_manage_menu)
					.getVisibility() == View.VISIBLE) {
				findViewById(R.id.relative_download_manage_menu)
						.setVisibility(View.GONE);
				break;
			}
			// menu already hidden: let the system handle back
			flag = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_MENU:
			// The Menu key toggles the panel. Hiding slides it down by its own height; showing
			// slides it in from one height above. The touch and delete listeners are set again on
			// each show, replacing the earlier ones.
			final RelativeLayout layout_menu = (RelativeLayout) findViewById(R.id.relative_download_manage_menu);
			if (layout_menu.getVisibility() == View.VISIBLE) {
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, 0, layout_menu.getHeight());
				layout_menu.startAnimation(translateAnimation);
				layout_menu.setVisibility(View.GONE);
			} else {
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, -layout_menu.getHeight(), 0);
				layout_menu.startAnimation(translateAnimation);
				layout_menu.setVisibility(View.VISIBLE);
				layout_menu.setOnTouchListener(this);
				findViewById(R.id.btn_download_manage_menu)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Asks for confirmation before removing every task; the cancel
								// button does nothing.
								new AlertDialog.Builder(DownloadManageOne.this)
										.setTitle("要全部删除？")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// On a worker thread, tasks in status 0 or 2 are
														// first set to 3, as all-pause does. Only then is
														// each task removed from the downloader and from the
														// app database.
														handler.sendEmptyMessage(HANDLER_SHOW_WAITING_DIALOG);
														new Thread() {
															@Override
															public void run() {
																for (int i = 0; i < taskInfos
																		.size(); i++) {
																	if (taskInfos
																			.get(i)
																			.getStatus() == 0
																			|| taskInfos
																					.get(i)
																					.getStatus() == 2) {
																		DownloadUtil
																				.setStatus(
																						DownloadManageOne.this,
																						taskInfos
																								.get(i),
																						3);
																	}
																}
																for (int i = 0; i < taskInfos
																		.size(); i++) {
																	DownloadUtil
																			.deleteTask(
																					DownloadManageOne.this,
																					taskInfos
																							.get(i));
																	DBService db = new DBService(
																			DownloadManageOne.this);
																	db.delete(taskInfos
																			.get(i));
																}
																// The list, adapter and menu updates are posted to the main
																// thread because this loop runs on a worker thread.
																handler.post(new Runnable() {

																	@Override
																	public void run() {
																		taskInfos
																				.clear();
																		listAdapter
																				.notifyDataSetChanged();
																		listAdapter
																				.setAllStartAndPause();
																		layout_menu
																				.setVisibility(View.GONE);
																	}

																});
																// Queued after the posted Runnable on the same
																// handler, so the list is cleared before the dialog
																// is dismissed.
																handler.sendEmptyMessage(HANDLER_DISMISS_WAITING_DIALOG);
															}
														}.start();
													}

												})
										.setNegativeButton("取消", null).show();
							}

						});
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Any touch on the menu panel hides it and is consumed. Touches on other views return false,
	 * though the listener is only attached to that panel.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean flag = false;
		switch (v.getId()) {
		case R.id.relative_download_manage_menu:
			if (findViewById(R.id.relative_download_manage_menu)
					.getVisibility() == View.VISIBLE) {
				findViewById(R.id.relative_download_manage_menu)
						.setVisibility(View.GONE);
			}
			flag = true;
			break;
		}
		return flag;
	}

	/**
	 * Does nothing unless the "offwall" flag in the "set" preferences is true. A worker thread
	 * clears the container on the main thread, then fetches the offers. Each non-null offer is
	 * posted to the main thread as a new row. Each row's icon loads on its own thread and is set
	 * later, so a row can appear before its image.
	 */
	private void setOfferWall() {
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.offwall_contain);
		if (this.getSharedPreferences("set", Activity.MODE_PRIVATE).getBoolean(
				"offwall", false)) {
			new Thread() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							linearLayout.removeAllViews();
						}
					});
					OfferWallApp app = new OfferWallApp();
					final OfferWallInfo[] offerWallInfos = (OfferWallInfo[]) app
							.getInfos(new String[] {}, DownloadManageOne.this);
					if (offerWallInfos != null && offerWallInfos.length > 0) {
						// Null entries are skipped, so the number of rows can be smaller than the
						// array length.
						for (int i = 0; i < offerWallInfos.length; i++) {
							if (offerWallInfos[i] != null) {
								final int index = i;
								handler.post(new Runnable() {
									public void run() {
										if (offerWallInfos != null
												&& offerWallInfos.length > 0) {
											// The row layout is expected to have the icon
											// ImageView as child 0 and the title TextView as child
											// 1.
											final LinearLayout layout = (LinearLayout) LayoutInflater
													.from(DownloadManageOne.this)
													.inflate(
															R.layout.offwall_row,
															null);
											// The bitmap is fetched off the main thread and then
											// posted back, because setImageBitmap must run on the
											// main thread.
											new Thread() {
												@Override
												public void run() {
													final Bitmap bitmap = DownloadImg
															.getImgFromWeb(offerWallInfos[index]
																	.getImg());
													handler.post(new Runnable() {

														@Override
														public void run() {
															((ImageView) layout
																	.getChildAt(0))
																	.setImageBitmap(bitmap);
														}
													});

												}
											}.start();
											((TextView) layout.getChildAt(1))
													.setText(offerWallInfos[index]
															.getTitle());
											LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
											lp.bottomMargin = 5;
											lp.leftMargin = 5;
											lp.rightMargin = 5;
											lp.topMargin = 5;
											linearLayout.addView(layout, lp);
											// If the package is installed and has a launcher
											// activity, an offered versionCode above the installed
											// one opens the offer url (when it starts with http)
											// and returns; otherwise the app's launcher activity
											// starts in a new task. If the package is not
											// installed, the http url opens in a viewer. For
											// example, installed 3 and offered 5 opens the url,
											// while offered 3 launches the app.
											layout.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													try {
														PackageInfo pi = null;
														try {
															pi = getPackageManager()
																	.getPackageInfo(
																			offerWallInfos[index]
																					.getPackageName(),
																			0);
														} catch (PackageManager.NameNotFoundException e) {
															e.printStackTrace();
														}
														// 如果软件已经安装
														if (pi != null) {
															System.out
																	.println("软件已经安装");
															Intent resolveIntent = new Intent(
																	Intent.ACTION_MAIN,
																	null);
															resolveIntent
																	.addCategory(Intent.CATEGORY_LAUNCHER);
															resolveIntent
																	.setPackage(pi.packageName);
															List<ResolveInfo> apps = getPackageManager()
																	.queryIntentActivities(
																			resolveIntent,
																			0);
															ResolveInfo ri = apps
																	.iterator()
																	.next();
															if (ri != null) {
																try {
																	// A versionCode that is not a number throws here.
																	// The error is caught, and the installed app is
																	// launched instead.
																	int versionCode = Integer
																			.valueOf(offerWallInfos[index]
																					.getVersionCode());
																	if (versionCode > pi.versionCode) {
																		System.out
																				.println("软件有更新");
																		if (offerWallInfos[index]
																				.getUrl()
																				.startsWith(
																						"http")) {
																			Intent web = new Intent(
																					Intent.ACTION_VIEW,
																					Uri.parse(offerWallInfos[index]
																							.getUrl()));
																			startActivity(web);
																		}
																		return;
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																}
																String packageName = ri.activityInfo.packageName;
																String className = ri.activityInfo.name;
																Intent intent = new Intent(
																		Intent.ACTION_MAIN);
																ComponentName cn = new ComponentName(
																		packageName,
																		className);
																intent.setComponent(cn);
																intent.addCategory(Intent.CATEGORY_LAUNCHER);
																intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																startActivity(intent);
															} else {
																System.out
																		.println("软件没有安装");
																if (offerWallInfos[index]
																		.getUrl()
																		.startsWith(
																				"http")) {
																	Intent web = new Intent(
																			Intent.ACTION_VIEW,
																			Uri.parse(offerWallInfos[index]
																					.getUrl()));
																	startActivity(web);
																}
															}
														} else {
															if (offerWallInfos[index]
																	.getUrl()
																	.startsWith(
																			"http")) {
																Intent web = new Intent(
																		Intent.ACTION_VIEW,
																		Uri.parse(offerWallInfos[index]
																				.getUrl()));
																startActivity(web);
															}
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										}
									}
								});
							}
						}
					}
				}
			}.start();
		}
	}

}
