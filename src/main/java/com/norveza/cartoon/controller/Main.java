/*
 * Hosts the app's five bottom tabs and loads the chosen page's window into the Container layout
 * through the local activity manager. Search and the cover page are started as separate activities
 * instead. onCreate configures the SDK, reads the standby servers, builds the views, starts an
 * update check and resumes pending downloads. The static mainHandler is created in init and shared
 * with other code, which sends it numeric codes to show or dismiss a dialog, switch tabs, check
 * for updates or open a cover. The menu key toggles a slide-in grid menu with feedback, share,
 * settings, refresh and similar items.
 */
package com.norveza.cartoon.controller;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norveza.cartoon.adapter.MenuGridViewAdapter;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.http.Urls;
import com.norveza.cartoon.service.CheckoutUpdataService;
import com.sq.sdk.download.DownloadUtil;
import com.sq.sdk.offerwallswitch.OfferSwitch;
import com.sq.sdk.update.UpdateUtil;
import com.sq.sdk.version.ConfigVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Main extends ActivityGroup implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Created in init on the main thread, so it stays null until the first Main has been created
	 * and its messages and posts run on the main thread; the feedback thread below relies on this
	 * to show toasts.
	 */
	public static Handler mainHandler = null;
	public LinearLayout container;
	/**
	 * img1 to img5 are the bottom tabs in the order of switchActivity keys 0 to 4.
	 */
	private ImageView img1, img2, img3, img4, img5, img_search;
	/**
	 * Unselected icons, indexed by tab key 0 to 4; topbar_image_sed_array holds the selected icon
	 * at the same index.
	 */
	private int[] topbar_image_array = new int[] { R.drawable.tabbg_main,
			R.drawable.tabbg_rank, R.drawable.tabbg_category,
			R.drawable.tabbg_mark, R.drawable.tabbg_bag };
	private int[] topbar_image_sed_array = new int[] {
			R.drawable.tabbg_main_selected, R.drawable.tabbg_rank_selected,
			R.drawable.tabbg_category_selected, R.drawable.tabbg_mark_selected,
			R.drawable.tabbg_bag_seled };
	/**
	 * Key (0 to 4) of the page last loaded into the container; keys 5 and 6 leave it unchanged.
	 * The menu key and the menu's refresh item read it.
	 */
	private int currendId;// 当前位于的tab

	private UpdateUtil updateUtil;// 自升级工具

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 设置sdk的配置信息 */
		ConfigVersion
				.setTelInfos(this, R.string.placeid, R.string.fr,
						R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID,
						Config.MIN_SDK_VERSION, Config.ENC_KEY);
		/* 读取保存的备用服务器地址：自升级、积分墙等不经 XMLHelper 的请求也用它 */
		SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
		// Both stay null if nothing was saved under these keys.
		Config.STANDBY_SERVER = config.getString("standby_server", null);
		Config.STANDBY_SERVER1 = config.getString("standby_server1", null);

		setContentView(R.layout.main);
		// Has to follow setContentView, since init looks up views in the main layout.
		init();

		/* 执行自升级，检测 APK升级信息 */
		updateUtil = new UpdateUtil(this, Urls.getAppUpdateUrl(),
				Config.VERSION_INFO, ConfigVersion.getVersion());
		if (updateUtil != null) {
			updateUtil.checkUpdate();// 根据url检测升级信息
		}
		// Runs after init, so the bottom bar and the first page are already in place when any
		// resume toast appears.
		chekDownLoadTask();
	}

	private void init() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Scales a 75 px tall bar designed for a 480 px wide screen; a 720 px screen gives
		// 720*75/480 = 112.5, truncated to 112.
		int imgHeight = (int) (width * 75 / 480f);
		findViewById(R.id.linear_main_nav).setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imgHeight));

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		img4.setOnClickListener(this);
		img5.setOnClickListener(this);

		img_search = (ImageView) findViewById(R.id.search);
		img_search.setOnClickListener(this);

		try {
			// 网络类型
			ConnectivityManager cManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo netWorkInfo = cManager
					.getActiveNetworkInfo();
			// Without an active, available network NET_TYPE is set to null.
			if (netWorkInfo != null && netWorkInfo.isAvailable()) {

				// cmwap,cmnet,3gwap,3gnet,#777
				if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
						&& netWorkInfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
					Config.NET_TYPE = "cmwap";
				} else if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
						&& netWorkInfo.getExtraInfo().equalsIgnoreCase("cmnet")) {
					Config.NET_TYPE = "cmnet";
				} else if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
						&& netWorkInfo.getExtraInfo().equalsIgnoreCase("3gwap")) {
					Config.NET_TYPE = "3gwap";
				} else if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
						&& netWorkInfo.getExtraInfo().equalsIgnoreCase("3gnet")) {
					Config.NET_TYPE = "3gnet";
				} else if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
						&& netWorkInfo.getExtraInfo().equalsIgnoreCase("#777")) {
					Config.NET_TYPE = "#777";
				} else if (netWorkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
					Config.NET_TYPE = "wifi";
				} else if (netWorkInfo.getExtraInfo() != null) {
					Config.NET_TYPE = netWorkInfo.getExtraInfo();
				} else {
					Config.NET_TYPE = "other";
				}
			} else {
				Config.NET_TYPE = null;
			}

		} catch (Exception e) {
			// A mobile network whose getExtraInfo() returns null throws inside the chain above and
			// ends up here as "other".
			Config.NET_TYPE = "other";
			e.printStackTrace();
		}

		container = (LinearLayout) findViewById(R.id.Container);
		mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Codes: 1/2 show or dismiss dialog 0, 3 home tab, 4 bookmark tab, 5 update check,
				// 6 followed-comic update alert, 7 cover page, 8 offwall key.
				switch (msg.what) {
				case 1:
					try {
						// A failure from showing or dismissing the dialog is only printed, so a
						// stray code 2 with no dialog shown does not crash.
						showDialog(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						dismissDialog(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					switchActivity(0, null, null, true);
					break;
				case 4:
					switchActivity(3, null, null, true);
					break;
				case 5:
					// Recreates the updater only if it is missing, then checks again.
					if (updateUtil == null) {
						updateUtil = new UpdateUtil(Main.this,
								Urls.getAppUpdateUrl(), Config.VERSION_INFO,
								ConfigVersion.getVersion());
					}
					updateUtil.checkUpdate();
					break;
				case 6:
					// getInt gives 0 when "number" is absent, so a message without it shows no
					// alert.
					int number = msg.getData().getInt("number");
					if (number > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Main.this);
						builder.setTitle("更新提示");
						builder.setMessage("您关注的漫画更新啦,去看吧!");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Routes through code 4, which opens the bookmark tab with
										// the bar reset.
										mainHandler.sendEmptyMessage(4);
									}
								});
						builder.setNegativeButton("取消", null);
						builder.show();
					}
					break;
				case 7:
					// Opens the cover page for the "id" and "name" in the message data without
					// touching the bottom bar.
					switchActivity(6, msg.getData().getString("id"), msg
							.getData().getString("name"), false);
					break;
				case 8:
					// Key 7 has no page here, so switchActivity returns and the shown page stays.
					switchActivity(7, null, null, false);
					break;
				}
			}
		};
		// 获取是否开启积分墙
		new Thread() {
			@Override
			public void run() {
				// The switch check runs off the main thread; the listener only ever stores true,
				// so nothing here turns "offwall" back off.
				OfferSwitch os = new OfferSwitch();
				os.setListener(new OfferSwitch.Listener() {
					@Override
					public void onCallback() {
						SharedPreferences sp = getSharedPreferences("set", MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("offwall", true);
						ed.commit();
					}
				});
				os.checkOWSwitch(Main.this, Urls.getStatus(), Config.VERSION_INFO);
			}
		}.start();

		// A saved "path" overrides the default bag folder on external storage.
		SharedPreferences sp = getSharedPreferences("downloadpath", MODE_PRIVATE);
		Config.BOOKBAG_PATH = sp.getString("path", Environment
				.getExternalStorageDirectory()
				+ "/norveza/cartoon/cartoonbag");
		System.out.println("新书包路径：" + Config.BOOKBAG_PATH);

		// 启动更新检测服务
		Intent intent = new Intent(this, CheckoutUpdataService.class);
		startService(intent);

		// An "id" extra wins over "tab"; with neither key in the extras, or with no extras at all,
		// the home tab is shown.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("id") != null
					&& !"".equals(extras.getString("id"))) {
				// The cover opens as its own activity, so nothing is loaded into the container on
				// this path.
				switchActivity(6, extras.getString("id"), extras
						.getString("name"), false);
			} else if (extras.getString("tab") != null
					&& !"".equals(extras.getString("tab"))) {
				if ("mark".equals(extras.getString("tab")))// 用于从书签进入
					switchActivity(3, null, null, true);

			} else {
				switchActivity(0, null, null, true);
			}
		} else {
			switchActivity(0, null, null, true);

		}
	}

	/**
	 * 配置activity
	 * 
	 * @param key 页面序号
	 * @param paramID 漫画id
	 * @param paramName 漫画名称
	 * @param isClearBottomBar 是否清除底部tab选中状态
	 */
	public void switchActivity(int key, String paramID, String paramName,
			boolean isClearBottomBar) {
		// 清除底部tab上一次点击的痕迹
		if (isClearBottomBar) {
			// Resets all five tabs to the unselected icon before the chosen case highlights one.
			img1.setImageResource(topbar_image_array[0]);
			img2.setImageResource(topbar_image_array[1]);
			img3.setImageResource(topbar_image_array[2]);
			img4.setImageResource(topbar_image_array[3]);
			img5.setImageResource(topbar_image_array[4]);

			// The search button is shown again whenever the bar is reset.
			findViewById(R.id.search).setVisibility(View.VISIBLE);
		}

		// subActivityLable is indexed by key and gives each embedded page its own id in the local
		// activity manager.
		Intent intent = null;
		/* activity集合 */
		String[] subActivityLable = new String[] { "home", "rank", "category",
				"mark", "more", "search", "cover", "offwall" };

		switch (key) {
		case 0:// 首页
			currendId = key;
			container.removeAllViews();
			img1.setImageResource(topbar_image_sed_array[0]);
			intent = new Intent(Main.this, CartoonMain.class);
			break;
		case 1:// 排行
			currendId = key;
			container.removeAllViews();
			img2.setImageResource(topbar_image_sed_array[1]);
			intent = new Intent(Main.this, CartoonRank.class);
			break;
		case 2:// 分类
			currendId = key;
			container.removeAllViews();
			img3.setImageResource(topbar_image_sed_array[2]);
			intent = new Intent(Main.this, CartoonCate.class);
			// Tells an already-created category page to act on code 0 when its tab is chosen
			// again.
			if (CartoonCate.tabhandler_category != null)
				Message.obtain(CartoonCate.tabhandler_category, 0)
						.sendToTarget();
			break;
		case 3:// 书签
			currendId = key;
			container.removeAllViews();
			img4.setImageResource(topbar_image_sed_array[3]);
			intent = new Intent(Main.this, CartoonMark.class);
			break;
		case 4:// 更多
			currendId = key;
			container.removeAllViews();
			img5.setImageResource(topbar_image_sed_array[4]);
			intent = new Intent(Main.this, CartoonMore.class);
			break;
		case 5:// 搜索
			// Keys 5 and 6 start standalone activities and return before the container is touched,
			// so currendId keeps the last tab.
			intent = new Intent(Main.this, CartoonSearch.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		case 6:// 封面
			intent = new Intent(Main.this, CartoonIndex.class);
			intent.putExtra("id", paramID);
			intent.putExtra("name", paramName);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		default:
			return;
		}
		// Only keys 0 to 4 reach here; the old page was removed from the container in its case
		// before this window is added.
		Window subActivity = this.getLocalActivityManager().startActivity(
				subActivityLable[key], intent);

		container.addView(subActivity.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	}

	/* 底部导航事件 */
	@Override
	public void onClick(View v) {
		// Tabs map to keys 0 to 4 and reset the bar; search uses key 5 and leaves the tab icons
		// alone.
		switch (v.getId()) {
		case R.id.img1:
			switchActivity(0, null, null, true);
			break;
		case R.id.img2:
			switchActivity(1, null, null, true);
			break;
		case R.id.img3:
			switchActivity(2, null, null, true);
			break;
		case R.id.img4:
			switchActivity(3, null, null, true);
			break;
		case R.id.img5:
			switchActivity(4, null, null, true);
			break;
		case R.id.search:
			switchActivity(5, null, null, false);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the menu overlay hides it and consumes the event; touches on any other view are
		// left unhandled.
		boolean flag = false;
		switch (v.getId()) {
		case R.id.relative_main_menu:// menu菜单layout的touch事件
			if (findViewById(R.id.relative_main_menu).getVisibility() == View.VISIBLE) {
				findViewById(R.id.relative_main_menu).setVisibility(View.GONE);
			}
			flag = true;
			break;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for back and for the menu key on tabs 0 to 3, so those events are consumed.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open menu; only with the menu closed does it ask to exit, and
			// confirming kills the whole process.
			if (findViewById(R.id.relative_main_menu).getVisibility() == View.VISIBLE) {
				findViewById(R.id.relative_main_menu).setVisibility(View.GONE);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("\u9000\u51FA\u5929\u5929\u6F2B\u753B")
						.setPositiveButton(
								"\u786E\u5B9A",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 直接杀掉进程
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}

			break;
		case KeyEvent.KEYCODE_MENU:
			// The menu is only offered on tabs 0 to 3; otherwise control falls through to default
			// on purpose.
			if (currendId < 4) {
				openOrCloseMenu();
				break;
			}
			// 其余页面交由系统处理
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}

	/**
	 * 检测是否有未完成的下载任务
	 */
	private void chekDownLoadTask() {
		// 网络类型
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Pending downloads resume only on wifi; on other networks or none they are left as they
		// are.
		android.net.NetworkInfo netWorkInfo = cManager.getActiveNetworkInfo();

		// 如果当前网络是wifi
		if (netWorkInfo != null
				&& netWorkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
			if (DownloadUtil.getDownloadInfos(this) != null
					&& DownloadUtil.getDownloadInfos(this).size() > 0) {
				Toast.makeText(this, "检测到wifi，已继续未完成的下载任务",
						Toast.LENGTH_LONG).show();
				DownloadUtil.allStart(this);
			}
		}
	}

	/**
	 * 打开或关闭menu菜单
	 */
	private void openOrCloseMenu() {
		RelativeLayout layout_menu = (RelativeLayout) findViewById(R.id.relative_main_menu);
		if (layout_menu.getVisibility() == View.VISIBLE) {
			// Hiding slides the menu down by its own height; showing slides it in from one height
			// above.
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, layout_menu
					.getHeight());
			layout_menu.startAnimation(ta);
			layout_menu.setVisibility(View.GONE);

		} else {
			TranslateAnimation ta = new TranslateAnimation(0, 0, -layout_menu
					.getHeight(), 0);
			layout_menu.startAnimation(ta);
			layout_menu.setVisibility(View.VISIBLE);
			layout_menu.setOnTouchListener(Main.this);

			// A new adapter and click listener are set every time the menu opens; grid positions 0
			// to 7 match the icons in order.
			GridView gv = (GridView) findViewById(R.id.grid_main_menu);
			MenuGridViewAdapter mgvAdapter = new MenuGridViewAdapter(
					Main.this,
					new int[] { R.drawable.icon_main_menu1_select,
							R.drawable.icon_main_menu2_select,
							R.drawable.icon_main_menu3_select,
							R.drawable.icon_main_menu4_select,
							R.drawable.icon_main_menu5_select,
							R.drawable.icon_main_menu6_select,
							R.drawable.icon_main_menu7_select,
							R.drawable.icon_main_menu8_select });
			gv.setAdapter(mgvAdapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:// 意见反馈
							// 反馈界面
						LinearLayout layout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.feel_back, null);
						final EditText et1 = (EditText) layout
								.findViewById(R.id.feedback_et1);
						final EditText et2 = (EditText) layout
								.findViewById(R.id.feedback_et2);
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								Main.this);
						dialog.setTitle("意见反馈");
						dialog.setView(layout);
						dialog.setPositiveButton("提交",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Field texts are read on the main thread before the
										// network thread starts.
										final String[] params = new String[] {
												et1.getText().toString(),
												et2.getText().toString() };
										new Thread() {
											@Override
											public void run() {
												try {
													URL url = new URL(Urls
															.getCartoonComentSubmitUrl(params));
													URLConnection conn = url
															.openConnection();
													conn.connect();
													BufferedReader br = new BufferedReader(
															new InputStreamReader(
																	conn
																			.getInputStream()));
													// Only the first response line counts: "1" means
													// success, "0" means rejected, anything else
													// (including null) shows the network error toast.
													String feelback = br
															.readLine();
													br.close();
													if (feelback != null
															&& "1"
																	.equals(feelback)) {
														mainHandler
																.post(new Runnable() {
																	@Override
																	public void run() {
																		Toast
																				.makeText(
																						Main.this,
																						"提交成功",
																						Toast.LENGTH_SHORT)
																				.show();
																	}
																});
													} else if (feelback != null
															&& "0"
																	.equals(feelback)) {
														mainHandler
																.post(new Runnable() {
																	@Override
																	public void run() {
																		Toast
																				.makeText(
																						Main.this,
																						"提交失败，请重试",
																						Toast.LENGTH_SHORT)
																				.show();
																	}
																});
													} else {
														mainHandler
																.post(new Runnable() {
																	@Override
																	public void run() {
																		Toast
																				.makeText(
																						Main.this,
																						"提交信息失败，请检查网络连接状态",
																						Toast.LENGTH_SHORT)
																				.show();
																	}
																});
													}

												} catch (MalformedURLException e) {
													// A malformed URL is only printed, with no toast for
													// the user.
													e.printStackTrace();
												} catch (IOException e) {
													mainHandler
															.post(new Runnable() {
																@Override
																public void run() {
																	Toast
																			.makeText(
																					Main.this,
																					"提交信息失败，请检查网络连接状态",
																					Toast.LENGTH_SHORT)
																			.show();
																}
															});
													e.printStackTrace();
												}

											}
										}.start();
									}

								});
						dialog.setNegativeButton("返回", null);
						dialog.show();
						break;
					case 1:// 分享
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent
								.putExtra(
										Intent.EXTRA_TEXT,
										"我发现一个叫《天天漫画》的软件，感觉不错。推荐你看看。下载地址：http://app.example/manhua/");
						intent.setType("text/plain");
						startActivity(Intent.createChooser(intent, "分享天天漫画给好友"));
						break;
					case 2:// 设置
						startActivity(new Intent(Main.this, CartoonSet.class));
						break;
					case 3:// 刷新
						// Each tab's page handler gets code 1, except the bookmark page, which
						// gets 0; the more tab (key 4) has nothing to refresh.
						if (currendId == 0) {
							if (CartoonMain.tabhandler_main != null)
								CartoonMain.tabhandler_main.sendEmptyMessage(1);
						} else if (currendId == 1) {
							if (CartoonRank.tabhandler_rank != null)
								CartoonRank.tabhandler_rank.sendEmptyMessage(1);
						} else if (currendId == 2) {
							if (CartoonCate.tabhandler_category != null)
								CartoonCate.tabhandler_category
										.sendEmptyMessage(1);
						} else if (currendId == 3) {
							if (CartoonMark.tabhandler_mark != null)
								CartoonMark.tabhandler_mark.sendEmptyMessage(0);
						}
						break;
					case 4:// 检查版本更新
						// Same lazy creation as handler code 5, then a fresh check.
						if (updateUtil == null) {
							updateUtil = new UpdateUtil(Main.this, Urls
									.getAppUpdateUrl(), Config.VERSION_INFO,
									ConfigVersion.getVersion());
						}
						updateUtil.checkUpdate();
						break;
					case 5:// 帮助
						startActivity(new Intent(Main.this, Help.class));
						break;
					case 6:// 收藏
						startActivity(new Intent(Main.this,
								CartoonCollection.class));
						break;
					case 7:// 下载管理
						startActivity(new Intent(Main.this,
								DownloadManage.class));
						break;
					}
					// Runs after every item, so any choice closes the menu.
					findViewById(R.id.relative_main_menu).setVisibility(
							View.GONE);
				}
			});
		}
	}

}
