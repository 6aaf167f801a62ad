/*
 * Shows one comic page image at a time and lets the reader page, zoom, pan and bookmark it. Each
 * page is shown either whole or, in cut mode, as one rectangular piece of a larger image. onResume
 * applies the saved orientation through changeOrientation and init, which rebuild the layout, then
 * calls loadPage, which starts a GetInfoThread. doTask fetches page data into infos from the ids
 * in params, and initPage decodes and displays it. Touches, keys and menu buttons rewrite params
 * or cutIndex and move touchView by calling layout() with the shared positionL/T/R/B fields. The
 * "content" preferences hold the reading mode, orientation, brightness, counter visibility and
 * guide flags. The "config" preferences hold the volume-key, multitouch and fling switches.
 */
package com.norveza.cartoon.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.cartoon.app.CartoonContentGeneralApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonContentInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.MyLog;
import com.norveza.cartoon.common.NewCase;
import com.norveza.cartoon.common.Tip;
import com.norveza.cartoon.common.TouchView;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.norveza.cartoon.common.WorkSpace;
import com.norveza.cartoon.db.MarkDAO;
import com.norveza.cartoon.db.MarkSQLiteOpenHelp;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.version.ConfigVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CartoonContent extends ActivityBase implements OnClickListener {

	/** 分割模式返回的数据,String[张][x1,y1,x2,y2] */
	private String[][] cutInfo;
	/** 界面消息处理用的handler（时间、网络状态、点击、菜单） */
	private Handler handler;
	/** 参数中获取的漫画id，章节id，页码id，加载图片用 */
	private String[] params;
	/** 内容实体类，用于存储该章节的内容数据 */
	private CartoonContentInfo[] infos;
	/** 用于加载章节内容的组件，用于加载章节内容，执行加载动作 */
	private NewCase pageCase;
	/** 用于记录圈圈动画播放的组件 */
	private AnimationDrawable ad;

	/** 屏幕宽，长 */
	private int screenW, screenH;
	/** 记录是否为分割模式 */
	private boolean isCutMode;
	/** 分割模式下当前显示的分图序号 */
	private int cutIndex;
	/** 切换章节时，缓存图片 */
	private Bitmap bitmap, bitmap2, bm, bm2;
	/** 当前页是否有手动标签 */
	private boolean isHaveManualMark;
	/** 切换到上一张图片时，记录是否应显示其最后一个分图 */
	private boolean cutPre = false;

	/** 记录屏幕上下分别被偏移的部分，左上角是坐标轴的原点 */
	private int positionL, positionT, positionR, positionB;
	/**
	 * startX/startY are the raw point where the current touch began, and endX/endY the latest
	 * point read at move or up. startTop/startBottom are the image edges at touch-down, so a fling
	 * turns the page only if that edge was already on screen when the gesture began.
	 */
	private int startX, startY, endX, endY, startBottom, startTop;
	/**
	 * The last raw point applied during a drag, so each move event shifts the image only by the
	 * distance since the previous event and not since touch-down.
	 */
	private int moveX, moveY;
	/**
	 * Pixel threshold between a tap and a gesture. A tap needs both axes under 20 px. A fling
	 * needs both axes at 20 px or more at release. A drag starts once either axis reaches 20 px.
	 */
	private static final int CLICKORMOVE = 20;
	/**
	 * A double-tap on a fit-width image maps each edge to 1.8 * edge - 0.8 * tapPoint, which
	 * scales the view 1.8 times with the tap point fixed. Example: left 0, right 480, tap x 240
	 * gives left -192 and right 672, width 864, with x 240 still at the middle.
	 */
	private static final float SCALE = 0.8f;
	/**
	 * The top bar and bottom bar of the menu, shown and hidden together by startMenuAnimotion.
	 */
	private RelativeLayout topLinear;
	private LinearLayout linear;
	/**
	 * Slide-in offsets in pixels for the bottom and top bars. They start from density-based
	 * guesses in init and are replaced by the measured heights each time the menu hides.
	 */
	private int linearH;
	private int topLinearH;
	/**
	 * isDoubleClick is set when two taps end less than 200 ms apart. The delayed message 1 from
	 * the first tap then sees it set and skips the single-tap action, so a double-tap only zooms.
	 */
	private boolean isDoubleClick;
	private long firstTouch, secondTouch;
	// a handler for auto Update ui
	private UIUpdateHandler uiHandler;
	/**
	 * The image view itself. Its position and size are set directly with layout() rather than
	 * through layout params, apart from setImageParams.
	 */
	private TouchView touchView;
	/**
	 * Obtained on first touch and fed every event, so the velocity read at release covers the
	 * whole gesture, in pixels per second.
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * mark keeps an externally chosen cutIndex through exactly one initPage, which then clears it.
	 * isMulitClick marks that a second finger went down, so the next release is neither a tap nor
	 * a fling. isZoom is true while two fingers are down. isImageTranslate is true during the 500
	 * ms scroll animation and sends touches to the superclass until message 3 clears it.
	 */
	private boolean mark, isMulitClick, isZoom, isImageTranslate;
	/**
	 * The first load shows the inline loading animation instead of a progress dialog. It is
	 * cleared when initPage stops that animation.
	 */
	private boolean isFirstLoad = true;
	private SeekBar seekBar2;
	private CartoonContentGeneralApp app;
	/**
	 * dialog is the progress dialog for later loads, and cancelling it closes the activity.
	 * lightDialog is the brightness dialog, and any touch on the activity while it shows dismisses
	 * it.
	 */
	private Dialog dialog, lightDialog;
	/**
	 * point is the pinch midpoint, reused on each move. oldDist is the finger distance at the last
	 * applied zoom step.
	 */
	private PointF point = new PointF();
	private float oldDist;

	private RelativeLayout relative_beginnerGuide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only when the activity is recreated from saved state are the version and config values
		// passed to ConfigVersion again.
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr,
					R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO,
					Config.SOFT_ID, Config.MIN_SDK_VERSION,
					Config.ENC_KEY);
		}
		uiHandler = new UIUpdateHandler(this);
		app = new CartoonContentGeneralApp();
		pageCase = new NewCase(this);
		// params holds [cartoon id, chapter id, "1", page index]. Index 3 is the image number
		// within the chapter and index 2 stays "1". Page turns and the seek bar rewrite indexes 1
		// and 3.
		params = new String[] { "", "", "1", "1" };
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.getString("id") != null) {
				params[0] = bundle.getString("id");
			}
			if (bundle.getString("chapterId") != null) {
				params[1] = bundle.getString("chapterId");
			}
			if (bundle.getString("pageIndex") != null) {
				params[3] = bundle.getString("pageIndex");
			}
			// The extra is parsed with Integer.parseInt, so a non-numeric value throws here.
			// Setting mark makes the first initPage keep this piece instead of resetting to piece
			// 0.
			if (bundle.getString("cutIndex") != null) {
				cutIndex = Integer.parseInt(bundle.getString("cutIndex"));
				mark = true;
			} else {
				mark = false;
			}
			// A non-empty "mode" extra overrides the stored reading mode. "1" gives cut mode in
			// landscape, "0" gives whole images in landscape, and any other value gives whole
			// images in portrait. An absent or empty extra leaves the preferences untouched.
			Editor editor = getSharedPreferences("content", MODE_PRIVATE).edit();
			if (bundle.getString("mode") != null
					&& !"".equals(bundle.getString("mode"))) {
				if ("1".equals(bundle.getString("mode"))) {
					editor.putBoolean("cutModle", true);
					editor.putInt("orientation", 0);
				} else if ("0".equals(bundle.getString("mode"))) {
					editor.putBoolean("cutModle", false);
					editor.putInt("orientation", 0);
				} else {
					editor.putBoolean("cutModle", false);
					editor.putInt("orientation", 1);
				}
				editor.commit();
			}
		}
		// Message codes: 0 is a clock and network update, 1 is a single tap delayed 200 ms, 2
		// toggles the menu, and 3 ends a scroll animation.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Each label is updated only when its key is present, so a message without
					// "net" leaves the last network text in place.
					if (msg.getData() != null) {
						if (msg.getData().getString("time") != null) {
							if (findViewById(R.id.top_tv2) != null) {
								((TextView) findViewById(R.id.top_tv2))
										.setText(msg.getData().getString("time"));
							}
						}
						if (msg.getData().getString("net") != null) {
							if (findViewById(R.id.top_tv1) != null) {
								((TextView) findViewById(R.id.top_tv1))
										.setText(msg.getData().getString("net"));
							}
						}
					}
					break;
				// Tap zones in landscape: the left third goes back and the right third goes
				// forward. In the middle column the top third and bottom third go forward, and the
				// centre opens the menu. In portrait: the left third goes back, the middle column
				// between 2/5 and 4/5 of the height opens the menu, and everything else goes
				// forward. Example on 480x800 portrait: (300,500) opens the menu, while (300,200)
				// goes forward.
				case 1:
					// Uses endX/endY as stored by the release that posted this message. It does
					// nothing if that tap became a double-tap or the finger travelled 20 px or
					// more on either axis.
					if (!isDoubleClick
							&& Math.abs(endX - startX) < CLICKORMOVE
							&& Math.abs(endY - startY) < CLICKORMOVE) {
						if (screenW > screenH) {
							if (endX < screenW / 3) {
								goPrePage(1);
							} else if (endX > screenW / 3 * 2) {
								goNextPage(1);
							} else {
								if (endY < screenH / 3) {
									goNextPage(1);
									return;
								} else if (endY > screenH * 2 / 3) {
									goNextPage(1);
									return;
								}
								startMenuAnimotion();
								return;
							}
						} else if (endX < screenW / 3) {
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
				default:
					break;
				}
			}
		};
		// Runs until the activity is finishing and posts the time as HH:mm, plus the network type,
		// about once per second.
		new Thread() {
			public void run() {
				while (!isFinishing()) {
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					String time = sdf.format(date);
					Message message = Message.obtain(handler, 0);
					Bundle bundle = new Bundle();
					bundle.putString("time", time);
					// 判断当前网络类型是 2G/3G/wifi
					ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netWorkInfo = conMan.getActiveNetworkInfo();
					// With no active network, no "net" key is added and the label keeps its
					// previous text.
					if (netWorkInfo != null) {
						// 判断 wifi/2G/3G
						if ("WIFI".equalsIgnoreCase(netWorkInfo.getTypeName())) {
							bundle.putString("net", "WIFI");
						} else {
							TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							int type = tm.getNetworkType();
							// Any mobile type other than GPRS, CDMA, EDGE or 1xRTT is labelled
							// "3G".
							if (type == TelephonyManager.NETWORK_TYPE_GPRS
									|| type == TelephonyManager.NETWORK_TYPE_CDMA
									|| type == TelephonyManager.NETWORK_TYPE_EDGE
									|| type == TelephonyManager.NETWORK_TYPE_1xRTT) {
								bundle.putString("net", "GPRS");
							} else {
								bundle.putString("net", "3G");
							}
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

	@Override
	protected void onPause() {
		// Saves the current cut mode so that init restores it on the next landscape layout. The
		// key spelling "cutModle" must match everywhere it is read.
		Editor editor = getSharedPreferences("content", MODE_PRIVATE).edit();
		editor.putBoolean("cutModle", isCutMode);
		editor.commit();
		// Auto-saves a bookmark for the current image and piece, with type forced to "1". This
		// happens only when the loaded info has both a cartoon id and a type.
		if (infos != null && infos[0] != null && infos[0].getCartoonid() != null
				&& infos[0].getType() != null) {
			infos[0].setType("1");
			MarkDAO.autoSaveMark(this, infos[0], cutIndex);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Orientation 0 is landscape and is the default. The layout is rebuilt before loadPage so
		// the page is drawn into the fresh views, and every resume reloads the page named by
		// params.
		int orientation = getSharedPreferences("content", MODE_PRIVATE).getInt(
				"orientation", 0);
		changeOrientation(orientation);
		loadPage();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Deletes every file directly inside the temp folder while external storage is mounted.
		// initPage looks there first by file name, so after this it decodes from the in-memory
		// bytes instead.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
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

	@Override
	protected void onDestroy() {
		// Drops the displayed bitmaps and the page bytes so that they are not held after the
		// activity ends.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true, so the menu and volume keys are always consumed. With the "volume"
		// setting off, the volume keys do nothing at all.
		boolean flag = true;
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			startMenuAnimotion();
			break;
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
		// Back first closes the beginner guide if it is showing. Otherwise it falls through to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			if (findViewById(R.id.relative_layout_beginner_guide).isShown()) {
				findViewById(R.id.relative_layout_beginner_guide).setVisibility(
						View.GONE);
				break;
			}
			// 指引未显示时交给父类处理
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * 初始化界面布局
	 * 
	 */
	private void init(int orientation) {
		// Width and height are swapped when needed, so landscape always has screenW at least
		// screenH and portrait the reverse. The tap zones, double-tap sizing and bookmark mode all
		// compare the two values.
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		screenH = getWindowManager().getDefaultDisplay().getHeight();
		if (orientation == 0) {
			int tempScreenW;
			if (screenW < screenH) {
				tempScreenW = screenW;
				screenW = screenH;
				screenH = tempScreenW;
			}
			setContentView(R.layout.cartoon_content_land);
			((TextView) findViewById(R.id.content_orientation_tv))
					.setText("竖屏模式");
			// Cut mode applies only in landscape and defaults to on when nothing is stored. The
			// button label and icon show the mode that a press switches to.
			isCutMode = getSharedPreferences("content", MODE_PRIVATE)
					.getBoolean("cutModle", true);
			if (isCutMode) {
				((TextView) findViewById(R.id.content_cut_tv))
						.setText("原图模式");
				((ImageView) findViewById(R.id.content_cut_iv))
						.setBackgroundResource(R.drawable.content_nocut_seld);
			} else {
				((TextView) findViewById(R.id.content_cut_tv))
						.setText("分图模式");
				((ImageView) findViewById(R.id.content_cut_iv))
						.setBackgroundResource(R.drawable.content_cut_seld);
			}
			// Initial bottom-bar offset of 27 dp converted to pixels. For example, density 1.5
			// gives 40.
			linearH = (int) (getResources().getDisplayMetrics().density * 27);
		} else {
			int tempScreenW;
			if (screenW > screenH) {
				tempScreenW = screenW;
				screenW = screenH;
				screenH = tempScreenW;
			}
			setContentView(R.layout.cartoon_content_portrait);
			((TextView) findViewById(R.id.content_orientation_tv))
					.setText("横屏模式");
			isCutMode = false;
			// Portrait never uses cut mode and has a taller bottom bar, 114 dp.
			linearH = (int) (getResources().getDisplayMetrics().density * 114);
		}
		topLinearH = (int) (getResources().getDisplayMetrics().density * 20);
		touchView = (TouchView) findViewById(R.id.viewscroll);
		seekBar2 = (SeekBar) findViewById(R.id.content_seekbar3);
		linear = (LinearLayout) findViewById(R.id.linear);
		topLinear = (RelativeLayout) findViewById(R.id.top_linear);
		relative_beginnerGuide = (RelativeLayout) this
				.findViewById(R.id.relative_layout_beginner_guide);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Brightness preference: -100 means unset and leaves the window as is. 0 maps to -1, which
		// follows the system setting. 1 to 100 map to 0.01 to 1.0, so 40 becomes 0.4.
		int progress = getSharedPreferences("content", MODE_PRIVATE).getInt(
				"light", -100);
		if (progress != -100) {
			lp.screenBrightness = progress == 0 ? -1 : (float) progress / 100;
		}
		getWindow().setAttributes(lp);
		// Status 0, which is also the default, shows the page counter.
		if (getSharedPreferences("content", MODE_PRIVATE).getInt("status", 0) == 0) {
			findViewById(R.id.content_status).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.content_page_tv)).setText("隐藏页码");
		} else {
			findViewById(R.id.content_status).setVisibility(View.GONE);
			((TextView) findViewById(R.id.content_page_tv)).setText("显示页码");
		}
		// Menu buttons respond only when page data is loaded. The back and guide buttons below are
		// bound in every case.
		if (isInfoNotNull()) {
			bindListener();
		} else {
			unBindListener();
		}
		findViewById(R.id.top_tv5).setOnClickListener(this);
		findViewById(R.id.top_tv7).setOnClickListener(this);

		SharedPreferences sharedPreferences = getSharedPreferences("content",
				MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The beginner guide opens automatically once per orientation. Its flags, help_w and
		// help_h, are written before it shows.
		if (orientation == 0 && sharedPreferences.getInt("help_w", 0) == 0) {
			relative_beginnerGuide.setVisibility(View.VISIBLE);
			editor.putInt("help_w", 1);
			editor.commit();
			showBeginnerGuide(0);
		} else if (orientation == 1
				&& sharedPreferences.getInt("help_h", 0) == 0) {
			relative_beginnerGuide.setVisibility(View.VISIBLE);
			editor.putInt("help_h", 1);
			editor.commit();
			showBeginnerGuide(1);
		} else {
			relative_beginnerGuide.setVisibility(View.GONE);
		}
		// The loading animation starts from a pre-draw listener, so it runs once the view is about
		// to draw. The listener returns true so drawing goes on, and it stays registered for later
		// draws.
		ImageView iv = (ImageView) findViewById(R.id.image_cartoon_content_loading);

		iv.setBackgroundResource(R.anim.anim_content_loading);
		ad = (AnimationDrawable) iv.getBackground();
		final ViewTreeObserver vto = iv.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			public boolean onPreDraw() {
				if (ad != null) {
					ad.start();
				}
				return true;
			}
		});
		// A memory-related hint toast is shown every time the layout is rebuilt.
		final Toast toast = Toast.makeText(this, "若软件崩溃，请清理内存!",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		toast.show();

	}

	/**
	 * 加载漫画内容
	 */
	private void loadPage() {
		// Only loads after the first show a progress dialog. Cancelling that dialog closes the
		// activity.
		if (!isFirstLoad) {
			dialog = new Dialog(CartoonContent.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.progress_bar);
			dialog.setOnCancelListener(new OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
		}
		// Buttons stay unbound during the fetch and are bound again by initPage only if the data
		// arrives.
		unBindListener();
		new GetInfoThread(this).start();
	}

	/**
	 * 根据实体类对象，填充数据
	 * 
	 */
	public void initPage() {
		// Runs after a fetch, and also after an orientation or mode switch to re-render the
		// current data without fetching again.
		if (isInfoNotNull()) {

			bindListener();
			if (infos[0].getChaptername() != null) {
				((TextView) findViewById(R.id.top_tv8)).setText(infos[0]
						.getChaptername());
				((TextView) findViewById(R.id.top_tv3)).setText(infos[0]
						.getChaptername());
			}
			// The previous whole image is kept in bitmap2 while the new one is decoded. The
			// whole-image branch recycles it only after the new one is set on the view.
			if (bitmap != null) {
				bitmap2 = bitmap;
				bitmap = null;
			}
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The temp file is named after the last path segment of the content image, so
				// "img/p12.jpg" is looked up as "p12.jpg". An empty file counts as absent and the
				// bytes are used instead.
				File file = new File(Config.TEMP_PATH, infos[0].getContentimage()
						.substring(
								infos[0].getContentimage().lastIndexOf("/") + 1));
				if (file.exists() && file.length() > 0) {
					FileInputStream fis;
					try {
						fis = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(fis);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					if (infos[0].getBytes() != null) {
						bitmap = BitmapFactory.decodeByteArray(
								infos[0].getBytes(), 0, infos[0].getBytes().length);
					}
				}
			} else {
				if (infos[0].getBytes() != null) {
					bitmap = BitmapFactory.decodeByteArray(infos[0].getBytes(), 0,
							infos[0].getBytes().length);
				}
			}
			// A decode failure marks the info with state 5 and leaves the previous image on
			// screen.
			if (bitmap == null) {
				infos[0].setSTATE(5);
				showMsg("获取图片信息失败");
			} else {
				if (isCutMode) {
					isHaveManualMark();
					// The points format is "x1_y1_x2_y2" per piece, with pieces separated by
					// commas. For example, "0_0_400_300" becomes x 0, y 0, width 400, height 300.
					// A page without points is read as an empty string, so it shows whole.
					String[] temp = (infos[0].getPoints() == null ? "" : infos[0].getPoints()).split(",");
					// Each piece string is split on "_" and replaces its preallocated row. A piece
					// with fewer than four numbers throws during parsing, and the catch shows the
					// whole image instead.
					cutInfo = new String[temp.length][4];
					for (int i = 0; i < temp.length; i++) {
						cutInfo[i] = temp[i].split("_");
					}
					if (bm != null) {
						bm2 = bm;
						bm = null;
					}
					// cutPre is set when the reader stepped back from the first piece of the next
					// image, so the last piece of this image is shown.
					if (cutPre) {
						cutIndex = cutInfo.length - 1;
						try {
							bm=cutBitmap(bitmap, Integer.parseInt(cutInfo[cutIndex][0]), Integer.parseInt(cutInfo[cutIndex][1]), Integer.parseInt(cutInfo[cutIndex][2]) - Integer.parseInt(cutInfo[cutIndex][0]), Integer.parseInt(cutInfo[cutIndex][3]) - Integer.parseInt(cutInfo[cutIndex][1]));
						} catch (Exception e) {
							
							bm=bitmap;
							e.printStackTrace();
						}
						cutPre = false;
					} else {
						// Without mark, a new image always starts at piece 0. With mark, the
						// cutIndex chosen by the intent or seek bar is kept once.
						if (!mark) {
							cutIndex = 0;
						} else {
							mark = false;
						}
						try {
							bm=cutBitmap(bitmap, Integer.parseInt(cutInfo[cutIndex][0]), Integer.parseInt(cutInfo[cutIndex][1]), Integer.parseInt(cutInfo[cutIndex][2]) - Integer.parseInt(cutInfo[cutIndex][0]), Integer.parseInt(cutInfo[cutIndex][3]) - Integer.parseInt(cutInfo[cutIndex][1]));
						} catch (Exception e) {
							
							bm=bitmap;
							e.printStackTrace();
						}
					}
					// A chapter count of 0 hides the seek bar instead of filling it in.
					if (infos[0].getCount() != 0) {
						setSeekbar();
					} else {
						seekBar2.setVisibility(View.GONE);
					}
					setImageParams(touchView, bm, 0);
					touchView.setImageBitmap(bm);
					// The old piece is recycled only after the new one is set on the view.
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
			showMsg("获取数据失败，请检查网络状态");
		}
		// The inline animation is stopped only once. isFirstLoad turns false only when that
		// animation was still running.
		findViewById(R.id.linear_cartoon_content_loading).setVisibility(View.GONE);
		if (ad != null && ad.isRunning()) {
			ad.stop();
			ad = null;
			isFirstLoad = false;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if(findViewById(R.id.ll_menu_cutmode)!=null){
			// The cut-mode menu entry is hidden when the page has no points, null or empty.
			if (infos!=null&&infos.length>0&&infos[0]!=null&&(infos[0].getPoints()==null||infos[0].getPoints().equals(""))) {
				MyLog.v("points:"+infos[0].getPoints()+"-------");
				findViewById(R.id.ll_menu_cutmode).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_menu_cutmode).setVisibility(View.VISIBLE);

			}
		}
	}

	@Override
	public UIUpdateHandler getHandler() {
		return uiHandler;
	}

	public AppBase getApp() {
		return app;
	}

	@Override
	public void setInfos(Object[] obj) {
		// Cast directly, so anything other than a CartoonContentInfo array throws
		// ClassCastException.
		infos = (CartoonContentInfo[]) obj;
	}

	@Override
	public String[] getParams_2() {
		return params;
	}

	@Override
	public void doTask() {
		// A blank cartoon id yields no data. pageCase gets a copy of params, so later page turns
		// that rewrite params do not change the array pageCase holds.
		if (params[0] != null && !"".equals(params[0])) {
			pageCase.setParams(params.clone());
			infos = pageCase.getInfo();
			if (infos != null && infos.length > 0 && infos[0] != null) {
				// An entry missing the cartoon id, chapter id or image name counts as no data, and
				// initPage then reports the failure.
				if (infos[0].getCartoonid() == null
						|| infos[0].getChapterid() == null
						|| infos[0].getContentimage() == null) {
					infos = null;
				}
			}
		} else {
			infos = null;
		}
	}

	/**
	 * 切换横竖屏
	 * 
	 */
	private void changeOrientation(int orientation) {
		// Requests the orientation, then rebuilds every view through init. Callers must render
		// again afterwards, as onResume and the orientation button both do.
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		init(orientation);
	}

	/** 判断实体类对象是否为空 */
	private boolean isInfoNotNull() {
		return infos != null && infos.length > 0 && infos[0] != null;
	}

	/**
	 * Handles the fixed back and guide buttons plus the menu buttons that bindListener wires up.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_tv5:
			finish();
			break;
		case R.id.top_tv7:
			//通过被点击这的orientation值来判断应该启动哪一个布局
			relative_beginnerGuide.setVisibility(View.VISIBLE);
			// Reopens the guide that matches the current orientation. Any other configuration
			// value leaves it visible without a page set.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				showBeginnerGuide(0);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				showBeginnerGuide(1);
			}
			break;
		// The arrow buttons use mode 2, which jumps a whole chapter instead of scrolling or
		// stepping through images.
		case R.id.content_pre_iv:
			goPrePage(2);
			break;
		case R.id.content_next_iv:
			goNextPage(2);
			break;
		case R.id.content_orientation:
			// Saves the new orientation before rebuilding, and initPage then re-renders the loaded
			// page in the new layout.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Editor editor = getSharedPreferences("content", MODE_PRIVATE)
						.edit();
				editor.putInt("orientation", 1);
				editor.commit();
				changeOrientation(1);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Editor editor = getSharedPreferences("content", MODE_PRIVATE)
						.edit();
				editor.putInt("orientation", 0);
				editor.commit();
				changeOrientation(0);
			}
			initPage();
			break;
		case R.id.content_cut:
			// Leaving cut mode resets to piece 0. Both directions save the choice, close the menu
			// through message 2, and re-render.
			if (isCutMode) {
				cutIndex = 0;
				findViewById(R.id.content_cut_iv).setBackgroundResource(
						R.drawable.content_cut);
				Editor editor = getSharedPreferences("content", MODE_PRIVATE)
						.edit();
				editor.putBoolean("cutModle", false);
				editor.commit();
				((TextView) findViewById(R.id.content_cut_tv)).setText("分图模式");
				isCutMode = false;
				handler.sendEmptyMessage(2);
				initPage();
			} else {
				findViewById(R.id.content_cut_iv).setBackgroundResource(
						R.drawable.content_nocut);
				Editor editor = getSharedPreferences("content", MODE_PRIVATE)
						.edit();
				editor.putBoolean("cutModle", true);
				editor.commit();
				((TextView) findViewById(R.id.content_cut_tv)).setText("原图模式");
				isCutMode = true;
				handler.sendEmptyMessage(2);
				initPage();
			}
			break;
		case R.id.content_page:
			Editor editor = getSharedPreferences("content", MODE_PRIVATE)
					.edit();
			// Toggles the page counter and saves 0 for shown or 1 for hidden, the value init reads
			// back.
			if (findViewById(R.id.content_status).getVisibility() == View.GONE) {
				findViewById(R.id.content_status).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.content_page_tv)).setText("隐藏页码");
				editor.putInt("status", 0);
			} else if (findViewById(R.id.content_status).getVisibility() == View.VISIBLE) {
				findViewById(R.id.content_status).setVisibility(View.GONE);
				((TextView) findViewById(R.id.content_page_tv)).setText("显示页码");
				editor.putInt("status", 1);
			}
			editor.commit();
			handler.sendEmptyMessage(2);
			break;
		case R.id.content_light:
			lightDialog = new Dialog(CartoonContent.this);
			lightDialog.setTitle("亮度调节");
			lightDialog.setContentView(R.layout.cartoon_light);
			final SeekBar seekBar = (SeekBar) lightDialog
					.findViewById(R.id.light_sb);
			final TextView tv = (TextView) lightDialog
					.findViewById(R.id.light_tv);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			int progress = getSharedPreferences("content", MODE_PRIVATE)
					.getInt("light", -100);
			// Opens the dialog at the saved level and applies it to the window at once. Unset and
			// 0 both show the default-brightness label.
			if (progress != -100) {
				seekBar.setProgress(progress);
				lp.screenBrightness = progress == 0 ? -1 : (float) progress / 100;
				if (progress == 0) {
					tv.setText("默认亮度");
				} else {
					tv.setText(progress + " %");
				}
			} else {
				seekBar.setProgress(0);
				tv.setText("默认亮度");
			}
			getWindow().setAttributes(lp);
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				// Each change applies the level to the window and saves it straight away, using
				// the same 0-means-default mapping as init.
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.screenBrightness = progress == 0 ? -1 : (float) progress / 100;
					seekBar.setProgress(progress);
					if (progress == 0) {
						tv.setText("默认亮度");
					} else {
						tv.setText(progress + " %");
					}
					getWindow().setAttributes(lp);
					Editor editor = getSharedPreferences("content",
							MODE_PRIVATE).edit();
					editor.putInt("light", progress);
					editor.commit();
				}
			});
			lightDialog.show();
			break;
		case R.id.content_err:
			showMsg("感谢您的反馈，我们会尽快处理");
			handler.sendEmptyMessage(2);
			// The error report request runs on its own thread. It passes params in the order id,
			// chapter, page index, then the constant at index 2, and only opens the response
			// stream.
			new Thread() {

				public void run() {
					try {
						String url = Urls.getErrImage(new String[] {
								params[0],
								params[1],
								params[3],
								params[2] });
						URL realUrl = new URL(url);
						HttpURLConnection con = Tip.getHttpURLConnectionFromURL(realUrl);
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
		case R.id.content_addmark:
			// Global piece number = the piece counts of all earlier images + cutIndex + 1.
			// Example: pointindex "3_2_4", image 3, cutIndex 1 gives 3 + 2 + 2 = 7.
			String[] points = infos[0].getPointindex().split("_");
			int[] pointNums = new int[points.length];
			for (int i = 0; i < pointNums.length; i++) {
				pointNums[i] = Integer.parseInt(points[i]);
			}
			int currentIndex = 0;
			for (int i = 0; i < infos[0].getImageindex() - 1; i++) {
				currentIndex += pointNums[i];
			}
			currentIndex += cutIndex + 1;
			MarkSQLiteOpenHelp dbhHelp = new MarkSQLiteOpenHelp(this);
			SQLiteDatabase db = dbhHelp.getWritableDatabase();
			// The delete conditions match the queries in isHaveManualMark. In cut mode they match
			// the exact piece with mode "1". In whole mode they match any mark on the image whose
			// mode is not "1".
			if (isHaveManualMark) {
				if (isCutMode) {
					int num = db
							.delete("t_manualmark",
									"cartoon_id=? and chapter_id=? and type=? and image_index=? and image_cut_index=? and cartoon_mode=?",
									new String[] { infos[0].getCartoonid(),
											infos[0].getChapterid(),
											infos[0].getType(),
											infos[0].getImageindex() + "",
											cutIndex + "", "1" });
					if (num > 0) {
						showMsg("移除成功");
						((TextView) findViewById(R.id.content_addmark_tv))
								.setText("添加书签");
						((ImageView) findViewById(R.id.content_addmark_iv))
								.setBackgroundResource(R.drawable.content_addmark_seld);
						isHaveManualMark = false;
					} else {
						showMsg("移除失败");
					}
				} else {
					int num = db
							.delete("t_manualmark",
									"cartoon_id=? and chapter_id=? and type=? and image_index=? and cartoon_mode!=?",
									new String[] { infos[0].getCartoonid(),
											infos[0].getChapterid(),
											infos[0].getType(),
											infos[0].getImageindex() + "", "1" });
					if (num > 0) {
						showMsg("移除成功");
						((TextView) findViewById(R.id.content_addmark_tv))
								.setText("添加书签");
						((ImageView) findViewById(R.id.content_addmark_iv))
								.setBackgroundResource(R.drawable.content_addmark_seld);
						isHaveManualMark = false;
					} else {
						showMsg("移除失败");
					}
				}
			} else {
				// Saved mode: 1 for cut mode, 0 for whole image in landscape, 2 for whole image in
				// portrait.
				int mode;
				if (isCutMode) {
					mode = 1;
				} else if (screenW > screenH) {
					mode = 0;
				} else {
					mode = 2;
				}
				if (isInfoNotNull()) {
					MarkDAO.manualSaveMark(this, infos[0], cutIndex,
							currentIndex, mode);
					showMsg("添加成功");
					((TextView) findViewById(R.id.content_addmark_tv))
							.setText("移除书签");
					((ImageView) findViewById(R.id.content_addmark_iv))
							.setBackgroundResource(R.drawable.manual_mark_del_seld);
					isHaveManualMark = true;
				} else {
					showMsg("添加失败");
				}
			}
			// The database from this helper is closed on both the add and remove paths.
			db.close();
			break;
		case R.id.content_mark:
			Intent intent2 = new Intent(this, CartoonManualMark.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("id", params[0]);
			if (isInfoNotNull()) {
				intent2.putExtra("name", infos[0].getCartoonname());
			}
			startActivity(intent2);
			break;
		case R.id.content_set:
			startActivity(new Intent(this, CartoonSet.class));
			break;
		case R.id.content_list:
			Intent intent = new Intent(this, DownloadList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Reads infos[0] directly, which relies on the button being bound only after data has
			// loaded.
			intent.putExtra("id", infos[0].getCartoonid());
			intent.putExtra("name", infos[0].getCartoonname());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		// Touches are swallowed while the inline loading view shows. A touch on the activity while
		// the brightness dialog is open only closes the dialog. With no data, or during a scroll
		// animation, the superclass handles the event.
		if (this.findViewById(R.id.linear_cartoon_content_loading).isShown()) {
			return true;
		} else if (lightDialog != null && lightDialog.isShowing()) {
			lightDialog.dismiss();
			return true;
		} else if (!isInfoNotNull() || isImageTranslate) {
			flag = super.onTouchEvent(event);
		}
		else {
			// The pinch-capable path runs on SDK above 4 when the multitouch setting is on.
			// Otherwise the single-pointer path below repeats the same tap, fling and drag rules
			// without zoom.
			if (Build.VERSION.SDK_INT > 4
					&& getSharedPreferences("config", Context.MODE_PRIVATE)
							.getBoolean("multitouch", true)) {
				float newDist;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					moveX = startX = (int) event.getRawX();
					moveY = startY = (int) event.getRawY();
					positionL = touchView.getLeft();
					positionR = touchView.getRight();
					startTop = positionT = touchView.getTop();
					// Records where the image stood at touch-down, for clamping and for the fling
					// edge checks.
					startBottom = positionB = touchView.getBottom();
					break;
				case MotionEvent.ACTION_UP:
					mVelocityTracker.computeCurrentVelocity(1000);
					int velocityY = (int) mVelocityTracker.getYVelocity();
					// While the menu is open, any release only closes it.
					if (linear.getVisibility() == View.VISIBLE) {
						handler.sendEmptyMessage(2);
					} else {
						if (isMulitClick) {
							isMulitClick = false;
						} else {
							endX = (int) event.getRawX();
							endY = (int) event.getRawY();
							// A fling needs both axes to move 20 px or more, so a purely vertical
							// drag is handled as a tap attempt.
							if (Math.abs(endX - startX) >= CLICKORMOVE
									&& Math.abs(endY - startY) >= CLICKORMOVE) {
								// 滑动：根据速度翻页
								if (touchView.getBottom() <= screenH) {
									if (velocityY < -1000
											&& getSharedPreferences("config",
													Context.MODE_PRIVATE)
													.getBoolean("slippage", true)
											&& startBottom <= screenH) {
										goNextPage(1);
										return true;
									}
								}
								if (touchView.getTop() >= 0) {
									if (velocityY > 1000
											&& getSharedPreferences("config",
													Context.MODE_PRIVATE)
													.getBoolean("slippage", true)
											&& startTop >= 0) {
										goPrePage(1);
										return true;
									}
								}
							} else {
								// Every tap posts the delayed single-tap message. A second tap
								// within 200 ms makes it a double-tap, and the delayed action is
								// then skipped.
								handler.sendEmptyMessageDelayed(1, 200);
								secondTouch = System.currentTimeMillis();
								if (secondTouch - firstTouch < 200) {
									isDoubleClick = true;
									Bitmap bitmap;
									// Landscape cut mode sizes by the current piece and other
									// modes by the whole image, matching what setImageParams used.
									if (screenW > screenH && isCutMode) {
										bitmap = bm;
									} else {
										bitmap = this.bitmap;
									}
									// A width other than the screen width means the image is
									// zoomed, so the double-tap fits it back to screen width.
									// Otherwise it zooms in 1.8 times.
									if (touchView.getWidth() != screenW) {
										// Fit-width height = screenW * imageHeight / imageWidth.
										// For example, 480 wide with a 1000x2000 image gives 960,
										// taller than an 800 screen, so the top edge is scaled
										// about the tap to keep that spot in place and then
										// clamped to leave no gap.
										if (screenW * bitmap.getHeight()
												/ bitmap.getWidth() > screenH) {
											positionT = (int) (event.getY() - (event
													.getY() - positionT)
													* screenW / (positionR - positionL));
											positionB = screenW
													* bitmap.getHeight()
													/ bitmap.getWidth() + positionT;
											positionL = 0;
											positionR = screenW;
											if (positionT > 0) {
												positionB = screenW
														* bitmap.getHeight()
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
											// A fit-width image shorter than the screen is centred
											// vertically.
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
										positionL = (int) ((1 + SCALE)
												* touchView.getLeft() - SCALE
												* event.getRawX());
										positionR = (int) ((1 + SCALE)
												* touchView.getRight() - SCALE
												* event.getRawX());
										positionT = (int) ((1 + SCALE)
												* touchView.getTop() - SCALE
												* event.getRawY());
										positionB = (int) ((1 + SCALE)
												* touchView.getBottom() - SCALE
												* event.getRawY());
										// After zooming, the vertical position is fixed up: a
										// shorter image is centred, and a gap at the top or bottom
										// edge is closed.
										newDist = positionB - positionT;
										if (newDist < screenH) {
											positionT = (int) (screenH - newDist) / 2;
											positionB = (int) (positionT + newDist);
										} else if (positionT < 0 && positionB < screenH) {
											positionB = screenH;
											positionT = (int) (positionB - newDist);
										} else if (positionT > 0 && positionB > screenH) {
											positionT = 0;
											positionB = (int) (newDist);
										}
										touchView.layout(positionL, positionT,
												positionR, positionB);
									}
								} else {
									isDoubleClick = false;
								}
								firstTouch = secondTouch;
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (linear.getVisibility() == View.VISIBLE) {
					} else {
						// Pinch zoom scales the frame about the finger midpoint by k = newDist /
						// oldDist. Changes of 5 px or less are ignored. Example: oldDist 200 and
						// newDist 240 give k = 1.2.
						if (isZoom) {
							newDist = spacing(event);
							if (Math.abs(newDist - oldDist) > 5) {
								float k = newDist / oldDist;
								midPoint(point, event);
								int tempPositionL = touchView.getLeft();
								int tempPositionR = touchView.getRight();
								int tempPositionT = touchView.getTop();
								int tempPositionB = touchView.getBottom();
								positionL = (int) (point.x - (point.x - positionL)
										* k);
								positionT = (int) (point.y - (point.y - positionT)
										* k);
								positionR = (int) (point.x + (positionR - point.x)
										* k);
								positionB = (int) (point.y + (positionB - point.y)
										* k);
								newDist = positionR - positionL;
								float newDist2 = positionB - positionT;
								if (newDist <= 0) {
									newDist = 1;
								}
								if (newDist2 <= 0) {
									newDist2 = 1;
								}
								// Width must stay between a third of the screen and three screen
								// widths. For example, on a 480 screen that is 160 to 1440, and a
								// step outside that keeps the previous frame.
								if (newDist <= screenW / 3) {
									positionL = tempPositionL;
									positionT = tempPositionT;
									positionR = tempPositionR;
									positionB = tempPositionB;
								} else if (newDist >= screenW * 3) {
									positionL = tempPositionL;
									positionT = tempPositionT;
									positionR = tempPositionR;
									positionB = tempPositionB;
								} else if (newDist >= screenW
										&& newDist2 >= screenH) {
									if (positionL <= 0 && positionR <= screenW) {
										positionR = screenW;
										positionL = (int) (positionR - newDist);
									} else if (positionL >= 0
											&& positionR >= screenW) {
										positionL = 0;
										positionR = (int) (newDist);
									}
									if (positionT <= 0 && positionB <= screenH) {
										positionB = screenH;
										positionT = (int) (positionB - newDist2);
									} else if (positionT >= 0
											&& positionB >= screenH) {
										positionT = 0;
										positionB = (int) (newDist2);
									}
								} else if (newDist >= screenW) {
									if (positionL <= 0 && positionR <= screenW) {
										positionR = screenW;
										positionL = (int) (positionR - newDist);
									} else if (positionL >= 0
											&& positionR >= screenW) {
										positionL = 0;
										positionR = (int) (newDist);
									}
									positionT = (screenH - (int) (newDist2)) / 2;
									positionB = (int) (positionT + newDist2);
								} else if (newDist2 >= screenH) {
									if (positionT <= 0 && positionB <= screenH) {
										positionB = screenH;
										positionT = (int) (positionB - newDist2);
									} else if (positionT >= 0
											&& positionB >= screenH) {
										positionT = 0;
										positionB = (int) (newDist2);
									}
									positionL = (screenW - (int) (newDist)) / 2;
									positionR = (int) (positionL + newDist);
								} else {
									positionT = (screenH - (int) (newDist2)) / 2;
									positionB = (int) (positionT + newDist2);
									positionL = (screenW - (int) (newDist)) / 2;
									positionR = (int) (positionL + newDist);
								}
								// oldDist is updated only when a step is applied, so small finger
								// movements add up until they pass 5 px.
								oldDist = spacing(event);
								touchView.layout(positionL, positionT,
										positionR, positionB);
							}
						} else {
							// Once the finger has moved 20 px on either axis, the image is
							// dragged. An axis where the image fits the screen stays centred. An
							// axis where it is larger follows the finger and is clamped so that no
							// edge comes inside the screen.
							if (!isMulitClick) {
								if (Math.abs((int) event.getRawX() - startX) >= CLICKORMOVE
										|| Math.abs((int) event.getRawY()
												- startY) >= CLICKORMOVE) {
									if (touchView.getHeight() <= screenH) {
										if (touchView.getWidth() <= screenW) {
											positionL = (screenW - touchView
													.getWidth()) / 2;
											positionR = (screenW + touchView
													.getWidth()) / 2;
											positionT = (screenH - touchView
													.getHeight()) / 2;
											positionB = (screenH + touchView
													.getHeight()) / 2;
											touchView.layout(positionL,
													positionT, positionR,
													positionB);
										} else {
											endX = (int) event.getRawX();
											positionT = (screenH - touchView
													.getHeight()) / 2;
											positionB = (screenH + touchView
													.getHeight()) / 2;
											positionL = touchView.getLeft()
													+ (endX - moveX);
											positionR = touchView.getRight()
													+ (endX - moveX);
											if (positionL > 0) {
												positionL = 0;
												positionR = touchView
														.getWidth();
											}
											if (positionR < screenW) {
												positionL = screenW - touchView
														.getWidth();
												positionR = screenW;
											}
											touchView.layout(positionL,
													positionT, positionR,
													positionB);
											moveX = endX;
										}
									} else {
										if (touchView.getWidth() <= screenW) {
											endY = (int) event.getRawY();
											positionL = (screenW - touchView
													.getWidth()) / 2;
											positionR = (screenW + touchView
													.getWidth()) / 2;
											positionT = touchView.getTop()
													+ (endY - moveY);
											positionB = touchView.getBottom()
													+ (endY - moveY);
											if (positionT > 0) {
												positionT = 0;
												positionB = touchView
														.getHeight();
											}
											if (positionB < screenH) {
												positionB = screenH;
												positionT = screenH - touchView
														.getHeight();
											}
											touchView.layout(positionL,
													positionT, positionR,
													positionB);
											moveY = endY;
										} else {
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
												positionR = touchView
														.getWidth();
											}
											if (positionR < screenW) {
												positionL = screenW - touchView
														.getWidth();
												positionR = screenW;
											}
											if (positionT > 0) {
												positionT = 0;
												positionB = touchView
														.getHeight();
											}
											if (positionB < screenH) {
												positionT = screenH - touchView
														.getHeight();
												positionB = screenH;
											}
											touchView.layout(positionL,
													positionT, positionR,
													positionB);
											moveX = endX;
											moveY = endY;
										}
									}
								}
							}
						}
					}
					break;
				// A second finger starts a pinch and marks the gesture as multi-touch, so its
				// release does nothing else.
				case MotionEvent.ACTION_POINTER_DOWN:
					isZoom = true;
					isMulitClick = true;
					oldDist = spacing(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					isZoom = false;
					break;
				}
			} else {
				// getAction is used unmasked here, so secondary-pointer events do not match any
				// case.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveX = startX = (int) event.getRawX();
					moveY = startY = (int) event.getRawY();
					positionL = touchView.getLeft();
					positionR = touchView.getRight();
					positionT = touchView.getTop();
					startBottom = positionB = touchView.getBottom();
					break;
				case MotionEvent.ACTION_UP:
					mVelocityTracker.computeCurrentVelocity(1000);
					int velocityY = (int) mVelocityTracker.getYVelocity();
					if (linear.getVisibility() == View.VISIBLE) {
						handler.sendEmptyMessage(2);
					} else {
						if (isMulitClick) {
							isMulitClick = false;
						} else {
							endX = (int) event.getRawX();
							endY = (int) event.getRawY();
							if (Math.abs(endX - startX) >= CLICKORMOVE
									&& Math.abs(endY - startY) >= CLICKORMOVE) {
								// 滑动：根据速度翻页
								if (touchView.getBottom() <= screenH) {
									if (velocityY < -1000
											&& getSharedPreferences("config",
													Context.MODE_PRIVATE)
													.getBoolean("slippage", true)
											&& startBottom <= screenH) {
										goNextPage(1);
										return true;
									}
								}
								if (touchView.getTop() >= 0) {
									if (velocityY > 1000
											&& getSharedPreferences("config",
													Context.MODE_PRIVATE)
													.getBoolean("slippage", true)
											&& startTop >= 0) {
										goPrePage(1);
										return true;
									}
								}
							} else {
								handler.sendEmptyMessageDelayed(1, 200);
								secondTouch = System.currentTimeMillis();
								if (secondTouch - firstTouch < 200) {
									isDoubleClick = true;
									Bitmap bitmap;
									if (screenW > screenH && isCutMode) {
										bitmap = bm;
									} else {
										bitmap = this.bitmap;
									}
									if (touchView.getWidth() != screenW) {
										if (screenW * bitmap.getHeight()
												/ bitmap.getWidth() > screenH) {
											positionT = (int) (event.getY() - (event
													.getY() - positionT)
													* screenW / (positionR - positionL));
											positionB = screenW
													* bitmap.getHeight()
													/ bitmap.getWidth() + positionT;
											positionL = 0;
											positionR = screenW;
											if (positionT > 0) {
												positionB = screenW
														* bitmap.getHeight()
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
										positionL = (int) ((1 + SCALE)
												* touchView.getLeft() - SCALE
												* event.getRawX());
										positionR = (int) ((1 + SCALE)
												* touchView.getRight() - SCALE
												* event.getRawX());
										positionT = (int) ((1 + SCALE)
												* touchView.getTop() - SCALE
												* event.getRawY());
										positionB = (int) ((1 + SCALE)
												* touchView.getBottom() - SCALE
												* event.getRawY());
										float newDist = positionB - positionT;
										if (newDist < screenH) {
											positionT = (int) (screenH - newDist) / 2;
											positionB = (int) (positionT + newDist);
										} else if (positionT < 0 && positionB < screenH) {
											positionB = screenH;
											positionT = (int) (positionB - newDist);
										} else if (positionT > 0 && positionB > screenH) {
											positionT = 0;
											positionB = (int) (newDist);
										}
										touchView.layout(positionL, positionT,
												positionR, positionB);
									}
								} else {
									isDoubleClick = false;
								}
								firstTouch = secondTouch;
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (linear.getVisibility() == View.VISIBLE) {
					} else {
						if (Math.abs((int) event.getRawX() - startX) >= CLICKORMOVE
								|| Math.abs((int) event.getRawY() - startY) >= CLICKORMOVE) {
							if (touchView.getHeight() <= screenH) {
								if (touchView.getWidth() <= screenW) {
									positionL = (screenW - touchView.getWidth()) / 2;
									positionR = (screenW + touchView.getWidth()) / 2;
									positionT = (screenH - touchView.getHeight()) / 2;
									positionB = (screenH + touchView
											.getHeight()) / 2;
									touchView.layout(positionL, positionT,
											positionR, positionB);
								} else {
									endX = (int) event.getRawX();
									positionT = (screenH - touchView
											.getHeight()) / 2;
									positionB = (screenH + touchView
											.getHeight()) / 2;
									positionL = touchView.getLeft()
											+ (endX - moveX);
									positionR = touchView.getRight()
											+ (endX - moveX);
									if (positionL > 0) {
										positionL = 0;
										positionR = touchView.getWidth();
									}
									if (positionR < screenW) {
										positionL = screenW - touchView
												.getWidth();
										positionR = screenW;
									}
									touchView.layout(positionL, positionT,
											positionR, positionB);
									moveX = endX;
								}
							} else {
								if (touchView.getWidth() <= screenW) {
									endY = (int) event.getRawY();
									positionL = (screenW - touchView.getWidth()) / 2;
									positionR = (screenW + touchView.getWidth()) / 2;
									positionT = touchView.getTop()
											+ (endY - moveY);
									positionB = touchView.getBottom()
											+ (endY - moveY);
									if (positionT > 0) {
										positionT = 0;
										positionB = touchView
												.getHeight();
									}
									if (positionB < screenH) {
										positionB = screenH;
										positionT = screenH - touchView
												.getHeight();
									}
									touchView.layout(positionL, positionT,
											positionR, positionB);
									moveY = endY;
								} else {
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
										positionL = screenW - touchView
												.getWidth();
										positionR = screenW;
									}
									if (positionT > 0) {
										positionT = 0;
										positionB = touchView
												.getHeight();
									}
									if (positionB < screenH) {
										positionT = screenH - touchView
												.getHeight();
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
				default:
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 绑定页面按钮事件
	 * 
	 */
	private void bindListener() {
		// The cut button is checked for null because a layout may not contain it. The other
		// buttons are expected in both layouts.
		if (findViewById(R.id.content_cut) != null) {
			findViewById(R.id.content_cut).setOnClickListener(this);
		}
		findViewById(R.id.content_err).setOnClickListener(this);
		findViewById(R.id.content_light).setOnClickListener(this);
		findViewById(R.id.content_list).setOnClickListener(this);
		findViewById(R.id.content_mark).setOnClickListener(this);
		findViewById(R.id.content_next_iv).setOnClickListener(this);
		findViewById(R.id.content_orientation).setOnClickListener(this);
		findViewById(R.id.content_page).setOnClickListener(this);
		findViewById(R.id.content_pre_iv).setOnClickListener(this);
		findViewById(R.id.content_addmark).setOnClickListener(this);
		findViewById(R.id.content_set).setOnClickListener(this);
	}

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

	/** 前往下一章节/下一张图页 @param mode
	 *            1为先滚动当前图片或切换下一张图片，2为加载下一章节 */
	public void goNextPage(int mode) {
		if (isInfoNotNull()) {
			if (mode == 1) {
				if (touchView.getBottom() > screenH) {
					// If less than about a screen remains below, the bottom is aligned instead.
					// Example with H = 800: bottom 1400 gives 1400 - 666 - 133 = 601 < 800, so the
					// image aligns. Bottom 2000 gives 1201, so it shifts up by 666.
					if (touchView.getBottom() - screenH * 5 / 6 - screenH / 6 < screenH) {
						positionL = touchView.getLeft();
						positionT = (screenH - touchView.getHeight());
						positionB = screenH;
						positionR = touchView.getRight();
						int temp = touchView.getBottom() - screenH;
						// The view is laid out at its target first, and the animation then slides
						// it from its old offset back to zero. Touches are blocked until message 3
						// arrives after the 500 ms animation.
						isImageTranslate = true;
						touchView.layout(positionL, positionT, positionR,
								positionB);
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, temp, 0);
						animation.setDuration(500);
						touchView.startAnimation(animation);
						handler.sendEmptyMessageDelayed(3, 500);
					} else {
						positionL = touchView.getLeft();
						positionT = (touchView.getTop() - screenH * 5 / 6);
						positionB = (touchView.getBottom() - screenH * 5 / 6);
						positionR = touchView.getRight();
						isImageTranslate = true;
						touchView.layout(positionL, positionT, positionR,
								positionB);
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, screenH * 5 / 6.0f, 0);
						animation.setDuration(500);
						touchView.startAnimation(animation);
						handler.sendEmptyMessageDelayed(3, 500);
					}
				} else {
					if (isCutMode) {
						// A null cutInfo counts as being on the last piece. The next image starts
						// at piece 0, and after the last image the next chapter is loaded.
						if (cutInfo == null || cutIndex >= cutInfo.length - 1) {
							if (infos[0].getNextimageindex() != -1) {
								cutIndex = 0;
								params[3] = infos[0].getNextimageindex() + "";
								loadPage();
							} else {
								goNextPage(2);
							}
						} else {
							cutIndex++;
							if (bm != null) {
								bm2 = bm;
								bm = null;
							}
							
							try {
								bm = cutBitmap(bitmap, Integer
												.parseInt(cutInfo[cutIndex][0]),
										Integer
												.parseInt(cutInfo[cutIndex][1]),
										Integer
												.parseInt(cutInfo[cutIndex][2])
												- Integer
														.parseInt(cutInfo[cutIndex][0]),
										Integer
												.parseInt(cutInfo[cutIndex][3])
												- Integer
														.parseInt(cutInfo[cutIndex][1]));
							} catch (Exception e) {
								
								bm=bitmap;
								e.printStackTrace();
							}
							setImageParams(touchView, bm, 0);
							touchView.setImageBitmap(bm);
							setSeekbar();
							isHaveManualMark();
							// When cutting failed, bm2 is the whole bitmap, which is still in use,
							// so only a separate piece bitmap is recycled.
							if (bm2 != null && bm2 != bitmap) {
								bm2.recycle();
								bm2 = null;
							}
						}
					} else {
						if (infos[0].getNextimageindex() != -1) {
							cutIndex = 0;
							params[3] = infos[0].getNextimageindex() + "";
							loadPage();
						} else {
							goNextPage(2);
						}
					}
				}
			} else {
				// A next id of "-1" means no next chapter. A new chapter always opens at image 1.
				if ("-1".equals(infos[0].getNextid())) {
					showMsg(R.string.content_no_nextchapter);
				} else {
					params[1] = infos[0].getNextid();
					params[3] = "1";
					loadPage();
				}
			}
		}
	}

	/** 前往上一章节/上一张图页 @param mode 1为先滚动当前图片或切换上一张图片，2为加载上一章节 */
	public void goPrePage(int mode) {
		if (isInfoNotNull()) {
			if (mode == 1) {
				if (touchView.getTop() < 0) {
					if (touchView.getTop() + screenH * 5 / 6 + screenH / 6 > 0) {
						positionL = touchView.getLeft();
						positionT = 0;
						positionB = touchView.getHeight();
						positionR = touchView.getRight();
						int temp = touchView.getTop();
						isImageTranslate = true;
						touchView.layout(positionL, positionT, positionR,
								positionB);
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, temp, 0);
						animation.setDuration(500);
						touchView.startAnimation(animation);
						handler.sendEmptyMessageDelayed(3, 500);
					} else {
						positionL = touchView.getLeft();
						positionT = (touchView.getTop() + screenH * 5 / 6);
						positionB = (touchView.getBottom() + screenH * 5 / 6);
						positionR = touchView.getRight();
						isImageTranslate = true;
						touchView.layout(positionL, positionT, positionR,
								positionB);
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, -screenH * 5 / 6.0f, 0);
						animation.setDuration(500);
						touchView.startAnimation(animation);
						handler.sendEmptyMessageDelayed(3, 500);
					}
				} else {
					if (isCutMode) {
						// Stepping back from piece 0 loads the previous image with cutPre set, so
						// initPage shows that image's last piece. With no previous image, the
						// previous chapter is loaded.
						if (cutIndex <= 0) {
							if (infos[0].getPreimageindex() != -1) {
								if (isCutMode) {
									cutPre = true;
								}
								cutIndex = 0;
								params[3] = infos[0].getPreimageindex() + "";
								loadPage();
							} else {
								goPrePage(2);
							}
						} else {
							cutIndex--;
							if (bm != null) {
								bm2 = bm;
								bm = null;
							}
							try {
								bm = cutBitmap(bitmap, Integer
												.parseInt(cutInfo[cutIndex][0]),
										Integer
												.parseInt(cutInfo[cutIndex][1]),
										Integer
												.parseInt(cutInfo[cutIndex][2])
												- Integer
														.parseInt(cutInfo[cutIndex][0]),
										Integer
												.parseInt(cutInfo[cutIndex][3])
												- Integer
														.parseInt(cutInfo[cutIndex][1]));
							} catch (Exception e) {
								
								bm=bitmap;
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
						}
					} else {
						if (infos[0].getPreimageindex() != -1) {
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
				// A previous id of "-1" means no previous chapter. Otherwise that chapter opens at
				// image 1, not at its end.
				if ("-1".equals(infos[0].getPreid())) {
					showMsg(R.string.content_no_prechapter);
				} else {
					params[1] = infos[0].getPreid();
					params[3] = "1";
					loadPage();
				}
			}
		}
	}

	/**
	 * 分割漫画图片
	 * 
	 */
	private Bitmap cutBitmap(Bitmap bitmap, int x, int y, int w, int h) {
		Bitmap bm = null;
		// The size is clamped so the region ends at the bitmap edge. Example: width 400, x 300, w
		// 200 gives w 100.
		if (x + w >= bitmap.getWidth()) {
			w = bitmap.getWidth() - x;
		}
		if (y + h >= bitmap.getHeight()) {
			h = bitmap.getHeight() - y;
		}
		try {
			bm = Bitmap.createBitmap(bitmap, x, y, w, h);
		} catch (Exception e) {
			// A region that createBitmap rejects gives the whole image, as the callers' fallback does.
			bm = bitmap;
		}
		return bm;
	}

	/**
	 * 调整页面中imageview的大小和居中显示
	 */
	public void setImageParams(ImageView imageView, Bitmap bitmap, int Mode) {
		if (imageView == null || bitmap == null) {
			return;
		}
		// The image is sized to screen width with its height in proportion, using integer division
		// after the multiply. A taller image is pinned at the top. A shorter one is centred: a
		// 1000x1200 image on 480x800 gets height 576 and y offset 112.
		if (screenW * bitmap.getHeight() / bitmap.getWidth() > screenH) {
			imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenW,
					screenW * bitmap.getHeight() / bitmap.getWidth(), 0, 0));
		} else {
			imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenW,
					screenW * bitmap.getHeight() / bitmap.getWidth(), 0, (screenH - screenW
							* bitmap.getHeight() / bitmap.getWidth()) / 2));
		}
	}

	/** 设置seekbar显示和增加标签标示 */
	public void setSeekbar() {
		if (infos[0].getCount() != 0) {
			if (isCutMode) {
				// In cut mode the seek bar covers every piece in the chapter, from 0 to pointnum -
				// 1, and its position is the global piece number minus 1, as in the bookmark code.
				String[] points = infos[0].getPointindex().split("_");
				final int[] pointNums = new int[points.length];
				for (int i = 0; i < pointNums.length; i++) {
					pointNums[i] = Integer.parseInt(points[i]);
				}
				int currentIndex = 0;
				for (int i = 0; i < infos[0].getImageindex() - 1; i++) {
					currentIndex += pointNums[i];
				}
				currentIndex += cutIndex + 1;
				seekBar2 = (SeekBar) findViewById(R.id.content_seekbar3);
				seekBar2.setVisibility(View.VISIBLE);
				String progress = currentIndex + "/" + infos[0].getPointnum();
				((TextView) findViewById(R.id.top_tv4)).setText(progress);
				((TextView) findViewById(R.id.top_tv6)).setText(progress);
				seekBar2.setMax(Integer.parseInt(infos[0].getPointnum()) - 1);
				seekBar2.setProgress(0);
				seekBar2.setProgress(currentIndex - 1);
				seekBar2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						if (isInfoNotNull()) {
							int temp = 0;
							// Walks the running piece totals to turn the bar position back into an
							// image and piece. With "3_2_4", position 4 (piece 5) gives image 2,
							// cutIndex 1, and position 3 gives image 2, cutIndex 0. mark keeps
							// that piece through the reload.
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

					// While dragging, only the counter labels change. The actual load waits for
					// release.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (isInfoNotNull()) {
							((TextView) findViewById(R.id.top_tv4))
									.setText((progress + 1)
											+ "/"
											+ (seekBar.getMax() + 1));
							((TextView) findViewById(R.id.top_tv6))
									.setText((progress + 1)
											+ "/"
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
				// In whole mode the bar spans the images, and a release reloads only if it lands
				// on an image other than the current one.
				seekBar2.setMax(infos[0].getCount() - 1);
				seekBar2.setProgress(0);
				seekBar2.setProgress(infos[0].getImageindex() - 1);
				seekBar2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						if (isInfoNotNull()
								&& Integer.parseInt(params[3]) != seekBar2
										.getProgress() + 1) {
							params[3] = (seekBar2.getProgress() + 1) + "";
							loadPage();
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (isInfoNotNull()) {
							((TextView) findViewById(R.id.top_tv4))
									.setText((progress + 1)
											+ "/"
											+ (seekBar.getMax() + 1));
							((TextView) findViewById(R.id.top_tv6))
									.setText((progress + 1)
											+ "/"
											+ (seekBar.getMax() + 1));
						}
					}
				});
				seekBar2.invalidate();
			}
		} else {
			seekBar2.setVisibility(View.GONE);
		}
	}

	/** 实现顶部和底部菜单的显示/隐藏动画 */
	public void startMenuAnimotion() {
		// Showing slides the bottom bar up from linearH below and the top bar down from topLinearH
		// above.
		if (linear.getVisibility() == View.GONE) {
			linear.setVisibility(View.VISIBLE);
			topLinear.setVisibility(View.VISIBLE);
			TranslateAnimation animation1 = new TranslateAnimation(0, 0,
					linearH, 0);
			TranslateAnimation animation2 = new TranslateAnimation(0, 0,
					-topLinearH, 0);
			animation1.setDuration(500);
			animation2.setDuration(500);
			linear.startAnimation(animation1);
			topLinear.startAnimation(animation2);
		} else {
			// Hiding records the measured bar heights for the next show. Both bars animate out by
			// the bottom bar's height, and they are marked GONE right after the animation starts.
			linearH = linear.getHeight();
			topLinearH = topLinear.getHeight();
			TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0,
					linear.getHeight());
			TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0,
					-linear.getHeight());
			animation1.setDuration(500);
			animation2.setDuration(500);
			linear.startAnimation(animation1);
			topLinear.startAnimation(animation2);
			linear.setVisibility(View.GONE);
			topLinear.setVisibility(View.GONE);
		}

	}

	private void showBeginnerGuide(final int orientation) {
		// 存储横屏布局的小白点图片id
		final int[] point_horizontal = { R.drawable.newbie_guide_horizontal_point1,
				R.drawable.newbie_guide_horizontal_point2,
				R.drawable.newbie_guide_horizontal_point3,
				R.drawable.newbie_guide_horizontal_point4 };
		final WorkSpace workSpace = (WorkSpace) this
				.findViewById(R.id.hint_image);
		final ImageView imageView = (ImageView) this
				.findViewById(R.id.image_layout_beginner_guide_point);
		// 存储竖屏布局的小白点图片id
		final int[] point_vertical = { R.drawable.newbie_guide_vertical_point1,
				R.drawable.newbie_guide_vertical_point2,
				R.drawable.newbie_guide_vertical_point3,
				R.drawable.newbie_guide_vertical_point4 };
		// The dot indicator is indexed by page, so the guide pager must report pages 0 to 3 to
		// stay within both four-entry arrays.
		workSpace
				.setOnCurrentViewChangedListener(new WorkSpace.OnCurrentViewChangedListener() {

					@Override
					public void onCurrentViewChanged(View view, int currentview) {
						if (orientation == 0) {
							imageView.setImageResource(point_horizontal[currentview]);
						} else {
							imageView.setImageResource(point_vertical[currentview]);
						}

					}
				});
		// 单击滑页面事件
		for (int i = 0; i < workSpace.getChildCount(); i++) {
			final int j = i;
			workSpace.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (j != workSpace.getChildCount() - 1) {
								workSpace.snapToScreen(workSpace
										.getCurrentView() + 1);
							} else {
								// 最后一页单击只隐藏布局，其他页面单击进行滑页
								CartoonContent.this
										.findViewById(
												R.id.relative_layout_beginner_guide)
										.setVisibility(View.GONE);
							}
						}
					});
		}
		// 指引布局中单击各个功能进行滑页
		CartoonContent.this.findViewById(R.id.image_layout_beginner_guide_click)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						workSpace.snapToScreen(1);
					}
				});
		CartoonContent.this.findViewById(R.id.image_layout_beginner_guide_slip)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						workSpace.snapToScreen(2);
					}
				});
		CartoonContent.this
				.findViewById(R.id.image_layout_beginner_guide_volume)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						workSpace.snapToScreen(3);
					}
				});
		CartoonContent.this
				.findViewById(R.id.image_layout_beginner_guide_setting)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到设置界面
						CartoonContent.this.startActivity(new Intent(CartoonContent.this,
								CartoonSet.class));
					}
				});
		// Every call restarts the guide at its first page.
		workSpace.setCurrentView(0);
	}

	/** 计算两点间的距离 */
	private float spacing(MotionEvent event) {
		// Uses the first two pointers, so it is only called while at least two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 计算两点间的中点 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 判断当前页是否存在手动标签
	 * 
	 */
	private void isHaveManualMark() {
		// The flag is reset first, so a failed query leaves it false while the button keeps its
		// previous look.
		isHaveManualMark = false;
		MarkSQLiteOpenHelp mdbh = null;
		Cursor cursor = null;
		// Cut mode looks for a mark on this exact piece with mode "1". Whole mode looks for any
		// mark on this image whose mode is not "1", which covers the 0 and 2 that onClick saves.
		if (isCutMode) {
			try {
				mdbh=new MarkSQLiteOpenHelp(this);
				SQLiteDatabase db = mdbh.getWritableDatabase();
				 cursor = db
						.query("t_manualmark",
								null,
								"cartoon_id=? and chapter_id=? and type=? and image_index=? and image_cut_index=? and cartoon_mode=?",
								new String[] { infos[0].getCartoonid(),
										infos[0].getChapterid(),
										infos[0].getType(),
										infos[0].getImageindex() + "",
										cutIndex + "", isCutMode ? "1" : "0" },
								null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					((TextView) findViewById(R.id.content_addmark_tv))
							.setText("移除书签");
					((ImageView) findViewById(R.id.content_addmark_iv))
							.setBackgroundResource(R.drawable.manual_mark_del_seld);
					isHaveManualMark = true;
				} else {
					((TextView) findViewById(R.id.content_addmark_tv))
							.setText("添加书签");
					((ImageView) findViewById(R.id.content_addmark_iv))
							.setBackgroundResource(R.drawable.content_addmark_seld);
					isHaveManualMark = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Both the cursor and the helper are closed on every path, including when the
				// query throws.
				if (cursor!=null&&!cursor.isClosed()) {
					cursor.close();
				}
				if (mdbh!=null) {
					mdbh.close();
				}
			}
		} else {
			try {
				mdbh=new MarkSQLiteOpenHelp(this);
				SQLiteDatabase db = mdbh.getWritableDatabase();
				cursor = db
						.query("t_manualmark",
								null,
								"cartoon_id=? and chapter_id=? and type=? and image_index=? and cartoon_mode!=?",
								new String[] { infos[0].getCartoonid(),
										infos[0].getChapterid(),
										infos[0].getType(),
										infos[0].getImageindex() + "", "1" },
								null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					((TextView) findViewById(R.id.content_addmark_tv))
							.setText("移除书签");
					((ImageView) findViewById(R.id.content_addmark_iv))
							.setBackgroundResource(R.drawable.manual_mark_del_seld);
					isHaveManualMark = true;
				} else {
					((TextView) findViewById(R.id.content_addmark_tv))
							.setText("添加书签");
					((ImageView) findViewById(R.id.content_addmark_iv))
							.setBackgroundResource(R.drawable.content_addmark_seld);
					isHaveManualMark = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor!=null&&!cursor.isClosed()) {
					cursor.close();
				}
				if (mdbh!=null) {
					mdbh.close();
				}
			}
		}
	}
}
