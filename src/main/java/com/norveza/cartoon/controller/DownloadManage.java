/*
 * Shows the download tasks grouped by cartoon in an expandable list, with a header giving the task
 * count against Config.BAG_LIMIT, all-start and all-pause buttons, an ad banner and an optional
 * row of recommended apps. onCreate builds a main-thread Handler and then calls loadPage, which
 * runs doTask before initPage because initPage reads the lists that doTask fills. The Handler is
 * passed to the list adapter, which drives the loading dialog, the two button states and the
 * header count through message codes. The offer-wall code fetches data on worker threads and makes
 * every view change through the same Handler.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.cartoon.controller.R;
import com.norveza.cartoon.adapter.DownloadManageListAdapter;
import com.norveza.cartoon.app.OfferWallApp;
import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.beans.OfferWallInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.DownloadImg;
import com.norveza.cartoon.db.MarkDBHelp;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.ad.ADView;
import com.sq.sdk.download.DownloadTaskInfo;
import com.sq.sdk.download.DownloadUtil;
import com.sq.sdk.version.ConfigVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadManage extends Activity {
	/**
	 * Cartoon ids in first-seen order, index-aligned with cartoonNames and expandableLists.
	 */
	private List<String> cartoonIds;
	private TextView txtView_tipCount;
	/**
	 * Total task count shown in the header; initPage sets it from taskInfos.size() and message 301
	 * lowers it.
	 */
	private int tipCount;
	/**
	 * Created on the main thread in onCreate, so every Runnable posted to it from the adapter or
	 * the offer-wall threads runs on the UI thread.
	 */
	private Handler handler;
	private TextView save_path;
	private List<DownloadTaskInfo> taskInfos;// 下载漫画信息实体
	private List<List<DownloadTaskInfo>> expandableLists;// 二级ListView上要显示的数据
	private List<String> cartoonNames;// 一级ListView上要显示的数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manage);
		// The telephone and version config is set here only when the activity is rebuilt from
		// saved state; on a fresh start this call is skipped.
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(this, R.string.placeid,
					R.string.fr, R.string.klink, Config.ROOT_PATH,
					Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}
		ADView ad = new ADView(this, 0, R.id.adcontain, 5, Urls.getAdvertisingURL( new String[] {"1"}),
				ConfigVersion.getVersion(), -1, new Object[][] { { 0 },
						{}, {}, {}, {},
						{},
						{ "YOUR_APP_ID", "YOUR_APP_KEY" },
						{}, {}, {}, {}, { "56OJyMmIuMDGu6kjU+" },
		});
		ad.checkIsAdShown();
		save_path = (TextView) findViewById(R.id.save_path);
		// Message codes: 100/101 show and hide dialog 0, 201-204 enable or disable the two batch
		// buttons, and 301 lowers the header count.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:// 显示短的加载框
					try {
						// Uses dialog id 0 from onCreateDialog; the catch means a call that fails,
						// for example once the window is gone, is only logged.
						showDialog(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 101:// 隐藏短的加载框
					try {
						dismissDialog(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 201:// 启用全部开始按钮
					findViewById(R.id.btn_download_manage_allstart)
							.setClickable(true);
					findViewById(R.id.btn_download_manage_allstart)
							.setBackgroundResource(R.drawable.btnbg_start_select);
					break;
				case 202:// 禁用全部开始按钮
					findViewById(R.id.btn_download_manage_allstart)
							.setClickable(false);
					findViewById(R.id.btn_download_manage_allstart)
							.setBackgroundResource(R.drawable.btnbg_start_f);
					break;
				case 203:// 启用全部停止按钮
					findViewById(R.id.btn_download_manage_allpause)
							.setClickable(true);
					findViewById(R.id.btn_download_manage_allpause)
							.setBackgroundResource(R.drawable.btnbg_pause_select);
					break;
				case 204:// 禁用全部停止按钮
					findViewById(R.id.btn_download_manage_allpause)
							.setClickable(false);
					findViewById(R.id.btn_download_manage_allpause)
							.setBackgroundResource(R.drawable.btnbg_pause_f);
					break;
				case 301:
					// "count" defaults to 1 when the sender omits it; for example tipCount 7 and
					// count 2 give the text "5/" followed by BAG_LIMIT.
					tipCount -= msg.getData().getInt("count", 1);
					txtView_tipCount.setText(tipCount + "/" + Config.BAG_LIMIT);
					break;
				default:
					break;
				}
			}
		};

		// Runs last so the handler field is already set when initPage passes it to the adapter.
		loadPage();
	}

	private void loadPage() {
		// 数据的加载
		doTask();
		// 界面的初始化
		initPage();
	}

	// 按漫画分组下载任务
	private void doTask() {
		// Tasks are grouped by cartoon id. Groups appear in the order each id is first seen, and
		// cartoonNames, cartoonIds and expandableLists share the same index for the same cartoon.
		taskInfos = DownloadUtil.getDownloadInfos(this);
		expandableLists = new ArrayList<List<DownloadTaskInfo>>();
		cartoonNames = new ArrayList<String>();
		cartoonIds = new ArrayList<String>();
		Set<String> set = new HashSet<String>();
		// A null result from DownloadUtil leaves all three lists empty, so the page shows the
		// no-bag header.
		if (taskInfos != null) {
			for (int i = 0; i < taskInfos.size(); i++) {
				// The set grows only when the id is new, so comparing its size before and after
				// add detects the first task of each cartoon; ids A, B, A create groups A and B.
				int size = set.size();
				set.add(((LocalChapterInfo) taskInfos.get(i).getTaskInfo())
						.getCartoonId());
				if (set.size() > size) {
					cartoonNames
							.add(((LocalChapterInfo) taskInfos.get(i).getTaskInfo())
									.getCartoonName());
					cartoonIds
					.add(((LocalChapterInfo) taskInfos.get(i).getTaskInfo())
							.getCartoonId());
					List<DownloadTaskInfo> infoList = new ArrayList<DownloadTaskInfo>();
					expandableLists.add(infoList);
				}
			}
			// Second pass: each task goes into the group whose id matches, keeping the original
			// task order inside each group; with ids A, B, A, group A gets tasks 0 and 2.
			for (int i = 0; i < taskInfos.size(); i++) {
				for (int j = 0; j < cartoonIds.size(); j++) {
					if (((LocalChapterInfo) taskInfos.get(i).getTaskInfo())
							.getCartoonId().equals(cartoonIds.get(j))) {
						expandableLists.get(j).add(taskInfos.get(i));
					}
				}
			}
		}
	}

	private void initPage() {
		// 设置推荐应用
		setOfferWall();
		// The save path comes from the "downloadpath" preferences, falling back to the external
		// storage root plus the app folder; the label drops its first four characters.
		SharedPreferences sp = this.getSharedPreferences("downloadpath",
				Context.MODE_PRIVATE);
		String path = sp.getString(
				"path",
				Environment.getExternalStorageDirectory()
						+ "/norveza/cartoon/cartoonbag");
		save_path.setText(path.substring(4));
		System.out.println("downloadManage：path" + path);
		LinearLayout mLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_download_manage_tip, null);
		txtView_tipCount = (TextView) mLayout
				.findViewById(R.id.txt_layout_download_manage_tip);
		// The header counts tasks, not cartoons: three chapters across two cartoons show "3/"
		// followed by BAG_LIMIT.
		if (expandableLists != null && expandableLists.size() > 0) {
			txtView_tipCount.setBackgroundResource(R.drawable.tip_havebag);
			tipCount = taskInfos.size();
			txtView_tipCount.setText(tipCount + "/" + Config.BAG_LIMIT);
		} else {
			txtView_tipCount.setBackgroundResource(R.drawable.tip_nobag);
			txtView_tipCount.setText("");
		}
		ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.bag_elv);
		// On older Android releases a header must be added before setAdapter is called, so this
		// order has to stay.
		expandableListView.addHeaderView(mLayout);

		final DownloadManageListAdapter cartoonBagListAdapter = new DownloadManageListAdapter(
				this, expandableLists, cartoonNames, handler);
		expandableListView.setAdapter(cartoonBagListAdapter);
		cartoonBagListAdapter.notifyDataSetChanged();
		// Called after each data change, here and in both button handlers, so the adapter can
		// refresh the batch button states.
		cartoonBagListAdapter.setAllStartAndPause();
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Only tasks with status 4 open the reader; clicks on other statuses are
						// still consumed by returning true, so nothing else reacts.
						if (expandableLists.get(groupPosition)
								.get(childPosition).getStatus() == 4) {
							Intent intent = new Intent(DownloadManage.this,
									CartoonContentBag.class);
							// CLEAR_TOP reuses an existing reader instance in the task instead of
							// stacking another one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							LocalChapterInfo localChapterInfo = (LocalChapterInfo) expandableLists
									.get(groupPosition).get(childPosition)
									.getTaskInfo();
							intent.putExtra("id",
									localChapterInfo.getCartoonId());
							intent.putExtra("chapterId",
									localChapterInfo.getChapterId());
							MarkDBHelp mh = new MarkDBHelp(DownloadManage.this);
							mh.openDB();
							// Looks up the bookmark for this cartoon; only when the first row's
							// type is "2" are the stored page and cut indices passed on as
							// strings.
							Cursor cursor = mh.query("t_cartoonmark", null,
									"cartoon_id=?",
									new String[] { localChapterInfo
											.getCartoonId() });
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
							// The cursor and database are closed before the reader starts, whether
							// or not a bookmark row was found.
							if (cursor != null) {
								cursor.close();
							}
							mh.closeDB();
							startActivity(intent);
						}
						return true;
					}

				});

		findViewById(R.id.btn_download_manage_allstart).setOnClickListener(
				new View.OnClickListener() {

					// The allStart result is only logged; the list and buttons are refreshed
					// whatever it returns.
					public void onClick(View v) {
						boolean isStart = DownloadUtil
								.allStart(DownloadManage.this);
						Log.d("download_manage", "all start:" + isStart);
						cartoonBagListAdapter.notifyDataSetChanged();
						cartoonBagListAdapter.setAllStartAndPause();
					}
				});
		findViewById(R.id.btn_download_manage_allpause).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						boolean isPause = DownloadUtil
								.allPause(DownloadManage.this);
						Log.d("download_manage", "all pause:" + isPause);
						cartoonBagListAdapter.notifyDataSetChanged();
						cartoonBagListAdapter.setAllStartAndPause();
					}
				});
	}

	/**
	 * Dialog 0 is the loading spinner that handler messages 100 and 101 show and hide.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载，请稍候...");
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Runs only when the "offwall" flag in the "set" preferences is true, which is false by
	 * default. A worker thread clears the container through the handler, fetches the app list off
	 * the main thread and posts one row build per non-null entry; each row then loads its icon on
	 * a separate thread.
	 */
	private void setOfferWall() {
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.offwall_contain);
		SharedPreferences sharedPreferences = DownloadManage.this
				.getSharedPreferences("set", Context.MODE_PRIVATE);
		boolean isChecked = sharedPreferences.getBoolean("offwall", false);
		if (isChecked) {
			new Thread() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							linearLayout.removeAllViews();
						}
					});
					OfferWallApp offerWallApp = new OfferWallApp();
					final OfferWallInfo[] infos = (OfferWallInfo[]) offerWallApp
							.getInfos(new String[0], DownloadManage.this);

					if (infos != null && infos.length > 0) {
						for (int i = 0; i < infos.length; i++) {
							if (infos[i] == null) {
								continue;
							}

							// Copied into a final local so the posted Runnables and click listener
							// can capture the entry's position.
							final int index = i;

							handler.post(new Runnable() {
								public void run() {
									if (infos != null && infos.length > 0) {
										// 加载数据
										final LinearLayout layout = (LinearLayout) LayoutInflater
												.from(DownloadManage.this)
												.inflate(
														R.layout.offwall_row,
														null);
										new Thread() {
											@Override
											public void run() {
												final Bitmap bitmap = DownloadImg
														.getImgFromWeb(infos[index]
																.getImg());
												handler.post(new Runnable() {
													public void run() {
														((ImageView) layout
																.getChildAt(0))
																.setImageBitmap(bitmap);
													}
												});
											}
										}.start();
										((TextView) layout.getChildAt(1))
												.setText(infos[index].getTitle());
										// Each row gets a 5-pixel margin on all four sides.
										LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										layoutParam.bottomMargin = 5;
										layoutParam.leftMargin = 5;
										layoutParam.rightMargin = 5;
										layoutParam.topMargin = 5;
										linearLayout.addView(layout, layoutParam);
										// If the package is installed, its launcher activity
										// starts unless the listed version is newer, in which case
										// an http URL is opened instead. If it is not installed,
										// the URL is opened only when it starts with "http";
										// otherwise the click does nothing.
										layout.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												try {
													PackageInfo pi = null;
													try {
														pi = getPackageManager()
																.getPackageInfo(
																		infos[index]
																				.getPackageName(),
																		0);
													} catch (PackageManager.NameNotFoundException e) {
														e.printStackTrace();
													}
													if (pi != null) {
														System.out.println("软件已经安装");

														Intent intent = new Intent(
																Intent.ACTION_MAIN,
																null);
														intent.addCategory(Intent.CATEGORY_LAUNCHER);
														intent.setPackage(pi.packageName);
														List<ResolveInfo> apps = getPackageManager()
																.queryIntentActivities(
																		intent,
																		0);
														ResolveInfo ri = apps
																.iterator()
																.next();
														if (ri != null) {
															// 版本号可能无法解析
															try {
																// With a listed version "12" and an installed
																// versionCode 10, the URL opens and the method
																// returns. A non-numeric value throws, the catch
																// logs it and the app is launched instead.
																int versionCode = Integer
																		.valueOf(infos[index]
																				.getVersionCode());
																if (versionCode > pi.versionCode) {
																	System.out
																			.println("软件有更新");
																	if (infos[index]
																			.getUrl()
																			.startsWith(
																					"http")) {
																		Intent intent1 = new Intent(
																				Intent.ACTION_VIEW,
																				Uri.parse(infos[index]
																						.getUrl()));
																		startActivity(intent1);
																	}
																	return;
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
															// Builds an explicit launcher intent from the
															// resolved activity so that exact component starts.
															String packageName = ri.activityInfo.packageName;
															String className = ri.activityInfo.name;
															Intent intent1 = new Intent(
																	Intent.ACTION_MAIN);
															ComponentName cn = new ComponentName(
																	packageName,
																	className);
															intent1.setComponent(cn);
															intent1.addCategory(Intent.CATEGORY_LAUNCHER);
															// NEW_TASK starts the other app in its own task
															// rather than on top of this activity.
															intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															startActivity(intent1);
														} else {
															System.out
																	.println("软件没有安装");
															if (infos[index]
																	.getUrl()
																	.startsWith(
																			"http")) {
																Intent intent1 = new Intent(
																		Intent.ACTION_VIEW,
																		Uri.parse(infos[index]
																				.getUrl()));
																startActivity(intent1);
															}
														}
													} else {
														if (infos[index]
																.getUrl()
																.startsWith(
																		"http")) {
															Intent intent1 = new Intent(
																	Intent.ACTION_VIEW,
																	Uri.parse(infos[index]
																			.getUrl()));
															startActivity(intent1);
														}
													}
												} catch (Exception e) {
													// Any failure while resolving or launching, such as
													// a missing URL or no matching activity, is only
													// logged, so the click has no effect.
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
			}.start();
		}
	}
}
