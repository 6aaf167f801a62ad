/*
 * Shows one locally stored comic chapter, one image at a time, either whole or cut into panels,
 * and handles paging, zoom, bookmarks and reading settings. params names the cartoon, the chapter,
 * the fixed "4" and the 1-based image. loadPage passes the activity to GetInfoThread, doTask loads
 * infos[0] through the bag app, and initPage turns its bytes into the shown bitmap or panel.
 * Touches, volume keys, buttons and the seek bar all go through goNextPage and goPrePage. Those
 * two share the position fields, cutIndex and cutInfo, and either scroll the image, step panels,
 * change params[3] and reload, or move to another chapter. Reading settings are kept in the
 * "content" preferences and gesture switches in "config".
 */
package com.norveza.cartoon.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveza.cartoon.app.CartoonContentGeneralApp;
import com.norveza.cartoon.app.CartoonContentGeneralBagApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonContentInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.MyLog;
import com.norveza.cartoon.common.Tip;
import com.norveza.cartoon.common.TouchView;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.norveza.cartoon.common.WorkSpace;
import com.norveza.cartoon.db.DBService;
import com.norveza.cartoon.db.MarkDAO;
import com.norveza.cartoon.db.MarkSQLiteOpenHelp;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.version.ConfigVersion;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 书包控制类
 */
public class CartoonContentBag extends ActivityBase implements
		android.view.View.OnClickListener {
	/** 每次贴图所用到的一些滑动坐标 */
	private int startX, startY;// 起始坐标
	/**
	 * Last raw finger position seen while dragging. Each move shifts the view by the change since
	 * this point and then stores the new one, so a drag moves the view in small steps.
	 */
	private int moveX, moveY;// 相对移动距离
	/**
	 * Bounds worked out for touchView before each layout call. ACTION_DOWN copies them from the
	 * view, and pinch zoom scales them about the finger midpoint.
	 */
	private int positionL, positionR, positionT, positionB;// 图片位置
	/**
	 * Image top and bottom at ACTION_DOWN. A fling turns the page only if the matching edge was
	 * already on screen when the finger went down, so a fling that scrolls a tall image does not
	 * also turn it.
	 */
	private int startTop, startBottom;// 图片在滑动之前的顶部和底部
	/**
	 * Set by the second of two taps less than 200 ms apart. Message 1 checks it when its delay
	 * ends and drops the pending tap, so a double tap zooms without paging.
	 */
	private boolean isDoubleClick = false;
	/**
	 * Set when a second finger goes down and cleared by the next ACTION_UP, which then skips tap
	 * and fling handling. Single-finger dragging is blocked while it is set.
	 */
	private boolean isMulitClick = false;
	/**
	 * True while a 500 ms scroll animation runs. onTouchEvent ignores touches until message 3
	 * clears it.
	 */
	private boolean isImageTranslate = false;
	private int endX, endY;// 结束坐标
	/**
	 * Times of the previous and the current tap release, compared against a 200 ms double-tap
	 * window.
	 */
	private long firstTouch, secondTouch;// 两次点击的时间
	/**
	 * Counts goNextPage and goPrePage calls, scrolls included. onPause reports the count and
	 * resets it.
	 */
	private int pointNumber = 0;
	/** 多点触摸所用到的Float */
	// 旧触点距离
	private float oldDist;
	// 是否多点触摸
	private boolean isZoom = false;
	// 手指间距中间点
	private PointF point = new PointF();
	/**
	 * Display size. init swaps the two values so that screenW is the longer side in landscape and
	 * the shorter in portrait, even before the requested rotation has taken effect.
	 */
	private int screenW, screenH;
	private TouchView touchView;
	private SeekBar seekBar2;
	private LinearLayout linear;
	/**
	 * Start offset of the bottom menu's slide-in. init sets 27 dp in landscape and 114 dp in
	 * portrait, and hiding the menu replaces it with the bar's measured height.
	 */
	private int linearH;
	private RelativeLayout topLinear;
	/**
	 * Start offset of the top bar's slide-in, 20 dp after init, then the measured height after a
	 * hide.
	 */
	private int topLinearH;
	private RelativeLayout relative_beginnerGuide;
	private Dialog lightDialog;

	/** 控件需要的一些参数 */
	private Handler handler;
	private UIUpdateHandler uiHandler;
	/**
	 * [0] cartoon id, [1] chapter id, [2] the fixed "4", [3] 1-based image index. doTask reads it,
	 * and page and chapter moves overwrite [1] and [3] before calling loadPage.
	 */
	private String[] params;
	/**
	 * Result of the last doTask. Only element 0 is read, and null means no usable page;
	 * isInfoNotNull guards each use.
	 */
	private CartoonContentInfo[] infos;
	private CartoonContentGeneralBagApp app;
	private Bitmap bitmap;// 原始图
	/**
	 * Previous full image, kept until the new one is in the view and then recycled in initPage's
	 * whole-image branch.
	 */
	private Bitmap bitmap2;
	private Bitmap bm;// 分割图
	private Bitmap bm2;
	/**
	 * True when cutIndex was set from outside, by an intent extra or the seek bar. initPage then
	 * keeps that index once instead of starting at the first panel, and clears the flag.
	 */
	private boolean mark;
	/**
	 * Set when stepping back from the first panel of an image. initPage then opens the previous
	 * image on its last panel.
	 */
	private boolean cutPre = false;
	/** 分割信息参数 */
	private int cutIndex;
	/**
	 * One row per panel of the current image, each holding the left, top, right and bottom
	 * coordinates as strings.
	 */
	private String cutInfo[][];
	private boolean isCutMode;// 是否为分割模式
	private AnimationDrawable ad;// 动画
	/**
	 * While true, loadPage shows no progress dialog, because the full-screen loading animation
	 * covers the first load. initPage clears it when it stops that animation.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Pixel distance on an axis that separates a tap from a drag or a swipe.
	 */
	private final static int CLICKORMOVE = 20;
	/**
	 * Extra zoom for a double tap at full width. Each edge moves to 1.8·edge − 0.8·tap, which is a
	 * 1.8× scale about the tap point. E.g. left 0, tap 400 → −320.
	 */
	private final static float SCALE = 0.8F;
	/**
	 * Whether the shown image, or in cut mode the shown panel, has a manual bookmark. It decides
	 * whether the bookmark button adds or removes one.
	 */
	private boolean isHaveManualMark;
	private Dialog dialog;
	/**
	 * Receives every touch event, so ACTION_UP can read the vertical fling speed.
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * Only fills params from the intent extras, stores a requested reading mode and starts the
	 * status ticker. Layout and page loading happen in onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated activity passes these resources and Config values to
		// ConfigVersion.setTelInfos.
		if(savedInstanceState!=null){
			ConfigVersion.setTelInfos(CartoonContentBag.this, R.string.placeid,R.string.fr,R.string.klink,Config.ROOT_PATH,
					Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}
		uiHandler = new UIUpdateHandler(CartoonContentBag.this);
		app = new CartoonContentGeneralBagApp();
		// Defaults are no cartoon, no chapter, the fixed "4" and image 1. Without an id, doTask
		// leaves infos null and initPage shows the failure message.
		params = new String[] { "", "", "4", "1" };
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.getString("id") != null)
				params[0] = bundle.getString("id");
			if (bundle.getString("chapterId") != null)
				params[1] = bundle.getString("chapterId");
			if (bundle.getString("pageIndex") != null) {
				params[3] = bundle.getString("pageIndex");
			}
			// An incoming cutIndex opens that panel, and mark tells initPage to keep it.
			// Integer.parseInt throws for a value that is not a number.
			if (bundle.getString("cutIndex") != null) {
				cutIndex = Integer.parseInt(bundle.getString("cutIndex"));
				mark = true;
			} else {
				mark = false;
			}
			SharedPreferences.Editor editor = getSharedPreferences("content", MODE_PRIVATE).edit();
			// mode "1" stores landscape with cutting, "0" landscape with whole images, and any
			// other non-empty value portrait with whole images. An empty or absent mode keeps what
			// was saved before.
			if (bundle.getString("mode") != null&& !"".equals(bundle.getString("mode"))) {
				if ("1".equals(bundle.getString("mode"))) {
					editor.putBoolean("cutModle", true);
					editor.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if ("0".equals(bundle.getString("mode"))) {
					editor.putBoolean("cutModle", false);
					editor.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					editor.putBoolean("cutModle", false);
					editor.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				editor.commit();
			}
		}
		// 界面消息处理
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (msg.getData() != null) {
						if (msg.getData().getString("time") != null) {
							if (findViewById(R.id.top_tv2) != null) {
								((TextView) findViewById(R.id.top_tv2)).setText(msg.getData().getString("time"));
							}
						}
						if (msg.getData().getString("net") != null) {
							if (findViewById(R.id.top_tv1) != null) {
								((TextView) findViewById(R.id.top_tv1)).setText(msg.getData().getString("net"));
							}
						}
					}
					break;
				case 1:
					// Drops the tap if a double tap has since been seen, or if the release moved
					// CLICKORMOVE or more from the down point on either axis.
					if (isDoubleClick || (Math.abs(endX - startX) >= CLICKORMOVE) || (Math.abs(endY - startY) >= CLICKORMOVE))
						break;
					// Landscape zones: left third goes back, right third goes forward, the top and
					// bottom thirds of the middle column go forward, and the centre opens the
					// menu. E.g. on 1280×720 a tap at (640, 100) has endY < 240 and turns forward.
					if (screenW > screenH) {
						if (endX < screenW / 3) {
							goPrePage(1);
						} else if (endX > screenW / 3 * 2) {
							goNextPage(1);
						} else if (endY < screenH / 3) {
							goNextPage(1);
						} else if (endY > screenH * 2 / 3) {
							goNextPage(1);
						} else {
							startMenuAnimotion();
						}
					} else {
						// Portrait zones: left third goes back. The middle column between 2/5 and
						// 4/5 of the height opens the menu, and every other spot goes forward. On
						// 720×1280 the menu band is x 240..480, y 512..1024.
						if (endX < screenW / 3) {
							goPrePage(1);
						} else if (endX < screenW * 2 / 3
								&& endY > screenH * 2 / 5
								&& endY < screenH * 4 / 5) {
							startMenuAnimotion();
						} else {
							goNextPage(1);
						}
					}
					break;
				case 2:
					startMenuAnimotion();
					break;
				case 3:
					isImageTranslate = false;
					break;
				}
			}
		};
		// 显示当前时间及网络状况Thread
		new Thread() {
			public void run() {
				while (!isFinishing()) {
					Date date = new Date(System.currentTimeMillis());// 获取当前时间
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
					final String time = simpleDateFormat.format(date);

					Message message = Message.obtain(handler, 0);
					Bundle bundle = new Bundle();
					bundle.putString("time", time);
					ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();// 获取当前网络
					if (netWorkInfo != null) {
						// A non-Wi-Fi connection is labelled GPRS for the EDGE, GPRS, CDMA and
						// 1xRTT radio types and 3G for any other type.
						if ("WIFI".equalsIgnoreCase(netWorkInfo.getTypeName()))// 网络名称
							bundle.putString("net", "WIFI");
						else {
							TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							int type = tm.getNetworkType();
							if (type == TelephonyManager.NETWORK_TYPE_EDGE|| type == TelephonyManager.NETWORK_TYPE_GPRS|| type == TelephonyManager.NETWORK_TYPE_CDMA|| type == TelephonyManager.NETWORK_TYPE_1xRTT)
								bundle.putString("net", "GPRS");
							else
								bundle.putString("net", "3G");
						}
					}
					message.setData(bundle);
					message.sendToTarget();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Reports the page-turn count, saves the cut mode and stores an automatic bookmark at the
	 * current image and panel.
	 */
	protected void onPause() {
		if (infos != null && infos.length > 0 && infos[0] != null) {
			// Sends the cartoon id and the turn count to the download-count URL on its own thread.
			// The response stream is opened but not read, and failures are only printed.
			class PointRunnable extends Thread {
				int count;
				String id;

				public void init(int count, String id) {
					this.count = count;
					this.id = id;
				}

				@Override
				public void run() {
					HttpURLConnection con = null;
					try {
						URL urls = null;
						urls = new URL(Urls.getDownloadNumURL(new String[]{id,count + ""}));
						con = Tip.getHttpURLConnectionFromURL(urls);
						con.connect();
						con.getInputStream();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			PointRunnable pointRunnable = new PointRunnable();
			pointRunnable.init(pointNumber, infos[0].getCartoonid());
			pointRunnable.start();
			// Reset here, so each pause reports only the turns since the last one.
			pointNumber = 0;
		}
		SharedPreferences.Editor editor = getSharedPreferences("content",MODE_PRIVATE).edit();
		editor.putBoolean("cutModle", isCutMode);
		editor.commit();
		// The automatic mark is saved with type "2" and the current cutIndex, and only when the
		// page has a cartoon id and a type.
		if (infos != null && infos[0] != null && infos[0].getCartoonid() != null && infos[0].getType() != null) {
			infos[0].setType("2");
			MarkDAO.autoSaveMark(this, infos[0], cutIndex);
			Log.e("debug", "cutIndex:"+cutIndex);
		}
		super.onPause();
	}

	/**
	 * Rebuilds the layout for the stored orientation, landscape when none is stored, and reloads
	 * the page each time the activity comes to the front.
	 */
	protected void onResume() {
		SharedPreferences sp = this.getSharedPreferences("content", MODE_PRIVATE);
		int orientation = sp.getInt("orientation",ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		changeOrientation(orientation);
		loadPage();
		super.onResume();
	}

	/**
	 * When external storage is mounted, deletes each entry directly inside Config.TEMP_PATH. Files
	 * inside subfolders are not visited.
	 */
	protected void onStop() {
		boolean isSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSDcardExist) {
			File path = new File(Config.TEMP_PATH);
			if (path.exists()) {
				File[] files = path.listFiles();
				for (int i = 0; i < files.length; i++) {
					try {
						if (files[i].exists()) {
							files[i].delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.onStop();
	}

	/**
	 * Recycles the full image and the current panel and drops the page bytes, so the large arrays
	 * can be collected.
	 */
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (bm != null) {
			bm.recycle();
			bm = null;
		}
		if (infos != null && infos.length > 0 && infos[0] != null) {
			infos[0].setBytes(null);
			infos[0] = null;
			infos = null;
		}
		super.onDestroy();
	}

	/**
	 * 物理按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys page only when the "volume" setting in "config" is on, but they return true
		// either way, so the key is consumed. Back first closes a visible beginner guide.
		boolean res = true;
		SharedPreferences sp = this.getSharedPreferences("config",
				MODE_PRIVATE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (sp.getBoolean("volume", false)) {
				goNextPage(1);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (sp.getBoolean("volume", false)) {
				goPrePage(1);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			startMenuAnimotion();
			break;
		case KeyEvent.KEYCODE_BACK:
			if (findViewById(R.id.relative_layout_beginner_guide).isShown()) {
				findViewById(R.id.relative_layout_beginner_guide)
						.setVisibility(View.GONE);
			} else
				res = super.onKeyDown(keyCode, event);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * 初始化书包数据
	 * 
	 * @param orientation
	 *            当前读取到的横竖屏模式
	 */
	private void init(int orientation) {
		// Builds the layout for one orientation. Cut mode is read from preferences only in
		// landscape; portrait always shows whole images.
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		screenH = getWindowManager().getDefaultDisplay().getHeight();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// 横屏模式下,初始化书包界面及书包顶部信息
			if (screenW < screenH) {
				int temp = screenH;
				screenH = screenW;
				screenW = temp;
			}
			setContentView(R.layout.cartoon_content_land);
			((TextView) findViewById(R.id.content_orientation_tv)).setText("竖屏模式");
			// 读取分图模式并设置背景
			isCutMode = getSharedPreferences("content", MODE_PRIVATE).getBoolean("cutModle", true);
			if (isCutMode) {
				((TextView) findViewById(R.id.content_cut_tv)).setText("原图模式");
				((ImageView) findViewById(R.id.content_cut_iv)).setBackgroundResource(R.drawable.content_nocut_seld);
			} else {
				((TextView) findViewById(R.id.content_cut_tv)).setText("分图模式");
				((ImageView) findViewById(R.id.content_cut_iv)).setBackgroundResource(R.drawable.content_cut_seld);
			}
			// Converts dp to pixels, e.g. 27 dp at density 2.0 gives 54 px.
			linearH = (int) (27 * getResources().getDisplayMetrics().density);
		} else {
			// 竖屏模式下,初始化书包界面及书包顶部信息
			if (screenW > screenH) {
				int temp = screenH;
				screenH = screenW;
				screenW = temp;
			}
			setContentView(R.layout.cartoon_content_portrait);
			((TextView) findViewById(R.id.content_orientation_tv)).setText("横屏模式");
			isCutMode = false;
			linearH = (int) (114 * getResources().getDisplayMetrics().density);
		}
		topLinearH = (int) (20 * getResources().getDisplayMetrics().density);
		touchView = (TouchView) findViewById(R.id.viewscroll);
		seekBar2 = (SeekBar) findViewById(R.id.content_seekbar3);
		linear = (LinearLayout) findViewById(R.id.linear);
		topLinear = (RelativeLayout) findViewById(R.id.top_linear);
		relative_beginnerGuide = (RelativeLayout) findViewById(R.id.relative_layout_beginner_guide);
		// 设置亮度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		int lightProgress = getSharedPreferences("content", MODE_PRIVATE).getInt("light", -100);
		// Stored value -100 means never set, and the window default is kept. 0 becomes -1, the
		// system default. 1..100 becomes 0.01..1.0, e.g. 40 → 0.4.
		if (lightProgress != -100) {
			lp.screenBrightness = lightProgress == 0 ? -1
					: lightProgress * 1.0f / 100;
		}
		getWindow().setAttributes(lp);
		// 页码状态初始化
		if (getSharedPreferences("content", MODE_PRIVATE).getInt("status", 0) == 0) {
			findViewById(R.id.content_status).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.content_page_tv)).setText("隐藏页码");
		} else {
			findViewById(R.id.content_status).setVisibility(View.GONE);
			((TextView) findViewById(R.id.content_page_tv)).setText("显示页码");
		}

		// Buttons react only while a page is loaded. Otherwise their listeners are cleared.
		if (isInfoNotNull()) {
			bindListener();
		} else {
			unBindListener();
		}
		findViewById(R.id.top_tv5).setOnClickListener(this);
		findViewById(R.id.top_tv7).setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("content", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// help_w and help_h record that the landscape or portrait guide was shown, so each one
		// opens by itself only once.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& sp.getInt("help_w", 0) == 0) {
			relative_beginnerGuide.setVisibility(View.VISIBLE);
			editor.putInt("help_w", 1);
			editor.commit();
			showBeginnerGuide(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& sp.getInt("help_h", 0) == 0) {
			relative_beginnerGuide.setVisibility(View.VISIBLE);
			editor.putInt("help_h", 1);
			editor.commit();
			showBeginnerGuide(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			relative_beginnerGuide.setVisibility(View.GONE);
		}
		ImageView iv = (ImageView) findViewById(R.id.image_cartoon_content_loading);
		iv.setBackgroundResource(R.anim.anim_content_loading);
		ad = (AnimationDrawable) iv.getBackground();
		// Starts the frame animation from a pre-draw callback, once the view is about to draw. The
		// callback runs before every frame, and start does nothing while the animation is already
		// running.
		iv.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						if (ad != null) {
							ad.start();
						}
						return true;
					}
				});
		showMsg("若软件崩溃，请清理内存!");
	}

	/**
	 * 载入当前页
	 */
	private void loadPage() {
		// After the first load, a borderless progress dialog covers the reload. Cancelling it
		// finishes the activity.
		if (!isFirstLoad) {
			dialog = new Dialog(CartoonContentBag.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Dialog标题
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.progress_bar);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
		}
		// Buttons stay unbound until initPage sees a loaded page, so clicks cannot act on a page
		// that is half loaded.
		unBindListener();
		// params must already name the wanted chapter and image before this starts.
		new GetInfoThread(CartoonContentBag.this).start();
	}

	/**
	 * 初始化当前页面数据
	 */
	public void initPage() {
		// Displays infos[0]. It decodes the bytes, picks a panel in cut mode, sizes the view to
		// the picture, refreshes the seek bar and bookmark state, then hides the loading UI.
		if (isInfoNotNull()) {
			bindListener();
			if (infos[0].getChaptername() != null) {
				((TextView) findViewById(R.id.top_tv8)).setText(infos[0].getChaptername());// 主标题
				((TextView) findViewById(R.id.top_tv3)).setText(infos[0].getChaptername());// 副标题
			}
			// The old full image moves to bitmap2 and is recycled only after the new picture is in
			// the view.
			if (bitmap != null) {
				bitmap2 = bitmap;
				bitmap = null;
			}
			bitmap = infos[0].getBytes() == null ? null : BitmapFactory.decodeByteArray(infos[0].getBytes(),0, infos[0].getBytes().length);
			// Missing or empty bytes show both the damaged-bag and the failed-image messages.
			// Bytes that fail to decode show only the second message.
			if (bitmap == null && (infos[0].getBytes() == null || infos[0].getBytes().length == 0)) {
				showMsg("书包损坏，无法打开图片");
			}
			if (bitmap == null) {
				showMsg("获取图片信息失败");
			} else {
				if (isCutMode) {
					isHaveManualMark();
					// points holds panels as "l_t_r_b" separated by commas; each panel becomes
					// {left, top, right, bottom}, and width/height are passed as right-left and
					// bottom-top. A page without points is shown whole, as one panel.
					String[] temp = (infos[0].getPoints() == null ? "" : infos[0].getPoints()).split(",");
					// split always returns at least one element, so cutInfo has at least one row.
					// An empty row makes Integer.parseInt throw, and the catch shows the whole
					// bitmap.
					cutInfo = new String[temp.length][4];
					for (int i = 0; i < temp.length; i++) {
						cutInfo[i] = temp[i].split("_");
					}
					if (bm != null) {
						bm2 = bm;
						bm = null;
					}
					// After stepping back from a first panel, the previous image opens on its last
					// panel, e.g. panel 3 of 4.
					if (cutPre) {
						cutIndex = cutInfo.length - 1;
						try {
							// Width and height come from right − left and bottom − top. E.g.
							// "10_20_310_420" gives a 300×400 crop at (10, 20).
							bm = cutBitmap(bitmap, Integer.parseInt(cutInfo[cutIndex][0]),
									Integer.parseInt(cutInfo[cutIndex][1]), Integer.parseInt(cutInfo[cutIndex][2])
											- Integer.parseInt(cutInfo[cutIndex][0]), Integer.parseInt(cutInfo[cutIndex][3])
											- Integer.parseInt(cutInfo[cutIndex][1]));
						} catch (Exception e) {
							bm = bitmap;
							e.printStackTrace();
						}
						cutPre = false;
					} else {
						// Without mark the image opens on panel 0. With mark the preset cutIndex
						// is used once, and the flag is cleared.
						if (!mark) {
							cutIndex = 0;
						} else {
							mark = false;
						}
						try {
							bm = cutBitmap(bitmap, Integer.parseInt(cutInfo[cutIndex][0]),Integer.parseInt(cutInfo[cutIndex][1]),
									Integer.parseInt(cutInfo[cutIndex][2])- Integer.parseInt(cutInfo[cutIndex][0]),
									Integer.parseInt(cutInfo[cutIndex][3])- Integer.parseInt(cutInfo[cutIndex][1]));
						} catch (Exception e) {
							bm = bitmap;
							e.printStackTrace();
						}
					}
					// A chapter count of 0 hides the seek bar, so setSeekbar is called only when
					// there are images to count.
					if (infos[0].getCount() != 0) {
						setSeekbar();
					} else {
						seekBar2.setVisibility(View.GONE);
					}
					// Layout params come from the new picture before it is set, so the view is
					// already width-fitted when it draws.
					setImageParams(touchView, bm, 0);
					touchView.setImageBitmap(bm);
					// The previous panel is recycled only after the new one is in the view.
					if (bm2 != null) {
						bm2.recycle();
						bm2 = null;
					}
				} else {
					isHaveManualMark();
					if (infos[0].getCount() != 0) {
						setSeekbar();
					} else {
						seekBar2.setVisibility(View.GONE);
					}
					setImageParams(touchView, bitmap, 0);
					touchView.setImageBitmap(bitmap);
					if (bitmap2 != null) {
						bitmap2.recycle();
						bitmap2 = null;
					}
				}
			}
		} else {
			showMsg("获取数据失败，书包不存在或已损坏");
		}
		// The first completed load stops the full-screen animation and clears isFirstLoad. Later
		// loads use the progress dialog instead.
		findViewById(R.id.linear_cartoon_content_loading).setVisibility(View.GONE);
		if (ad != null && ad.isRunning()) {
			ad.stop();
			ad = null;
			isFirstLoad = false;
		}
		// Closes the progress dialog that loadPage or goNextPage may have shown.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (findViewById(R.id.ll_menu_cutmode) != null) {
			// The cut-mode menu item is hidden only when points is an empty string, not when it is
			// null.
			if (infos != null && infos.length > 0 && infos[0] != null && infos[0].getPoints()!=null && infos[0].getPoints().equals("")) {
				MyLog.v("points:"+infos[0].getPoints()+"-------");
				findViewById(R.id.ll_menu_cutmode).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_menu_cutmode).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Gives out the UIUpdateHandler made in onCreate.
	 */
	public UIUpdateHandler getHandler() {
		return uiHandler;
	}

	/**
	 * Returns the current loader. Moving to another chapter replaces it with a new bag app.
	 */
	public AppBase getApp() {
		return app;
	}

	/**
	 * The array must really be a CartoonContentInfo[], or the cast throws ClassCastException.
	 */
	public void setInfos(Object[] obj) {
		this.infos = (CartoonContentInfo[]) obj;
	}

	/**
	 * Returns the live params array, so whoever holds it sees later page moves.
	 */
	public String[] getParams_2() {
		return this.params;
	}

	/**
	 * Releases the old page bytes, then loads params through the bag app. infos stays null when
	 * the cartoon id or image index is empty, or when the result lacks a cartoon id, chapter id or
	 * image.
	 */
	public void doTask() {
		if (this.infos != null && this.infos.length > 0) {
			infos[0].setBytes(null);
			infos[0] = null;
			infos = null;
		}
		if (params[0] == null || "".equals(params[0])|| "".equals(params[3])) {
			infos = null;
		} else {
			infos = (CartoonContentInfo[]) app.getInfos(params, null);
			if (infos != null && infos.length > 0 && infos[0] != null) {
				if (infos[0].getCartoonid() == null|| infos[0].getChapterid() == null || infos[0].getImage() == null)
					infos = null;
			}
		}
	}

	/**
	 * 当前页模式的转换
	 * 
	 * @param orientation
	 *            当前模式。横屏或竖屏
	 */
	private void changeOrientation(int orientation) {
		// Requests the rotation and rebuilds the layout right away. init swaps the screen sizes
		// itself, so it does not wait for the configuration change.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		init(orientation);
	}

	/**
	 * 判断当前书包信息是否存在
	 * 
	 * @return 存在,返回true;不存在,返回false
	 */
	private boolean isInfoNotNull() {
		// The guard used before any read of infos[0].
		return infos != null && infos.length > 0 && infos[0] != null;
	}

	/**
	 * 当前页页面控件的点击事件
	 */
	public void onClick(View v) {
		// Menu and button actions. Most of them send message 2 to close the menu after acting.
		switch (v.getId()) {
		/** 向左手指指向按钮事件 */
		case R.id.content_pre_iv:
			goPrePage(2);
			break;
		/** 向右手指指向按钮事件 */
		case R.id.content_next_iv:
			goNextPage(2);
			break;
		/** 书包帮助按钮事件 */
		case R.id.top_tv7:
			relative_beginnerGuide.setVisibility(View.VISIBLE);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				showBeginnerGuide(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				showBeginnerGuide(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		/** 书包设置 */
		case R.id.content_set:
			startActivity(new Intent(CartoonContentBag.this, CartoonSet.class));
			break;
		/** 页面选择按钮(关闭当前页面) */
		case R.id.top_tv5:
			CartoonContentBag.this.finish();
			break;
		/** 查看列表 */
		case R.id.content_list:
			MyLog.v("Cartoon_List");
			Intent intent1 = new Intent(CartoonContentBag.this, DownloadList.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.putExtra("id", infos[0].getCartoonid());
			intent1.putExtra("name", infos[0].getCartoonname());
			startActivity(intent1);
			MyLog.v("End");
			break;
		/** 设置亮度 */
		case R.id.content_light:
			// Brightness dialog. The slider is restored from "light", and each change is applied
			// to the window and saved at once, with 0 meaning the system default.
			lightDialog = new Dialog(CartoonContentBag.this);
			lightDialog.setTitle("亮度调节");
			lightDialog.setContentView(R.layout.cartoon_light);
			final SeekBar seekBar = (SeekBar) lightDialog.findViewById(R.id.light_sb);
			final TextView tv = (TextView) lightDialog.findViewById(R.id.light_tv);
			// 读取之前设置的亮度值
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Default brightness is shown when nothing was saved (-100) or when 0 was saved.
			int lightProgress = getSharedPreferences("content", MODE_PRIVATE).getInt("light", -100);
			if (lightProgress != -100) {
				seekBar.setProgress(lightProgress);
				lp.screenBrightness = lightProgress == 0 ? -1: lightProgress * 1.0f / 100;
				if (lightProgress == 0) {
					tv.setText("默认亮度");
				} else {
					tv.setText(lightProgress + " %");
				}
			} else {
				seekBar.setProgress(0);
				tv.setText("默认亮度");
			}
			getWindow().setAttributes(lp);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// 如果调到0，则表示默认屏幕亮度
					if (progress == 0) {
						lp.screenBrightness = -1;
					} else {
						lp.screenBrightness = progress;
					}
					lp.screenBrightness = progress == 0 ? -1: progress * 1.0f / 100;
					seekBar.setProgress(progress);
					if (progress == 0) {
						tv.setText("默认亮度");
					} else {
						tv.setText(progress + " %");
					}
					getWindow().setAttributes(lp);
					// 保存之前设置的亮度
					SharedPreferences.Editor editor = getSharedPreferences("content", MODE_PRIVATE).edit();
					editor.putInt("light", progress);
					editor.commit();
				}
			});
			lightDialog.show();
			break;
		/** 书包图片反馈 */
		case R.id.content_err:
			showMsg("感谢您的反馈，我们会尽快处理");
			handler.sendEmptyMessage(2);
			new Thread() {
				public void run() {
					// Report arguments go in the order cartoon id, chapter id, image index, then
					// the fixed "4". The request runs on its own thread and only prints failures.
					String url = Urls.getErrImage(new String[]{params[0],params[1],params[3],params[2]});
					URL urls = null;
					HttpURLConnection con = null;
					try {
						urls = new URL(url);
						con = Tip.getHttpURLConnectionFromURL(urls);
						con.connect();
						con.getInputStream();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		/** 隐藏页面显示当前页码 */
		case R.id.content_page:
			SharedPreferences.Editor editor1 = getSharedPreferences("content", MODE_PRIVATE).edit();
			// Toggles the page-number strip and saves 0 for shown and 1 for hidden, the same key
			// that init reads.
			if (findViewById(R.id.content_status).getVisibility() == View.GONE) {
				findViewById(R.id.content_status).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.content_page_tv)).setText("隐藏页码");
				editor1.putInt("status", 0);
			} else if (findViewById(R.id.content_status).getVisibility() == View.VISIBLE) {
				findViewById(R.id.content_status).setVisibility(View.GONE);
				((TextView) findViewById(R.id.content_page_tv)).setText("显示页码");
				editor1.putInt("status", 1);
			}
			editor1.commit();
			handler.sendEmptyMessage(2);
			break;
		/** 屏幕转换(横屏or竖屏) */
		case R.id.content_orientation:
			// Saves the opposite orientation first so that onResume keeps it, then rebuilds the
			// layout and redraws the page already loaded, without a new fetch.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				SharedPreferences.Editor editor6 = getSharedPreferences("content", MODE_PRIVATE).edit();
				editor6.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				editor6.commit();
				changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				SharedPreferences.Editor editor6 = getSharedPreferences("content", MODE_PRIVATE).edit();
				editor6.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				editor6.commit();
				changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			// init replaced every view, so initPage must refill the titles, the image and the seek
			// bar.
			initPage();
			break;
		/** 分图 */
		case R.id.content_cut:
			// Leaving cut mode resets cutIndex to 0. Both directions save the mode, close the menu
			// and redraw from the bytes already loaded.
			if (isCutMode) {
				cutIndex = 0;
				findViewById(R.id.content_cut_iv).setBackgroundResource(R.drawable.content_cut);
				SharedPreferences.Editor editor2 = getSharedPreferences("content", MODE_PRIVATE).edit();
				editor2.putBoolean("cutModle", false);
				editor2.commit();
				((TextView) findViewById(R.id.content_cut_tv)).setText("分图模式");
				isCutMode = false;
				handler.sendEmptyMessage(2);
				initPage();
			} else {
				findViewById(R.id.content_cut_iv).setBackgroundResource(R.drawable.content_nocut);
				SharedPreferences.Editor editor2 = getSharedPreferences("content", MODE_PRIVATE).edit();
				editor2.putBoolean("cutModle", true);
				editor2.commit();
				((TextView) findViewById(R.id.content_cut_tv)).setText("原图模式");
				isCutMode = true;
				handler.sendEmptyMessage(2);
				initPage();
			}
			break;
		case R.id.content_addmark:
			// Global panel number is the panel counts of all earlier images plus cutIndex + 1.
			// E.g. pointindex "3_2_4" on image 3, panel 1: 3 + 2 + 1 + 1 = 7.
			String[] points = infos[0].getPointindex().split("_");
			int[] pointNums = new int[points.length];
			int i;
			for (i = 0; i < pointNums.length; i++) {
				pointNums[i] = Integer.parseInt(points[i]);
			}
			int currentIndex = 0;
			for (i = 0; i < infos[0].getImageindex() - 1; i++) {
				currentIndex += pointNums[i];
			}
			currentIndex = cutIndex + currentIndex + 1;
			MarkSQLiteOpenHelp dbhHelp = new MarkSQLiteOpenHelp(CartoonContentBag.this);
			SQLiteDatabase db = dbhHelp.getWritableDatabase();
			// Removal in cut mode matches the exact panel with mode 1. Otherwise it removes any
			// non-cut bookmark on the image.
			if (isHaveManualMark) {
				
				if (isCutMode) {
					int num = db.delete(
							"t_manualmark",
							"cartoon_id=? and chapter_id=? and type=? and image_index=? and image_cut_index=? and cartoon_mode=?",
							new String[] {
									infos[0].getCartoonid(),
									infos[0].getChapterid(),
									infos[0].getType(),
									infos[0].getImageindex() + "", cutIndex + "", "1" });
					if (num > 0) {
						showMsg("移除成功");
						((TextView) findViewById(R.id.content_addmark_tv)).setText("添加书签");
						((ImageView)findViewById(R.id.content_addmark_iv)).setBackgroundResource(R.drawable.content_addmark_seld);
						isHaveManualMark = false;
					} else {
						showMsg("移除失败");
					}
				} else {
					int num = db.delete(
							"t_manualmark",
							"cartoon_id=? and chapter_id=? and type=? and image_index=? and cartoon_mode!=?",
							new String[] {
									infos[0].getCartoonid(),
									infos[0].getChapterid(),
									infos[0].getType(),
									infos[0].getImageindex() + "", "1" });
					if (num > 0) {
						showMsg("移除成功");
						((TextView) findViewById(R.id.content_addmark_tv)).setText("添加书签");
						((ImageView)findViewById(R.id.content_addmark_iv)).setBackgroundResource(R.drawable.content_addmark_seld);
						isHaveManualMark = false;
					} else {
						showMsg("移除失败");
					}
				}
			} else {
				// Saved mode is 1 for cut view, 0 for landscape whole image and 2 for portrait
				// whole image, the same codes the intent's mode extra uses.
				int mode;
				if (isCutMode){
					mode = 1;
				}else {
					if (screenW > screenH){
						mode = 0;
					}else {
						mode = 2;
					}
				}
				if (isInfoNotNull()){
					MarkDAO.manualSaveMark(CartoonContentBag.this,infos[0], cutIndex, currentIndex, mode);
					showMsg("添加成功");
					((TextView)findViewById(R.id.content_addmark_tv)).setText("移除书签");
					((ImageView)findViewById(R.id.content_addmark_iv)).setBackgroundResource(R.drawable.manual_mark_del_seld);
					isHaveManualMark = true;
				}else{
					showMsg("添加失败");
				}
			}
			db.close();
			break;
		case R.id.content_mark:
			Intent intent = new Intent(CartoonContentBag.this, CartoonManualMark.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("id", params[0]);
			if(isInfoNotNull()) {
				intent.putExtra("name", infos[0].getCartoonname());
			}
			startActivity(intent);
			break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the tracker before any early return, so the velocity on ACTION_UP
		// reflects the whole gesture.
		if (mVelocityTracker==null){
			mVelocityTracker = VelocityTracker.obtain();
	    }
	    mVelocityTracker.addMovement(event);
		// 触屏的菜单栏消失和刷新动画消失
		if (findViewById(R.id.linear_cartoon_content_loading).isShown()) {
			// 刷新动画在画面刷新的时候不可点击
			return true;
		}
		// Any touch that reaches the activity while the brightness dialog shows closes it and is
		// consumed.
		if (lightDialog != null && lightDialog.isShowing()) {
			lightDialog.dismiss();
			return true;
		}
		// No gestures run while no page is loaded or a scroll animation is running; the event then
		// goes to the superclass.
		if (isInfoNotNull() && !isImageTranslate) {
			SharedPreferences sp = this.getSharedPreferences("config", MODE_PRIVATE);
			// The pinch-capable path needs API level 5 or higher and "multitouch" on (the
			// default). Otherwise the single-pointer path below is used.
			if (Build.VERSION.SDK_INT>4 && sp.getBoolean("multitouch", true)) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					moveX = (int) event.getRawX();
					moveY = (int) event.getRawY();
					positionL = touchView.getLeft();
					positionR = touchView.getRight();
					positionT = touchView.getTop();
					positionB = touchView.getBottom();
					startTop = positionT;
					startBottom = positionB;
					return true;
				// A second finger starts a pinch from the current distance between the fingers,
				// and blocks tap handling until the next release.
				case MotionEvent.ACTION_POINTER_DOWN:
					MyLog.v("Point_Down");
					isZoom = true;
					isMulitClick = true;
					oldDist = spacing(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					MyLog.v("Point_Up");
					isZoom = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// While the menu is open, moves do not touch the image.
					if (linear.getVisibility() == View.VISIBLE) {
						break;
					}
					if (isZoom) {
						// 双指缩放
						float newDist = spacing(event);
						// A zoom step applies only when the distance changed by more than 5 px.
						// oldDist moves on only then, so a slow pinch adds up until it crosses the
						// limit.
						if (Math.abs(newDist - oldDist) > 5f) {
							float scale = newDist / oldDist;
							midPoint(point, event);
							int beforeL = touchView.getLeft();
							int beforeR = touchView.getRight();
							int beforeT = touchView.getTop();
							int beforeB = touchView.getBottom();

							// Scales each edge about the midpoint. E.g. midpoint x 400, left 100,
							// scale 1.2: 400 − 300·1.2 = 40.
							positionL = (int) (point.x - (point.x - positionL)
									* scale);
							positionT = (int) (point.y - (point.y - positionT)
									* scale);
							positionR = (int) (point.x + (positionR - point.x)
									* scale);
							positionB = (int) (point.y + (positionB - point.y)
									* scale);

							MyLog.i("Before    " + positionL + "  " + positionT
									+ "  " + positionR + "  " + positionB);
							int width = positionR - positionL;
							int height = positionB - positionT;
							if (width <= 0)
								width = 1;
							if (height <= 0)
								height = 1;

							// Width is held between a third of the screen width and three times
							// it. A step outside that range restores the bounds from before the
							// step.
							if (width <= screenW / 3) {
								// 达到缩放最小值后的特殊处理
								MyLog.v("Min");
								positionL = beforeL;
								positionT = beforeT;
								positionR = beforeR;
								positionB = beforeB;
							} else if (width >= screenW * 3) {
								// 放达到最大值后的特殊处理
								MyLog.v("Max");
								positionL = beforeL;
								positionT = beforeT;
								positionR = beforeR;
								positionB = beforeB;
							} else if (width >= screenW && height >= screenH) {
								// 图片较大时
								MyLog.v("BigXY");
								// An image larger than the screen is pulled back so no gap shows.
								// If the right edge came inside the screen it is pinned right; if
								// the left edge came inside it is pinned left.
								if (positionL <= 0 && positionR <= screenW) {
									positionR = screenW;
									positionL = positionR - width;
								} else if (positionL >= 0 && positionR >= screenW) {
									positionL = 0;
									positionR = width;
								}
								if (positionT <= 0 && positionB <= screenH) {
									positionB = screenH;
									positionT = positionB - height;
								} else if (positionT >= 0 && positionB >= screenH) {
									positionT = 0;
									positionB = height;
								}
							} else if (width >= screenW) {
								// 图片宽度较大时
								MyLog.v("BigX_SmallY");
								if (positionL <= 0 && positionR <= screenW) {
									positionR = screenW;
									positionL = positionR - width;
								} else if (positionL >= 0 && positionR >= screenW) {
									positionL = 0;
									positionR = width;
								}
								// An axis on which the image is smaller than the screen is
								// centred, e.g. height 600 on 1280 gives top 340.
								positionT = (screenH - height) / 2;
								positionB = positionT + height;
							} else if (height >= screenH) {
								// 图片高度较大时
								MyLog.v("SmallX_BigY");
								if (positionT <= 0 && positionB <= screenH) {
									positionB = screenH;
									positionT = positionB - height;
								} else if (positionT >= 0 && positionB >= screenH) {
									positionT = 0;
									positionB = height;
								}
								positionL = (screenW - width) / 2;
								positionR = positionL + width;
							} else {
								// 图片较小时
								MyLog.v("SmallXY");
								positionT = (screenH - height) / 2;
								positionB = positionT + height;
								positionL = (screenW - width) / 2;
								positionR = positionL + width;
							}
							oldDist = newDist;
							MyLog.i("After     " + positionL + "  " + positionT
									+ "  " + positionR + "  " + positionB);
							touchView.layout(positionL, positionT, positionR,
									positionB);
						}
					} else {
						// 单点拖动
						if (!isMulitClick
								&& (Math.abs((int) event.getRawX() - startX) >= CLICKORMOVE || Math
										.abs((int) event.getRawY() - startY) >= CLICKORMOVE)) {
							// Dragging starts only once a finger has moved CLICKORMOVE from the
							// down point and no second finger was used. An axis where the image
							// fits is centred; an axis where it is larger follows the finger,
							// clamped so no gap shows.
							if (touchView.getHeight() <= screenH) {
								// 图片高度小于屏幕的高度时
								if (touchView.getWidth() <= screenW) {
									// 图片宽度小于屏幕宽度时,图片居中，不提供拖动功能
									positionL = (screenW - touchView.getWidth()) / 2;
									positionR = (screenW + touchView.getWidth()) / 2;
									positionT = (screenH - touchView.getHeight()) / 2;
									positionB = (screenH + touchView.getHeight()) / 2;
									touchView.layout(positionL, positionT,
											positionR, positionB);
								} else {
									// 图片宽度大于屏幕宽度时,图片保持纵坐标不变，只能左右拖动
									endX = (int) event.getRawX();
									positionT = (screenH - touchView.getHeight()) / 2;
									positionB = (screenH + touchView.getHeight()) / 2;
									positionL = touchView.getLeft()
											+ (endX - moveX);
									positionR = touchView.getRight()
											+ (endX - moveX);
									// Clamping keeps the left edge between screenW − width and 0.
									// E.g. width 1500 on a 1280 screen allows left −220..0.
									if (positionL > 0) {
										positionL = 0;
										positionR = touchView.getWidth();
									}
									if (positionR < screenW) {
										positionL = screenW
												- touchView.getWidth();
										positionR = screenW;
									}
									touchView.layout(positionL, positionT,
											positionR, positionB);
									moveX = endX;
								}
							} else {
								if (touchView.getWidth() <= screenW) {
									// 图片高度大于屏幕高度,宽度小于屏幕宽度时,图片只能上下拖动
									endY = (int) event.getRawY();
									positionL = (screenW - touchView.getWidth()) / 2;
									positionR = (screenW + touchView.getWidth()) / 2;
									positionT = touchView.getTop()
											+ (endY - moveY);
									positionB = touchView.getBottom()
											+ (endY - moveY);
									if (positionT > 0) {
										positionT = 0;
										positionB = touchView.getHeight();
									}
									if (positionB < screenH) {
										positionB = screenH;
										positionT = screenH
												- touchView.getHeight();
									}
									touchView.layout(positionL, positionT,
											positionR, positionB);
									moveY = endY;
								} else {
									// 剩余情况，可以进行上下左右的拖动
									endX = (int) event.getRawX();
									endY = (int) event.getRawY();
									positionL = touchView.getLeft()
											+ (endX - moveX);
									positionR = touchView.getRight()
											+ (endX - moveX);
									positionT = touchView.getTop()
											+ (endY - moveY);
									positionB = touchView.getBottom()
											+ (endY - moveY);
									if (positionL > 0) {
										positionL = 0;
										positionR = touchView.getWidth();
									}
									if (positionR < screenW) {
										positionL = screenW
												- touchView.getWidth();
										positionR = screenW;
									}
									if (positionT > 0) {
										positionT = 0;
										positionB = touchView.getHeight();
									}
									if (positionB < screenH) {
										positionT = screenH
												- touchView.getHeight();
										positionB = screenH;
									}
									touchView.layout(positionL, positionT,
											positionR, positionB);
									moveX = endX;
									moveY = endY;
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Velocity is in px per second, and a negative Y value is an upward swipe.
					mVelocityTracker.computeCurrentVelocity(1000);
					int velocityY = (int) mVelocityTracker.getYVelocity();
					// Lifting while the menu is shown closes the menu instead of acting on the
					// image.
					if (linear.getVisibility() == View.VISIBLE) {
						handler.sendEmptyMessage(2);
						break;
					}
					if (isMulitClick) {
						isMulitClick = false;
						break;
					}
					endX = (int) event.getRawX();
					endY = (int) event.getRawY();
					// Counts as a tap when the release is within CLICKORMOVE of the down point on
					// either axis. The fling branch is reached only when both axes moved at least
					// that far.
					if (Math.abs(endX - startX) < CLICKORMOVE
							|| Math.abs(endY - startY) < CLICKORMOVE) {
						// The tap action waits 200 ms, so a second tap in that time can set
						// isDoubleClick and message 1 then drops it.
						handler.sendEmptyMessageDelayed(1, 200);
						secondTouch = System.currentTimeMillis();

						if (secondTouch - firstTouch < 200) {
							// 双击
							isDoubleClick = true;
							MyLog.v("DoubleClick not Scale");
							// A double tap below full width fits the picture to the screen width.
							// A double tap at full width zooms by SCALE about the tap.
							if (touchView.getWidth() != screenW) {
								// 双击使的图片宽度未达到最大值
								Bitmap bitmap;
								// Landscape cut mode measures the panel; any other case measures
								// the full image.
								if (screenW > screenH && isCutMode) {
									bitmap = bm;
								} else {
									bitmap = this.bitmap;
								}
								// When the fitted height is taller than the screen, the tap keeps
								// its relative height: top = y − (y − top)·screenW/oldWidth, then
								// clamped. E.g. y 600, top 200, width 360 on a 720 screen gives
								// −200.
								if (screenW * bitmap.getHeight()
										/ bitmap.getWidth() > screenH) {
									positionT = (int) (event.getY() - (event
											.getY() - positionT) * screenW
											/ (positionR - positionL));
									positionB = screenW * bitmap.getHeight()
											/ bitmap.getWidth() + positionT;
									positionL = 0;
									positionR = screenW;
									if (positionT > 0) {
										positionB = screenW * bitmap.getHeight()
												/ bitmap.getWidth();
										positionT = 0;
									}
									if (positionB < screenH) {
										positionB = screenH;
										positionT = screenH - screenW
												* bitmap.getHeight()
												/ bitmap.getWidth();
									}
								} else {
									// A fitted picture shorter than the screen is centred
									// vertically, with equal margins above and below.
									positionL = 0;
									positionR = screenW;
									positionT = (screenH - screenW
											* bitmap.getHeight()
											/ bitmap.getWidth()) / 2;
									positionB = screenH - positionT;
								}
								touchView.layout(positionL, positionT,
										positionR, positionB);
							} else {
								MyLog.v("DoubleClick Scale");
								// 双击使图片达到最大值，进行缩放
								positionL = (int) ((1 + SCALE) * touchView.getLeft() - SCALE
										* event.getRawX());
								positionR = (int) ((1 + SCALE) * touchView.getRight() - SCALE
										* event.getRawX());
								positionT = (int) ((1 + SCALE) * touchView.getTop() - SCALE
										* event.getRawY());
								positionB = (int) ((1 + SCALE) * touchView.getBottom() - SCALE
										* event.getRawY());
								int height = positionB - positionT;
								// After a zoom, a picture shorter than the screen is centred. A
								// taller one is pinned so the top or bottom edge leaves no gap.
								// Horizontal bounds are not clamped.
								if (height < screenH) {
									positionT = (screenH - height) / 2;
									positionB = positionT + height;
								} else if (positionT < 0 && positionB < screenH) {
									positionB = screenH;
									positionT = positionB - height;
								} else if (positionT > 0 && positionB > screenH) {
									positionT = 0;
									positionB = height;
								}
								touchView.layout(positionL, positionT,
										positionR, positionB);
							}
						} else {
							// 单击
							isDoubleClick = false;
						}
						// This release becomes the reference time for the next double-tap check.
						firstTouch = secondTouch;
					} else {
						// A fling up faster than 1000 px/s goes forward and a fling down goes
						// back. It needs "slippage" on, and the matching edge on screen both at
						// the start and now.
						if (velocityY < -1000&& sp.getBoolean("slippage", true)&& startBottom <= screenH) {
							if (touchView.getBottom() <= screenH) {
								goNextPage(1);
							}
						} else if (velocityY > 1000 && sp.getBoolean("slippage", true) && startTop >= 0) {
							if (touchView.getTop() >= 0) {
								goPrePage(1);
							}
						}
					}
					break;
				}
				return true;

			} else {
				// getAction is compared without masking, so secondary-pointer actions match no
				// case and are consumed with no effect. The drag, tap and fling rules are the same
				// as above, without pinch.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					moveX = (int) event.getRawX();
					moveY = (int) event.getRawY();
					positionL = touchView.getLeft();
					positionR = touchView.getRight();
					positionT = touchView.getTop();
					positionB = touchView.getBottom();
					startTop = positionT;
					startBottom = positionB;
					return true;
				case MotionEvent.ACTION_MOVE:
					if (linear.getVisibility() == View.VISIBLE)
						break;
					// Here dragging starts only after a move of CLICKORMOVE on either axis.
					if (Math.abs((int) event.getRawX() - startX) < CLICKORMOVE
							&& Math.abs((int) event.getRawY() - startY) < CLICKORMOVE)
						break;
					if (touchView.getHeight() <= screenH) {
						// 图片高度小于屏幕的高度时
						if (touchView.getWidth() <= screenW) {
							// 图片宽度小于屏幕宽度时,图片居中，不提供拖动功能
							positionL = (screenW - touchView.getWidth()) / 2;
							positionR = (screenW + touchView.getWidth()) / 2;
							positionT = (screenH - touchView.getHeight()) / 2;
							positionB = (screenH + touchView.getHeight()) / 2;
							touchView.layout(positionL, positionT, positionR, positionB);
						} else {
							// 图片宽度大于屏幕宽度时,图片保持纵坐标不变，只能左右拖动
							endX = (int) event.getRawX();
							positionT = (screenH - touchView.getHeight()) / 2;
							positionB = (screenH + touchView.getHeight()) / 2;
							positionL = touchView.getLeft() + (endX - moveX);
							positionR = touchView.getRight() + (endX - moveX);
							if (positionL > 0) {
								positionL = 0;
								positionR = touchView.getWidth();
							}
							if (positionR < screenW) {
								positionL = screenW - touchView.getWidth();
								positionR = screenW;
							}
							touchView.layout(positionL, positionT, positionR,positionB);
							moveX = endX;
						}
					} else {
						if (touchView.getWidth() <= screenW) {
							// 图片高度大于屏幕高度,宽度小于屏幕宽度时,图片只能上下拖动
							endY = (int) event.getRawY();
							positionL = (screenW - touchView.getWidth()) / 2;
							positionR = (screenW + touchView.getWidth()) / 2;
							positionT = touchView.getTop() + (endY - moveY);
							positionB = touchView.getBottom() + (endY - moveY);
							if (positionT > 0) {
								positionT = 0;
								positionB = touchView.getHeight();
							}
							if (positionB < screenH) {
								positionB = screenH;
								positionT = screenH - touchView.getHeight();
							}
							touchView.layout(positionL, positionT, positionR,positionB);
							moveY = endY;
						} else {
							// 剩余情况，可以进行上下左右的拖动
							endX = (int) event.getRawX();
							endY = (int) event.getRawY();
							positionL = touchView.getLeft() + (endX - moveX);
							positionR = touchView.getRight() + (endX - moveX);
							positionT = touchView.getTop() + (endY - moveY);
							positionB = touchView.getBottom() + (endY - moveY);
							if (positionL > 0) {
								positionL = 0;
								positionR = touchView.getWidth();
							}
							if (positionR < screenW) {
								positionL = screenW - touchView.getWidth();
								positionR = screenW;
							}
							if (positionT > 0) {
								positionT = 0;
								positionB = touchView.getHeight();
							}
							if (positionB < screenH) {
								positionT = screenH - touchView.getHeight();
								positionB = screenH;
							}
							touchView.layout(positionL, positionT, positionR,positionB);
							moveX = endX;
							moveY = endY;
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
					// 上下滑动到下一页面或上一页面
					mVelocityTracker.computeCurrentVelocity(1000);
					int velocityY = (int) mVelocityTracker.getYVelocity();
					if (linear.getVisibility() == View.VISIBLE) {
						handler.sendEmptyMessage(2);
						break;
					}
					if (isMulitClick) {
						isMulitClick = false;
						break;
					}
					endX = (int) event.getRawX();
					endY = (int) event.getRawY();
					// Same tap rule as the pinch path: within CLICKORMOVE on either axis.
					if (Math.abs(endX - startX) < CLICKORMOVE
							|| Math.abs(endY - startY) < CLICKORMOVE) {
						// 单击事件、双击缩放、缩小事件
						handler.sendEmptyMessageDelayed(1, 200);

						secondTouch = System.currentTimeMillis();

						if (secondTouch - firstTouch < 200) {
							// 双击
							isDoubleClick = true;
							MyLog.v("DoubleClick not Scale");
							if (touchView.getWidth() != screenW) {
								// 双击使的图片宽度未达到最大值
								Bitmap bitmap;
								if (screenW > screenH && isCutMode) {
									bitmap = bm;
								} else {
									bitmap = this.bitmap;
								}
								if (screenW * bitmap.getHeight()
										/ bitmap.getWidth() > screenH) {
									// 双击使图片高度大于屏幕高度时，进行放大操作
									positionT = (int) (event.getY() - (event
											.getY() - positionT) * screenW
											/ (positionR - positionL));
									positionB = screenW * bitmap.getHeight()
											/ bitmap.getWidth() + positionT;
									positionL = 0;
									positionR = screenW;
									if (positionT > 0) {
										positionB = screenW * bitmap.getHeight()
												/ bitmap.getWidth();
										positionT = 0;
									}
									if (positionB < screenH) {
										positionB = screenH;
										positionT = screenH - screenW
												* bitmap.getHeight()
												/ bitmap.getWidth();
									}
								} else {
									positionL = 0;
									positionR = screenW;
									positionT = (screenH - screenW
											* bitmap.getHeight()
											/ bitmap.getWidth()) / 2;
									positionB = screenH - positionT;
								}
								touchView.layout(positionL, positionT,
										positionR, positionB);
							} else {
								MyLog.v("DoubleClick Scale");
								// 双击使图片达到最大值，进行缩放
								positionL = (int) ((1 + SCALE) * touchView.getLeft() - SCALE
										* event.getRawX());
								positionR = (int) ((1 + SCALE) * touchView.getRight() - SCALE
										* event.getRawX());
								positionT = (int) ((1 + SCALE) * touchView.getTop() - SCALE
										* event.getRawY());
								positionB = (int) ((1 + SCALE) * touchView.getBottom() - SCALE
										* event.getRawY());
								int height = positionB - positionT;
								if (height < screenH) {
									positionT = (screenH - height) / 2;
									positionB = positionT + height;
								} else if (positionT < 0 && positionB < screenH) {
									positionB = screenH;
									positionT = positionB - height;
								} else if (positionT > 0 && positionB > screenH) {
									positionT = 0;
									positionB = height;
								}
								touchView.layout(positionL, positionT,
										positionR, positionB);
							}
						} else {
							MyLog.v("Double Click");
							isDoubleClick = false;
						}
						firstTouch = secondTouch;
					} else {
						if (velocityY < -1000&& sp.getBoolean("slippage", true)&& startBottom <= screenH) {
							if (touchView.getBottom() <= screenH) {
								goNextPage(1);
							}
						} else if (velocityY > 1000 && sp.getBoolean("slippage", true) && startTop >= 0) {
							if (touchView.getTop() >= 0) {
								goPrePage(1);
							}
						}
					}
					break;
				}

				return true;
			}
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 当前页面控件的绑定事件
	 */
	private void bindListener() {
		if (findViewById(R.id.content_cut) != null) {
			findViewById(R.id.content_cut).setOnClickListener(this);
		}
		findViewById(R.id.content_err).setOnClickListener(this);// 书包图片反馈
		findViewById(R.id.content_light).setOnClickListener(this);// 调节亮度
		findViewById(R.id.content_list).setOnClickListener(this);// 书包目录列表
		findViewById(R.id.content_mark).setOnClickListener(this);// 书包标签
		findViewById(R.id.content_next_iv).setOnClickListener(this);// 向右指手指
		findViewById(R.id.content_orientation).setOnClickListener(this);// 屏幕转换
		findViewById(R.id.content_page).setOnClickListener(this);// 隐藏页面显示当前页
		findViewById(R.id.content_pre_iv).setOnClickListener(this);// 向左指手指
		findViewById(R.id.content_addmark).setOnClickListener(this);
		findViewById(R.id.content_set).setOnClickListener(this);
	}

	/**
	 * 当前页面控件解绑事件
	 */
	private void unBindListener() {
		if (findViewById(R.id.content_cut) != null) {
			findViewById(R.id.content_cut).setOnClickListener(null);
		}
		findViewById(R.id.content_err).setOnClickListener(null);
		findViewById(R.id.content_light).setOnClickListener(null);
		findViewById(R.id.content_list).setOnClickListener(null);
		findViewById(R.id.content_mark).setOnClickListener(null);
		findViewById(R.id.content_next_iv).setOnClickListener(null);
		findViewById(R.id.content_orientation).setOnClickListener(null);
		findViewById(R.id.content_page).setOnClickListener(null);
		findViewById(R.id.content_pre_iv).setOnClickListener(null);
		findViewById(R.id.content_addmark).setOnClickListener(null);
		findViewById(R.id.content_set).setOnClickListener(null);
	}

	/**
	 * 跳转到下一页
	 * 
	 * @param mode
	 *            页面跳转模式，1表示页内或图内翻页，2表示跳转到下一章
	 */
	public void goNextPage(int mode) {
		// Mode 1 first scrolls a tall image, then moves through panels in cut mode, then to the
		// next image, and finally falls through to mode 2. Mode 2 moves to the next chapter.
		pointNumber++;
		if (isInfoNotNull()) {
			if (mode == 1) {
				// If what is left below is under one screen (bottom − H < H), the bottom edge is
				// aligned to the screen; otherwise the image moves up 5/6 of a screen. E.g. H
				// 1200: bottom 1800 snaps to 1200, bottom 3000 moves to 2000.
				if (touchView.getBottom() > screenH) {
					if (touchView.getBottom() - screenH * 5 / 6 - screenH / 6 < screenH) {
						positionL = touchView.getLeft();
						positionT = screenH - touchView.getHeight();
						positionB = screenH;
						positionR = touchView.getRight();
						int temp = touchView.getBottom() - screenH;
						isImageTranslate = true;
						touchView.layout(positionL, positionT, positionR,positionB);
						// The view is placed at its final position first, and the animation runs
						// from the old offset back to 0, so it seems to slide. Message 3 turns
						// touches back on after the same 500 ms.
						TranslateAnimation animation = new TranslateAnimation(0, 0, temp, 0);
						animation.setDuration(500);
						touchView.startAnimation(animation);
						handler.sendEmptyMessageDelayed(3, 500);
					} else {
						positionL = touchView.getLeft();
						positionT = touchView.getTop() - screenH * 5 / 6;
						positionB = touchView.getBottom() - screenH * 5 / 6;
						positionR = touchView.getRight();
						isImageTranslate = true;
						touchView.layout(positionL, positionT, positionR,positionB);
						TranslateAnimation animation = new TranslateAnimation(0, 0, screenH * 5 / 6.0F, 0);
						animation.setDuration(500);
						touchView.startAnimation(animation);
						handler.sendEmptyMessageDelayed(3, 500);
					}
				} else {
					// Panels come before images: cutIndex advances until it reaches the last row
					// of cutInfo.
					if (isCutMode && cutIndex < cutInfo.length - 1) {
						cutIndex++;
						// 进行分割处理
						if (bm != null) {
							bm2 = bm;
							bm = null;
						}
						try {
							bm = cutBitmap(bitmap, Integer.parseInt(cutInfo[cutIndex][0]), Integer.parseInt(cutInfo[cutIndex][1]), 
								Integer.parseInt(cutInfo[cutIndex][2])- Integer.parseInt(cutInfo[cutIndex][0]),
								Integer.parseInt(cutInfo[cutIndex][3])- Integer.parseInt(cutInfo[cutIndex][1]));
						} catch (Exception e) {
							bm = bitmap;
							e.printStackTrace();
						}
						setImageParams(touchView, bm, 0);
						touchView.setImageBitmap(bm);
						setSeekbar();
						isHaveManualMark();
						// The old panel is recycled unless it is the full image, which cutBitmap
						// and the catch can return as a fallback.
						if (bm2 != null && bm2 != bitmap) {
							bm2.recycle();
							bm2 = null;
						}
					} else {
						// Next image index -1 marks the chapter's last image, and paging then
						// moves on to the next chapter.
						if (infos[0].getNextimageindex() != -1) {
							cutIndex = 0;
							params[3] = infos[0].getNextimageindex() + "";
							loadPage();
						} else {
							goNextPage(2);
						}
					}
				}
			} else if (("-1").equals(infos[0].getNextid())) {
				DBService ds = new DBService(CartoonContentBag.this);
				final String nextChapterId = ds.getNextChapterId(params[0], params[1]);
				MyLog.d("SQL.next", "--" + nextChapterId + "--");
				if (nextChapterId != null && !"-1".equals(nextChapterId)
						&& !"".equals(nextChapterId)) {
					// 有下一章可读，书包内找
					MyLog.d("SQL", "have next chapter");
					MyLog.d("SQL.next", "--" + nextChapterId + "--");
					boolean isSDcardExist = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
					if (isSDcardExist) {
						// A chapter counts as in the bag when BOOKBAG_PATH/<cartoon>_<chapter>_4
						// exists.
						File file = new File(Config.BOOKBAG_PATH
								+ "/"
								+ params[0]
								+ "_"
								+ nextChapterId
								+"_" + "4");
						if (file.exists()) { // 书包内有这章
							// 从书包内读取这章，重新加载
							params[1] = nextChapterId;
							params[3] = "1";
							// A new bag app is made for the new chapter, which then loads from
							// image 1.
							app = new CartoonContentGeneralBagApp();
							loadPage();
						} else { // 书包内没有这章，提示选择
							// Chapter not in the bag. "继续下载" opens DownloadList for the cartoon
							// and leaves this screen open; "在线观看" opens CartoonContent at image 1
							// of that chapter and finishes this activity.
							AlertDialog.Builder dialog = new AlertDialog.Builder(CartoonContentBag.this);
							dialog.setTitle("本地漫画您已看完");
							dialog.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									Intent intent = new Intent(CartoonContentBag.this, DownloadList.class);
									intent.putExtra("id", params[0]);
									intent.putExtra("type", "2");
									if (infos != null && infos[0] != null && infos[0].getCartoonname() != null) {
										intent.putExtra("name", infos[0].getCartoonname());
									}
									startActivity(intent);
								}
							});
							dialog.setNegativeButton("在线观看",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(CartoonContentBag.this, CartoonContent.class);
									intent.putExtra("id", params[0]);
									intent.putExtra("chapterId", nextChapterId);
									intent.putExtra("type", "1");
									intent.putExtra("pageIndex", "1");
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});
							dialog.show();
						}
					} else {
						showMsg("SD卡不可用");
					}
				} else {
					// 本地没有下一章记录，联网查询下一章
					MyLog.d("SQL", "no next chapter");
					// The progress dialog appears only after the first load. Cancelling it
					// finishes the activity, as in loadPage.
					if (!isFirstLoad) {
						this.dialog = new Dialog(CartoonContentBag.this);
						this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						this.dialog.setContentView(R.layout.progress_bar);
						this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
						this.dialog.show();
					}
					new Thread() {
						public void run() {
							super.run();
							// The online lookup runs off the UI thread, and dialogs and messages
							// come back through runOnUiThread.
							CartoonContentInfo onlineInfos[] = (CartoonContentInfo[]) new CartoonContentGeneralApp().getInfos(params, CartoonContentBag.this);
							if (onlineInfos != null && onlineInfos.length > 0
									&& onlineInfos[0] != null) {
								if (onlineInfos[0].getNextid() != null
										&& !"-1".equals(onlineInfos[0].getNextid())) {
									final String nextChapterId = onlineInfos[0].getNextid();
									DBService ds = new DBService(CartoonContentBag.this);
									ds.updataNextChapter(params[0], params[1], nextChapterId);
									runOnUiThread(new Runnable() {
										public void run() {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
											boolean isSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
											if (isSDcardExist) {
												File file = new File(Config.BOOKBAG_PATH + "/" + params[0] + "_" + nextChapterId + "_" + "4");
												if (file.exists()) { // 书包内有这章
													// 从书包内读取这章，重新加载
													params[1] = nextChapterId;
													params[3] = "1";
													app = new CartoonContentGeneralBagApp();
													loadPage();
												} else { // 书包内没有这章，提示选择
													AlertDialog.Builder dialog = new AlertDialog.Builder(CartoonContentBag.this);
													dialog.setTitle("本地漫画您已看完");
													dialog.setPositiveButton("继续下载",new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															Intent intent = new Intent(CartoonContentBag.this,DownloadList.class);
															intent.putExtra("id", params[0]);
															intent.putExtra("type", "2");
															if (infos != null && infos[0] != null && infos[0].getCartoonname() != null) {
																intent.putExtra("name", infos[0].getCartoonname());
															}
															startActivity(intent);
														}
													});
													dialog.setNegativeButton("在线观看", 
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																Intent intent = new Intent(CartoonContentBag.this, CartoonContent.class);
																intent.putExtra("id", params[0]);
																intent.putExtra("chapterId", nextChapterId);
																intent.putExtra("type", "1");
																intent.putExtra("pageIndex", "1");
																intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																startActivity(intent);
																finish();
															}
														});
													dialog.show();
												}
											} else {
												showMsg("SD卡不可用");
											}
										}
									});
								} else {
									// Both a "-1" or missing next id and a failed lookup end with
									// the no-next-chapter message.
									runOnUiThread(new Runnable() {
										public void run() {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
											showMsg(R.string.content_no_nextchapter);
										}
									});
								}
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										showMsg(R.string.content_no_nextchapter);
									}
								});
							}
						}
					}.start();
				}
			} else {
				// 有下一章可读，书包内找
				MyLog.d("BAG", "have next chapter");
				// The page names its next chapter, so the bag file is checked directly, with no
				// database lookup.
				boolean isSDcardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (isSDcardExist) {
					File file = new File(Config.BOOKBAG_PATH + "/" + params[0]
							+ "_" + infos[0].getNextid()+ "_" + "4");
					if (file.exists()) { // 书包内有这章
						// 从书包内读取这章，重新加载
						params[1] = infos[0].getNextid();
						params[3] = "1";
						app = new CartoonContentGeneralBagApp();
						loadPage();
					} else { // 书包内没有这章，提示选择
						AlertDialog.Builder dialog = new AlertDialog.Builder(CartoonContentBag.this);
						dialog.setTitle("本地漫画您已看完");
						dialog.setPositiveButton("继续下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												CartoonContentBag.this,
												DownloadList.class);
										intent.putExtra("id", params[0]);
										intent.putExtra("type", "2");
										if (infos != null
												&& infos[0] != null
												&& infos[0].getCartoonname() != null) {
											intent.putExtra("name",
													infos[0].getCartoonname());
										}
										startActivity(intent);
									}
								});
						dialog.setNegativeButton("在线观看",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												CartoonContentBag.this,
												CartoonContent.class);
										intent.putExtra("id", params[0]);
										intent.putExtra("chapterId",
												infos[0].getNextid());
										intent.putExtra("type", "1");
										intent.putExtra("pageIndex", "1");
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								});
						dialog.show();
					}
				} else {
					showMsg("SD卡不可用");
				}
			}
		}
	}

	/**
	 * 跳转到上一页
	 * 
	 * @param mode
	 *            页面跳转模式，1表示页内或图内翻页，2表示跳转到上一章
	 */
	public void goPrePage(int mode) {
		// Mirrors goNextPage going back: scroll up, then the previous panel, then the previous
		// image, then the previous chapter.
		pointNumber++;
		if (!isInfoNotNull()) {
			return;
		}
		if (mode == 1) {
			if (touchView.getTop() < 0) {
				// If less than a screen remains above (top + H > 0), the top edge is aligned to 0;
				// otherwise the image moves down 5/6 of a screen.
				if (touchView.getTop() + screenH * 5 / 6 + screenH / 6 > 0) {
					positionL = touchView.getLeft();
					positionT = 0;
					positionB = touchView.getHeight();
					positionR = touchView.getRight();
					int temp = touchView.getTop();
					isImageTranslate = true;
					touchView.layout(positionL, positionT, positionR, positionB);
					TranslateAnimation animation = new TranslateAnimation(0, 0,
							temp, 0);
					animation.setDuration(500);
					touchView.startAnimation(animation);
					handler.sendEmptyMessageDelayed(3, 500);
				} else {
					positionL = touchView.getLeft();
					positionT = touchView.getTop() + screenH * 5 / 6;
					positionB = touchView.getBottom() + screenH * 5 / 6;
					positionR = touchView.getRight();
					isImageTranslate = true;
					touchView.layout(positionL, positionT, positionR, positionB);
					TranslateAnimation animation = new TranslateAnimation(0, 0,
							-screenH * 5 / 6.0F, 0);
					animation.setDuration(500);
					touchView.startAnimation(animation);
					handler.sendEmptyMessageDelayed(3, 500);
				}
			} else {
				// Cut mode steps back through panels until panel 0, and the shown panel's bookmark
				// state is refreshed after each step.
				if (isCutMode && cutIndex > 0) {
					cutIndex--;
					// 进行分割处理
					if (bm != null) {
						bm2 = bm;
						bm = null;
					}
					try {
						bm = cutBitmap(bitmap,Integer.parseInt(cutInfo[cutIndex][0]),
										Integer.parseInt(cutInfo[cutIndex][1]),
										Integer.parseInt(cutInfo[cutIndex][2])- Integer.parseInt(cutInfo[cutIndex][0]),
										Integer.parseInt(cutInfo[cutIndex][3])- Integer.parseInt(cutInfo[cutIndex][1]));
					} catch (Exception e) {
						bm = this.bitmap;
						e.printStackTrace();
					}
					setImageParams(touchView, bm, 0);
					touchView.setImageBitmap(bm);
					setSeekbar();
					isHaveManualMark();
					if (bm2 != null && bm2 != bitmap) {
						bm2.recycle();
						bm2 = null;
					}
				} else {
					if (infos[0].getPreimageindex() != -1) {
						// In cut mode cutPre is set, so initPage replaces this 0 with the previous
						// image's last panel.
						if (isCutMode) {
							cutPre = true;
						}
						cutIndex = 0;
						params[3] = infos[0].getPreimageindex() + "";
						loadPage();
					} else {
						goPrePage(2);
					}
				}
			}
		} else {
			// A previous id of "-1" ends navigation with a message; unlike goNextPage, no lookup
			// follows.
			if ("-1".equals(infos[0].getPreid())) {
				showMsg(R.string.content_no_prechapter);
			} else {
				boolean isSDcardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (isSDcardExist) {
					File file = new File(Config.BOOKBAG_PATH + "/" + params[0]
							+ "_" + infos[0].getPreid() + "_" + "4");
					if (file.exists()) {
						params[1] = infos[0].getPreid();
						params[3] = "1";
						app = new CartoonContentGeneralBagApp();
						loadPage();
					} else { /* 书包内没有这章，找网络 */
						AlertDialog.Builder dialog = new AlertDialog.Builder(CartoonContentBag.this);
						dialog.setTitle("请您选择浏览方式");
						dialog.setPositiveButton("继续下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// 下载或缓存
										Intent intent = new Intent(CartoonContentBag.this,DownloadList.class);
										intent.putExtra("id", params[0]);
										intent.putExtra("type", "2");
										if (infos != null
												&& infos[0] != null
												&& infos[0].getCartoonname() != null) {
											intent.putExtra("name",
													infos[0].getCartoonname());
										}
										startActivity(intent);
									}
								});
						dialog.setNegativeButton("在线观看",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// 在线观看
										Intent intent = new Intent(CartoonContentBag.this,CartoonContent.class);
										intent.putExtra("id", params[0]);
										intent.putExtra("chapterId",infos[0].getPreid());
										intent.putExtra("type", "2");
										intent.putExtra("pageIndex", "1");
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								});
						dialog.show();
					}
				} else {
					showMsg("SD卡不可用");
				}
			}
		}
	}

	/**
	 * 设置图片控件的显示参数
	 * 
	 * @param imageView
	 *            控件
	 * @param bitmap
	 *            控件对应的图片
	 * @param mode
	 *            未使用
	 */
	public void setImageParams(ImageView imageView, Bitmap bitmap, int mode) {
		// Fits the picture to the screen width with integer math, height = screenW·h/w. A picture
		// taller than the screen starts at y 0; a shorter one is centred. E.g. on 720×1280,
		// 1000×500 gives 720×360 at y 460.
		if (imageView != null && bitmap != null) {
			if (screenW * bitmap.getHeight() / bitmap.getWidth() > screenH) {
				imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenW,
						screenW * bitmap.getHeight() / bitmap.getWidth(), 0, 0));
			} else {
				imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
						screenW,
						screenW * bitmap.getHeight() / bitmap.getWidth(),
						0,
						(screenH - screenW * bitmap.getHeight()
								/ bitmap.getWidth()) / 2));
			}
		}
	}

	/**
	 * 设置书包页码及相关操作
	 */
	public void setSeekbar() {
		// In cut mode the seek bar covers every panel in the chapter (pointnum), placed with the
		// same panel sum as the bookmark button. Otherwise it covers the images.
		if (infos[0].getCount() != 0) {
			if (isCutMode) {
				String[] points = infos[0].getPointindex().split("_");
				int[] pointNums = new int[points.length];
				int i;
				for (i = 0; i < pointNums.length; i++) {
					pointNums[i] = Integer.parseInt(points[i]);
				}
				int currentIndex = 0;
				for (i = 0; i < infos[0].getImageindex() - 1; i++) {
					currentIndex += pointNums[i];
				}
				currentIndex = cutIndex + currentIndex + 1;
				seekBar2 = (SeekBar) findViewById(R.id.content_seekbar3);
				seekBar2.setVisibility(View.VISIBLE);
				String progress = currentIndex + "/" + infos[0].getPointnum();
				((TextView) findViewById(R.id.top_tv4)).setText(progress);
				((TextView) findViewById(R.id.top_tv6)).setText(progress);
				// E.g. pointnum "9" gives max 8 and progress 0..8, which the labels show as 1..9.
				seekBar2.setMax(Integer.parseInt(infos[0].getPointnum()) - 1);
				seekBar2.setProgress(0);
				seekBar2.setProgress(currentIndex - 1);
				seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (isInfoNotNull()) {
							int temp = 0;
							// Maps progress back to an image and panel. Walking the running panel
							// totals, the first total above progress + 1 gives cutIndex = progress
							// − previous total; an equal total gives that image's last panel. E.g.
							// counts 3, 2, 4 and progress 4: image 2, panel 1.
							for (int i = 1; i <= pointNums.length; i++) {
								temp += pointNums[i - 1];
								if (temp > seekBar2.getProgress() + 1) {
									params[3] = i + "";
									cutIndex = seekBar2.getProgress()
											- (temp - pointNums[i - 1]);
									mark = true;
									loadPage();
									break;
								} else if (temp == seekBar2.getProgress() + 1) {
									params[3] = i + "";
									cutIndex = pointNums[i - 1] - 1;
									mark = true;
									loadPage();
									break;
								}
							}
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// While dragging, only the labels follow the thumb. Loading waits for the
						// release.
						if (isInfoNotNull()) {
							((TextView) findViewById(R.id.top_tv4))
									.setText((progress + 1) + "/"
											+ (seekBar.getMax() + 1));
							((TextView) findViewById(R.id.top_tv6))
									.setText((progress + 1) + "/"
											+ (seekBar.getMax() + 1));
						}
					}
				});
				seekBar2.invalidate();
			} else {
				String progress = infos[0].getImageindex() + "/"
						+ infos[0].getCount();
				((TextView) findViewById(R.id.top_tv4)).setText(progress);
				((TextView) findViewById(R.id.top_tv6)).setText(progress);
				seekBar2 = (SeekBar) findViewById(R.id.content_seekbar3);
				seekBar2.setVisibility(View.VISIBLE);
				seekBar2.setMax(infos[0].getCount() - 1);
				seekBar2.setProgress(0);
				seekBar2.setProgress(infos[0].getImageindex() - 1);
				seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						// In whole-image mode a reload happens only if the chosen image differs
						// from params[3].
						if (isInfoNotNull()
								&& Integer.parseInt((params[3])) != seekBar2
										.getProgress() + 1) {
							params[3] = (seekBar2.getProgress() + 1) + "";
							loadPage();
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (isInfoNotNull()) {
							((TextView) findViewById(R.id.top_tv4)).setText((progress + 1)
											+ "/" + (seekBar.getMax() + 1));
							((TextView) findViewById(R.id.top_tv6)).setText((progress + 1)
											+ "/" + (seekBar.getMax() + 1));
						}
					}
				});
				seekBar2.invalidate();
			}
		} else {
			seekBar2.setVisibility(View.GONE);
		}
	}

	/**
	 * 滑出滑入菜单栏
	 */
	public void startMenuAnimotion() {
		// Showing the menu slides the bottom bar up from linearH and the top bar down from
		// −topLinearH. Hiding saves the current heights for the next show, plays the exit
		// animation and sets both bars GONE.
		if (linear.getVisibility() == View.GONE) {
			linear.setVisibility(View.VISIBLE);
			topLinear.setVisibility(View.VISIBLE);
			TranslateAnimation animation1 = new TranslateAnimation(0, 0,linearH, 0);
			TranslateAnimation animation2 = new TranslateAnimation(0, 0,-topLinearH, 0);
			animation1.setDuration(500);
			animation2.setDuration(500);
			linear.startAnimation(animation1);
			topLinear.startAnimation(animation2);
		} else {
			linearH = linear.getHeight();
			topLinearH = topLinear.getHeight();
			TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0,linear.getHeight());
			TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0,-linear.getHeight());
			animation1.setDuration(500);
			animation2.setDuration(500);
			linear.startAnimation(animation1);
			topLinear.startAnimation(animation2);
			linear.setVisibility(View.GONE);
			topLinear.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示新手指南
	 * 
	 * @param orientation
	 *            竖屏(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)或横屏
	 *            (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	 */
	private void showBeginnerGuide(final int orientation) {
		// Indicator images, picked by the WorkSpace's current screen index 0..3.
		final int[] point_horizontal = {
				R.drawable.newbie_guide_horizontal_point1,
				R.drawable.newbie_guide_horizontal_point2,
				R.drawable.newbie_guide_horizontal_point3,
				R.drawable.newbie_guide_horizontal_point4 };
		final int[] point_vertical = {
				R.drawable.newbie_guide_vertical_point1,
				R.drawable.newbie_guide_vertical_point2,
				R.drawable.newbie_guide_vertical_point3,
				R.drawable.newbie_guide_vertical_point4 };
		final WorkSpace workSpace = (WorkSpace) findViewById(R.id.hint_image);
		final ImageView imageView = (ImageView) findViewById(R.id.image_layout_beginner_guide_point);
		workSpace
				.setOnCurrentViewChangedListener(new WorkSpace.OnCurrentViewChangedListener() {

					public void onCurrentViewChanged(View view, int currentview) {
						if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							imageView
									.setImageResource(point_horizontal[currentview]);
						} else {
							imageView
									.setImageResource(point_vertical[currentview]);
						}

					}

				});
		// Tapping any guide screen moves to the next one; tapping the last screen closes the
		// guide.
		for (int i = 0; i < workSpace.getChildCount(); i++) {
			final int j = i;
			workSpace.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (j != workSpace.getChildCount() - 1) {
						workSpace.snapToScreen(workSpace.getCurrentView() + 1);
					} else {
						findViewById(R.id.relative_layout_beginner_guide)
								.setVisibility(View.GONE);
					}
				}
			});
		}
		// The shortcut buttons jump straight to guide screens 1, 2 and 3, and the settings
		// shortcut opens CartoonSet.
		findViewById(R.id.image_layout_beginner_guide_click).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						workSpace.snapToScreen(1);
					}
				});
		findViewById(R.id.image_layout_beginner_guide_slip).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						workSpace.snapToScreen(2);
					}
				});
		findViewById(R.id.image_layout_beginner_guide_volume).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						workSpace.snapToScreen(3);
					}
				});
		findViewById(R.id.image_layout_beginner_guide_setting).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(CartoonContentBag.this,
								CartoonSet.class));
					}
				});
		// Each call restarts the guide at its first screen.
		workSpace.setCurrentView(0);
	}

	/**
	 * 多点触控时两个触点间的距离
	 * 
	 * @param event
	 * @return 两个触点的距离
	*/
	private float spacing(MotionEvent event) {
		// Straight-line distance between pointers 0 and 1 in view coordinates, e.g. (0,0) and
		// (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 多点触控时两个触点间的中点
	 * 
	 * @param point
	 * @param event
	*/
	private void midPoint(PointF point, MotionEvent event) {
		// Midpoint in view coordinates, e.g. (100,200) and (300,400) give (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 判断是否有手工书签
	 */
	private void isHaveManualMark() {
		// Queries t_manualmark for the shown page and sets both the flag and the bookmark button.
		// Cut mode matches the panel with mode 1; whole-image mode matches any mode other than 1.
		isHaveManualMark = false;
		MarkSQLiteOpenHelp mdbh = null;
		Cursor cursor = null;
		if (isCutMode) {
			try {
				mdbh = new MarkSQLiteOpenHelp(this);
				SQLiteDatabase db = mdbh.getWritableDatabase();
				cursor = db.query("t_manualmark", null,
						"cartoon_id=? and chapter_id=? and type=? and image_index=? and image_cut_index=? and cartoon_mode=?",
						new String[] { infos[0].getCartoonid(),
								infos[0].getChapterid(), infos[0].getType(),
								infos[0].getImageindex() + "", cutIndex + "",
								isCutMode ? "1" : "0" }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					((TextView) findViewById(R.id.content_addmark_tv)).setText("移除书签");
					((ImageView) findViewById(R.id.content_addmark_iv)).setBackgroundResource(R.drawable.manual_mark_del_seld);
					isHaveManualMark = true;
				} else {
					((TextView) findViewById(R.id.content_addmark_tv)).setText("添加书签");
					((ImageView) findViewById(R.id.content_addmark_iv)).setBackgroundResource(R.drawable.content_addmark_seld);
					isHaveManualMark = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A failed query leaves the flag false and the button as it was. The cursor and
				// helper are closed on every path.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (mdbh != null) {
					mdbh.close();
				}
			}
		} else {
			try {
				mdbh = new MarkSQLiteOpenHelp(this);
				SQLiteDatabase db = mdbh.getWritableDatabase();
				cursor = db.query("t_manualmark", null,
						"cartoon_id=? and chapter_id=? and type=? and image_index=? and cartoon_mode!=?",
						new String[] { infos[0].getCartoonid(),
								infos[0].getChapterid(), infos[0].getType(),
								infos[0].getImageindex() + "", "1" }, null,
						null, null);
				if (cursor != null && cursor.getCount() > 0) {
					((TextView) findViewById(R.id.content_addmark_tv)).setText("移除书签");
					((ImageView) findViewById(R.id.content_addmark_iv))
							.setBackgroundResource(R.drawable.manual_mark_del_seld);
					isHaveManualMark = true;
				} else {
					((TextView) findViewById(R.id.content_addmark_tv)).setText("添加书签");
					((ImageView) findViewById(R.id.content_addmark_iv))
							.setBackgroundResource(R.drawable.content_addmark_seld);
					isHaveManualMark = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (mdbh != null) {
					mdbh.close();
				}
			}
		}
	}
	
	/**
	 * 根据传入值来分割图片，并返回分割后的图片
	 * 
	 * @param srcBitmap
	 *            未进行任何操作的原始图
	 * @param cutLeft
	 *            分割的左边位置
	 * @param cutTop
	 *            分割的上边位置
	 * @param cutWidth
	 *            分割区域的宽度
	 * @param cutHeight
	 *            分割区域的高度
	 * @return 返回分割后的图片
	 */
	private Bitmap cutBitmap(Bitmap srcBitmap, int cutLeft, int cutTop,
			int cutWidth, int cutHeight) {
		Bitmap bitmap = null;
		// Clamps the region to the bitmap edges; a region that createBitmap rejects gives the
		// whole image, as the callers' fallback for a panel they can't read does.
		if (cutLeft + cutWidth >= srcBitmap.getWidth()) {
			// E.g. bitmap width 800, left 600, width 300: 900 ≥ 800, so the width becomes 200.
			cutWidth = srcBitmap.getWidth() - cutLeft;
		}
		if (cutTop + cutHeight >= srcBitmap.getHeight()) {
			cutHeight = srcBitmap.getHeight() - cutTop;
		}
		try {
			bitmap = Bitmap.createBitmap(srcBitmap, cutLeft, cutTop, cutWidth,cutHeight);
		} catch (Exception e) {
			bitmap = srcBitmap;
		}
		return bitmap;
	}
}
