/*
 * Picks one of several banner ad networks by weights from a remote XML config and shows its view
 * inside the host activity. checkIsAdShown fetches the config at most every 30 minutes on a worker
 * thread and caches it in per-position SharedPreferences. showAd then draws a weighted random
 * network index and posts doShowAD to the UI thread. doShowAD inserts that network's view at
 * position 0 of the showID container and, when hideID is nonzero, hides that view. Failure
 * callbacks call showNextAd, which walks the remaining networks from highest weight down using the
 * shared fields maxRate, maxIndex and firstShowWhich. Index 0 is the app's own image or text ad,
 * rendered by showOldestAd, with impressions and clicks reported through sendAdCount.
 */
package com.sq.sdk.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.views.AdView;
import com.adchina.android.ads.views.ShrinkFSAdView;
import com.adwo.adsdk.AdwoAdView;
import com.imocha.IMochaAdListener;
import com.imocha.IMochaAdType;
import com.imocha.IMochaAdView;
import com.imocha.IMochaEventCode;
import com.suizong.mobplate.ads.Ad;
import com.suizong.mobplate.ads.AdRequest;
import com.suizong.mobplate.ads.AdRequestError;
import com.suizong.mobplate.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 广告相关类。
 * 在使用本类的Activity的onResume()，onPause()，onDestroy()中分别调用相应的方法即可。
 * 还可以调用setListener()设定ADView的监听器
 */
public class ADView {

	/**
	 * View id set to GONE once an ad is shown; 0 means there is nothing to hide.
	 */
	private int hideID;
	/**
	 * Id of a ViewGroup that every ad view is inserted into at position 0.
	 */
	private int showID;
	/**
	 * Host activity, used for preferences, findViewById, startActivity and runOnUiThread.
	 */
	private Activity context;
	/**
	 * 广告位置，用于区分各自的广告配置缓存
	 */
	private int adPos;
	/**
	 * 配置文件地址
	 */
	private String url;
	/**
	 * 附加在请求地址后的参数
	 */
	private String config_version;
	/**
	 * 各广告平台的配置id和密钥，下标即广告平台编号。按配置的比例选取广告显示，不显示则换下一个，依次类推。
	 */
	private Object adID[][];//配置id和密钥
	
	/** adchina广告视图 **/
	private AdView adChinaView;
	
	/**
	 * Network index currently being tried. Each listener compares against it, so late callbacks
	 * from a view that a fallback has replaced are ignored.
	 */
	private int whichAd;

	/**
	 * Image for the own ad. It is written by the download thread in case 0 and read by
	 * showOldestAd on the UI thread.
	 */
	private Bitmap adBackground = null;
	/**
	 * Kept so that onDestroy can finalize it.
	 */
	private AdwoAdView adview = null;
	/**
	 * Kept so that onDestroy can destroy it.
	 */
	private com.suizong.mobplate.ads.AdView suizongAdView;
	/**
	 * Copied from preferences in showAd and read by the case 0 download thread to decide between
	 * image and text.
	 */
	private String type = null;
	private String content = null;

	/** 第一个未能展示的广告 **/
	private int firstShowWhich = -1;
	
	/**
	 * Cursor of the fallback walk in showNextAd: the weight and index of the last network tried.
	 * The start values MAX_VALUE and -1 let the first walk consider every weight. Only showNextAd
	 * assigns them, so later showAd cycles on the same instance continue from the stored values.
	 */
	float maxRate = Float.MAX_VALUE;
	int maxIndex = -1;
	
	/**
	 * 测试用的广告编号，-1表示按比例选取
	 */
	private int testADID;
	
	/**
	 * Only stores the arguments; nothing is fetched or shown until checkIsAdShown or showAd is
	 * called.
	 */
	public ADView(Activity context, int hideID, int showID, int adPos, String url, String config_version, int testADID, Object[][] adID) {
		this.context = context;
		this.hideID = hideID;
		this.showID = showID;
		this.adPos = adPos;
		this.url = url;
		this.config_version = config_version;
		this.adID = adID;
		this.testADID = testADID;
	}

	/**
	 * 每隔30分钟从服务器读取一次广告配置，否则沿用上次保存的展示状态
	 */
	public void checkIsAdShown() {
		// The preferences file name includes adPos, so each ad position keeps its own cached
		// config and check time.
		SharedPreferences sp = context.getSharedPreferences("checkad" + adPos, Context.MODE_PRIVATE);
		final SharedPreferences.Editor ed = sp.edit();
		// Both default to "show" and time 0, so the first call on a fresh install always fetches:
		// currentTime minus 0 exceeds the interval.
		final boolean isShowAd = sp.getBoolean("isshowad", true);
		final long lastTime = sp.getLong("time", 0);
		final long currentTime = System.currentTimeMillis();
		// 30 * 60 * 1000 = 1,800,000 ms.
		if (currentTime - lastTime >= 30 * 60 * 1000) {
			new Thread() {
				public void run() {
					// getInfos returns a one-element array. The element is null when the XML had
					// no ad element or when the fetch threw, because fetchInfos only logs the
					// exception.
					AdvertisingInfo info = (AdvertisingInfo) (new AdvertisingApp().getInfos(context, null))[0];
					// 保存本次检查时间
					ed.putLong("time", currentTime);
					// The time is committed before the result is checked, so even a failed fetch
					// waits the full interval before the next try.
					ed.commit();
					Log.e("Reader", "checkIsShowAd");
					if (info == null) { // 未取得配置 展示上次广告
						if (isShowAd) {
							// isShowAd was read before the thread started, so this repeats the
							// previously stored decision.
							showAd();
						}
					} else if ("1".equals(info.getStatus())) { // 广告可以显示
						ed.putBoolean("isshowad", true);
						// The ratio string is stored under "which". showAd and showOldestAd read
						// these keys back.
						ed.putString("which", info.getRatio());
						ed.putString("type", info.getType());
						ed.putString("content", info.getContent());
						ed.putString("link", info.getLink());
						ed.putString("show_type", info.getShow_type());
						ed.commit();

						// Runs on the worker thread; showAd posts the view work to the UI thread
						// itself.
						showAd(); // 展示广告
					} else { // 广告不可以显示状态
						// Only the flag changes. The earlier ratio, type, content and link entries
						// stay in the preferences.
						ed.putBoolean("isshowad", false);
						
						ed.commit();
					}
				};
			}.start();

		} else {
			if (isShowAd) {
				showAd(); // 在30分钟以内，维持原有广告展示状态
			}
		}
	}

	/**
	 * 根据比例算出广告id
	 */
	public void showAd() {
		try {
			whichAd = -1;
			float[] rate = null;
			SharedPreferences sp = context.getSharedPreferences("checkad" + adPos, Context.MODE_PRIVATE);
			// Format "a:b:c", where the position of each weight is the network index.
			String ratio = sp.getString("which", "");
			type = sp.getString("type", "");
			content = sp.getString("content", "");
			if (!"".equals(ratio)) {
				// Stripping a trailing colon stops "3:1:" from producing an empty last token,
				// which would otherwise be parsed as weight 1.
				if (ratio.endsWith(":")) {
					ratio = ratio.substring(0, ratio.length() - 1);
				}
				int colon = 0;
				int start = 0;
				List<Float> ratios = new ArrayList<Float>();
				// Splits on ':'. A token that is not a number gets weight 1 instead of aborting,
				// so "3:x:1" yields [3, 1, 1].
				while (true) {
					colon = ratio.indexOf(":", start);
					if (colon == -1) {
						try {
							ratios.add(Float.valueOf(ratio.substring(start)));
						} catch (NumberFormatException e) {
							ratios.add((float) 1);
							e.printStackTrace();
						}
						break;
					} else {
						try {
							ratios.add(Float.valueOf(ratio.substring(start, colon)));
						} catch (NumberFormatException e) {
							ratios.add((float) 1);
							e.printStackTrace();
						}
					}
					start = colon + 1;
				}
				rate = new float[ratios.size()];
				float num = 0;
				for (float f : ratios) {
					num += f;
				}
				int i = 0;
				for (; i < ratios.size(); i++) {
					// Scales each weight to parts of 10000, for example "3:1" becomes [7500,
					// 2500]. If every weight is 0, num is 0, each entry is NaN and no index is
					// chosen below.
					rate[i] = ratios.get(i) / num * 10000;
				}
				Random random = new Random();
				// ran is in 1..10000. The first index whose running sum reaches ran wins: with
				// [7500, 2500], ran 7500 picks 0 and ran 7501 picks 1.
				int ran = random.nextInt(10000) + 1;
				num = 0;
				for (i = 0; i < rate.length; i++) {
					num += rate[i];
					if (ran <= num) {
						whichAd = i;
						break;
					}
				}
			} else {
				whichAd = -1;
			}
			// Final copy for the runnable; it is null when no ratio is stored.
			final float[] rate2 = rate;
			Runnable r = new Runnable() {
				public void run() {
					// Any testADID other than -1 forces that network regardless of the draw, while
					// the weights are still passed on for fallback.
					doShowAD(testADID == -1 ? whichAd : testADID, rate2);
				}
			};
			// View work must happen on the UI thread because showAd is also called from the
			// checkIsAdShown worker.
			context.runOnUiThread(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示广告
	 * 
	 * @param which
	 *            展示第几个广告
	 */
	public void doShowAD(final int which, final float[] rate) {
		try {
			Log.e("----------ad----------",which+"");
			// Any negative index, including the -1 that showNextAd passes when no candidate
			// remains, ends the fallback chain without showing anything.
			if (which >= 0) {//不填写比例时which为-1
				// Updating this makes listeners of earlier networks, which test whichAd, stop
				// reacting.
				whichAd = which;
				final long startTime = System.currentTimeMillis();
				final DisplayMetrics dm = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// A network is tried only if adID has a non-empty row at its index; otherwise the
				// next network is tried.
				if (adID != null && adID.length > which && adID[which].length != 0) {
					// Case 2 adds no view and does not fall back. Indexes with no case, such as 5,
					// 8, 9 or above 14, go to default and fall back.
					switch (which) {
					case 0: { // 自有广告，图片广告先下载图片
						try {
							// Downloading runs on a new thread so the network I/O stays off the UI
							// thread. Empty content falls back immediately.
							Thread th = new Thread() {
								public void run() {
									if ("".equals(content)) {
										showNextAd(which, rate);
									} else {
										// Text ads need no download; showOldestAd builds a
										// TextView from the stored content.
										if ("image".equals(type)) {
											try {
												adBackground = getImgFromWeb(content);
												if(listener!=null){
													listener.onSuccess();
												}
												// A null bitmap means no attempt produced an image.
												// The fallback starts, and showOldestAd, still
												// posted below, returns early because adBackground
												// is null.
												if (adBackground == null) {
													if(listener!=null){
														listener.onFail();
													}
													showNextAd(which, rate);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// Posted for both image and text ads; showOldestAd reads
										// the stored config again.
										Runnable r = new Runnable() {
											public void run() {
												showOldestAd();
											}
										};
										context.runOnUiThread(r);
									}
								};
							};
							th.start();
						} catch (Exception e) {
							showNextAd(which, rate);
							e.printStackTrace();
						}
						break;
					}
					case 1: {
						// For this network, the hide view is hidden before any ad arrives.
						if (hideID != 0) {
							context.findViewById(hideID).setVisibility(View.GONE);
							if (listener != null) {
								listener.onViewHided();
							}
						}
						final com.madhouse.android.ads.AdView view = new com.madhouse.android.ads.AdView(context, null, 0, (String) adID[which][0], 60, 0, false);
						((ViewGroup) context.findViewById(showID)).addView(view, 0);
						view.setListener(new com.madhouse.android.ads.AdListener() {
							@Override
							public void onAdStatus(int arg0) {
							}

							@Override
							public void onAdEvent(com.madhouse.android.ads.AdView arg0, int event) {
								// Callbacks are ignored once another network has become current.
								if (whichAd == 1) {
									// Events 4 and 5 are handled as failure and event 1 as
									// success; other events are ignored.
									if (event == 4 || event == 5) {
										Log.e("-------Reader-------", "madhouse fail");
										if (listener != null) {
											listener.onFail();
										}
										// Hiding and the next attempt are posted so they run on
										// the UI thread, whatever thread delivers the callback.
										Runnable r = new Runnable() {
											public void run() {
												view.setVisibility(View.GONE);
												showNextAd(which, rate);
											}
										};
										context.runOnUiThread(r);

									} else if (event == 1) {
										if (listener != null) {
											listener.onSuccess();
										}
										Log.e("---------madhouse-----------", System.currentTimeMillis() - startTime + "");
									}
								}
							}

						});
						break;
					}
					case 2: {
						break;
					}
					case 3: {
						try {
							// When the platform reports API level "3", this network is skipped.
							if ("3".equals(android.os.Build.VERSION.SDK)) {
								showNextAd(which, rate);
							} else {
								final IMochaAdView adView = new IMochaAdView(context, IMochaAdType.BANNER, (String) adID[which][0]);
								adView.setRefresh(false);
								adView.downloadAd();
								((ViewGroup) context.findViewById(showID)).addView(adView, 0);
								// The map is a mutable flag the anonymous listener can change,
								// since captured locals must be final. It allows at most one
								// fallback for this view even if several error events arrive.
								final Map<String, Boolean> isShowNext = new HashMap<String, Boolean>();
								isShowNext.put("isshownext", true);
								adView.setIMochaAdListener(new IMochaAdListener() {
									@Override
									public void onEvent(com.imocha.AdView arg0, final IMochaEventCode code) {
										if (whichAd == 3) {
											Log.e("--------iMocha--------", code + "*");
											Runnable r = new Runnable() {
												public void run() {
													// Only these four download errors count as failure;
													// any other code apart from adDownloadFinish is
													// ignored.
													if (IMochaEventCode.downloadError1.equals(code) || IMochaEventCode.downloadError2.equals(code) || IMochaEventCode.downloadError3.equals(code) || IMochaEventCode.downloadError5.equals(code)) {
														adView.setUpdateTime(Integer.MAX_VALUE);
														if (listener != null) {
															listener.onFail();
														}
														if (isShowNext.get("isshownext")) {
															isShowNext.put("isshownext", false);
															showNextAd(which, rate);
														}
														Runnable r = new Runnable() {
															public void run() {
																adView.setVisibility(View.GONE);
															}
														};
														context.runOnUiThread(r);
													} else if (IMochaEventCode.adDownloadFinish.equals(code)) {
														if (listener != null) {
															listener.onSuccess();
														}
														// The hide view is hidden only after this network's
														// download finishes.
														if (hideID != 0) {
															Runnable r = new Runnable() {
																public void run() {
																	context.findViewById(hideID).setVisibility(View.GONE);
																}
															};
															context.runOnUiThread(r);
															if (listener != null) {
																listener.onViewHided();
															}
														}
														Log.e("---------iMocha-----------", System.currentTimeMillis() - startTime + "");
													}
												}
											};
											context.runOnUiThread(r);
										}
									}

								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					case 4: {
						adview = new AdwoAdView(context, (String) adID[which][0], 0, 0x00a0a000, false, 30);
						((ViewGroup) context.findViewById(showID)).addView(adview, 0);
						// Hidden as soon as the view is added, before any ad is received.
						if (hideID != 0) {
							context.findViewById(hideID).setVisibility(View.GONE);
							if (listener != null) {
								listener.onViewHided();
							}
						}
						// Same one-fallback flag as in case 3.
						final Map<String, Boolean> isShowNext = new HashMap<String, Boolean>();
						isShowNext.put("isshownext", true);
						adview.setListener(new com.adwo.adsdk.AdListener() {

							@Override
							public void onFailedToReceiveAd(final AdwoAdView view) {
								if (whichAd == 4) {
									if (listener != null) {
										listener.onFail();
									}
									if (isShowNext.get("isshownext")) {
										isShowNext.put("isshownext", false);
										showNextAd(which, rate);
										Runnable r = new Runnable() {
											public void run() {
												view.setVisibility(View.GONE);
											}
										};
										context.runOnUiThread(r);
									}
								}
							}

							@Override
							public void onFailedToReceiveRefreshedAd(AdwoAdView arg0) {

							}

							@Override
							public void onReceiveAd(final AdwoAdView arg0) {
								if (whichAd == 4) {
									if (listener != null) {
										listener.onSuccess();
									}
									if (hideID != 0) {
										Runnable r = new Runnable() {
											public void run() {
												context.findViewById(hideID).setVisibility(View.GONE);
											}
										};
										context.runOnUiThread(r);
										if (listener != null) {
											listener.onViewHided();
										}
									}
									Log.e("---------adwo-----------", System.currentTimeMillis() - startTime + "");
								}
							}

						});
						break;
					}
					case 6: {
						com.umengAd.android.AdView adView = new com.umengAd.android.AdView(context);
						// This network reads adID[which][1] too, so its row needs at least two
						// entries.
						adView.adInit((String) adID[which][0], (String) adID[which][1]);
						// A height of 50 dp converted to pixels: density 1.5 gives 75 px.
						ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (50 * dm.density));
						((ViewGroup) context.findViewById(showID)).addView(adView, 0, rl);

						if (hideID != 0) {
							context.findViewById(hideID).setVisibility(View.GONE);
							if (listener != null) {
								listener.onViewHided();
							}
						}

						adView.setTextColor("#ff3c3d4d");
						adView.setUmengAdListener(new com.umengAd.controller.UmengAdListener() {
							@Override
							public void onRequestSuccess(com.umengAd.android.AdView arg0) {
								if (whichAd == 6) {
									if (listener != null) {
										listener.onSuccess();
									}
									Log.e("-----Reader-----", "umengAd success");
								}
							}

							@Override
							public void onRequestFail(final com.umengAd.android.AdView view) {
								if (whichAd == 6) {
									if (listener != null) {
										listener.onFail();
									}
									// Called directly because showNextAd posts its own work to the
									// UI thread.
									showNextAd(which, rate);
									Runnable r = new Runnable() {
										public void run() {
											view.setVisibility(View.GONE);
										}
									};
									context.runOnUiThread(r);
									Log.e("-----Reader-----", "umengAd fail");
								}
							}
						});

						break;
					}
					case 7: {
						final com.baidu.AdView baiduAdView = new com.baidu.AdView(context);
						ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						((ViewGroup) context.findViewById(showID)).addView(baiduAdView, 0, rl);
						if (hideID != 0) {
							context.findViewById(hideID).setVisibility(View.GONE);
							if (listener != null) {
								listener.onViewHided();
							}
						}

						baiduAdView.setListener(new com.baidu.AdViewListener() {

							@Override
							public void onReceiveSuccess() {
								if (whichAd == 7) {
									if (listener != null) {
										listener.onSuccess();
									}
									Log.e("-----Reader-----", "baidu success");
								}
							}

							@Override
							public void onReceiveFail(com.baidu.FailReason arg0) {
								if (whichAd == 7) {
									if (listener != null) {
										listener.onFail();
									}
									showNextAd(which, rate);
									Runnable r = new Runnable() {
										public void run() {
											baiduAdView.setVisibility(View.GONE);
										}
									};
									context.runOnUiThread(r);
									Log.e("-----Reader-----", "baidu fail");
								}
							}

							@Override
							public void onAdSwitch() {

							}
						});
						break;
					}
					case 10: {
						// Id and secret come from the row. Cases 10 and 11 register no listener,
						// so a failure there never reaches showNextAd.
						net.youmi.android.AdManager.init(context, (String) adID[which][0], (String) adID[which][1], 30, false);
						net.youmi.android.AdView youmiAdView = new net.youmi.android.AdView(context);
						ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						((ViewGroup) context.findViewById(showID)).addView(youmiAdView, 0, rl);
						if (hideID != 0) {
							context.findViewById(hideID).setVisibility(View.GONE);
							if (listener != null) {
								listener.onViewHided();
							}
						}
						break;
					}
					case 11: {
						DomobAdView domobAdview = new DomobAdView(context);
						DomobAdManager.setPublisherId((String) adID[which][0]);
						domobAdview.setRequestInterval(20);
						ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						((ViewGroup) context.findViewById(showID)).addView(domobAdview, 0, rl);
						if (hideID != 0) {
							context.findViewById(hideID).setVisibility(View.GONE);
							if (listener != null) {
								listener.onViewHided();
							}
						}
						break;
					}
					case 12: {
						// Built with the application context rather than the activity.
						adChinaView = new AdView(context.getApplicationContext(),(String)adID[which][0],true,false);
						((ViewGroup) context.findViewById(showID)).addView(adChinaView, 0);
						if (hideID != 0) {
							context.findViewById(hideID).setVisibility(View.GONE);
							if (listener != null) {
								listener.onViewHided();
							}
						}
						adChinaView.setVisibility(View.VISIBLE);
						// The listener is registered through the class-level AdEngine call, not on
						// the view; the whichAd checks keep it quiet once another network is
						// current.
						AdEngine.setAdListener(new com.adchina.android.ads.AdListener() {

							@Override
							public void onFailedToPlayVideoAd() {}

							@Override
							public void onFailedToReceiveAd(AdView view) {
								// The banner is stopped before the whichAd check, so this happens
								// even when another network is current.
								AdEngine.getAdEngine().stopBannerAd();
								if(whichAd == 12){
									if(listener!=null){
										listener.onFail();
									}
									Log.e("-------adchina onFailedToReceiveAd-------", view+"   $");
									Runnable r = new Runnable(){
										public void run(){
											adChinaView.setVisibility(View.GONE);
											showNextAd(which,rate);
										}
									};
									context.runOnUiThread(r);
								}
							}

							@Override
							public void onFailedToReceiveFullScreenAd() {}

							@Override
							public void onFailedToReceiveShrinkFSAd(
									ShrinkFSAdView arg0) {}

							@Override
							public void onFailedToReceiveVideoAd() {}

							@Override
							public void onPlayVideoAd() {}

							@Override
							public void onReceiveAd(AdView arg0) {
								if(whichAd == 12){
									if(listener!=null){
										listener.onSuccess();
									}
									Log.e("---------adchina-----------", System.currentTimeMillis()-startTime+"");
								}
							}

							@Override
							public void onRefreshAd(AdView arg0) {}

							@Override
							public void onReceiveFullScreenAd() {}

							@Override
							public void onReceiveShrinkFSAd(ShrinkFSAdView arg0) {}

							@Override
							public void onDisplayFullScreenAd() {
								
							}

							@Override
							public void onReceiveVideoAd() {
								
							}

							@Override
							public boolean OnRecvSms(AdView arg0, String arg1) {
								return false;
							}

							@Override
							public void onFailedToRefreshAd(AdView view) {
								// Refresh failures are only logged.
								Log.e("-------adchina onFailedToRefreshAd-------", view+"   $");
							}
							
						});
						
						
						break;
					}
					case 13: {
						final com.tencent.mobwin.AdView qqAdView = new com.tencent.mobwin.AdView(context);
						ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						((ViewGroup) context.findViewById(showID)).addView(qqAdView, 0, rl);
						// This listener hides the hide view only on receipt, and that callback
						// does not test whichAd.
						qqAdView.setAdListener(new com.tencent.mobwin.AdListener() {

							@Override
							public void onReceiveAd() {
								if (hideID != 0) {
									context.findViewById(hideID).setVisibility(View.GONE);
									if (listener != null) {
										listener.onViewHided();
									}
								}
							}

							@Override
							public void onReceiveFailed(final int errorId) {
								if(whichAd == 13){
									if(listener!=null){
										listener.onFail();
									}
									Log.e("-------qq onFailedToReceiveAd-------", errorId+"   $");
									Runnable r = new Runnable(){
										public void run(){
											qqAdView.setVisibility(View.GONE);
											showNextAd(which,rate);
										}
									};
									context.runOnUiThread(r);
								}
							}

							@Override
							public void onAdClick() {

							}
						});
						
						break;
					}
					case 14:{
						// The unit id comes from adID[which][0]; the hide view is hidden only in
						// onReceiveAd.
						suizongAdView = new com.suizong.mobplate.ads.AdView(context,AdSize.BANNER,(String)adID[which][0]);
						((ViewGroup) context.findViewById(showID)).addView(suizongAdView, 0);
						
						AdRequest adRequest = new AdRequest();
						suizongAdView.loadAd(adRequest);
						
						suizongAdView.setAdListener(new com.suizong.mobplate.ads.AdListener(){

							@Override
							public void onDismissScreen(Ad arg0) {
								
								
							}

							@Override
							public void onFailedToReceiveAd(Ad arg0,
									AdRequestError arg1) {
								if(whichAd == 14){
									if(listener!=null){
										listener.onFail();
									}
									Log.e("-------suizong onFailedToReceiveAd-------","$");
									Runnable r = new Runnable(){
										public void run(){
											suizongAdView.setVisibility(View.GONE);
											showNextAd(which,rate);
										}
									};
									context.runOnUiThread(r);
								}
								
							}

							@Override
							public void onLeaveApplication(Ad arg0) {
								
							}

							@Override
							public void onPresentScreen(Ad arg0) {
								
							}

							@Override
							public void onReceiveAd(Ad arg0) {
								if (hideID != 0) {
									context.findViewById(hideID).setVisibility(View.GONE);
									if (listener != null) {
										listener.onViewHided();
									}
								}
								
							}
							
						});
							
						break;
					}
		
					default: {
						// Unknown indexes fall back to the next network.
						showNextAd(which, rate);
						break;
					}
					}
				} else {
					// A missing or empty credential row skips to the next network.
					showNextAd(which, rate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 当前广告没显示出来时，按比例从高到低换下一个广告
	 */
	public void showNextAd(final int which,final float[] rate){
		// All selection runs on the UI thread, so maxRate, maxIndex and firstShowWhich are only
		// changed there.
		Runnable r = new Runnable(){
			public void run(){
				try{
					if (hideID != 0) {
						context.findViewById(hideID).setVisibility(View.GONE);
						if (listener != null) {
							listener.onViewHided();
						}
					}
					// The first network that failed is remembered and excluded from every later
					// pick.
					if(firstShowWhich==-1){
						firstShowWhich = which;
					}
					float tempMax = 0;
					int tempIndex = -1;
					for(int i=0 ; i<rate.length;i++){
						// Takes the largest positive weight that comes after the previous pick in
						// descending order: strictly below maxRate, or equal to it at a higher
						// index. With [5000, 3000, 2000] and 0 failing, this picks 1, then 2, then
						// -1. With [4000, 3000, 3000], the tie goes to 1 first, then 2.
						if((rate[i]<maxRate||rate[i]==maxRate&&i>maxIndex)&&rate[i]>tempMax&&i!=firstShowWhich&&i!=which){
							tempMax = rate[i];
							tempIndex = i;
						}
					}
					maxRate = tempMax;
					maxIndex = tempIndex;
					// Called directly, since this already runs on the UI thread. A null rate
					// throws here and is caught, so no further ad is tried.
					doShowAD(maxIndex,rate);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		context.runOnUiThread(r);
	}

	/** 显示上次广告 **/
	public void showOldestAd() {
		try {
			SharedPreferences sp = context.getSharedPreferences("checkad" + adPos, Context.MODE_PRIVATE);
			// Locals shadow the fields and are re-read from preferences, so they always match the
			// last stored config.
			final String type = sp.getString("type", "");
			final String content = sp.getString("content", "");
			final String link = sp.getString("link", "");
			final String show_type = sp.getString("show_type", "");

			if (!content.equals("")) { // 有广告

				// 要展示广告
				if (hideID != 0) {
					context.findViewById(hideID).setVisibility(View.GONE);
					if (listener != null) {
						listener.onViewHided();
					}
				}

				DisplayMetrics dm = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// 创建广告控件
				View foot;
				if ("image".equals(type)) { // 图片
					// An image ad needs the downloaded bitmap. Without it the method returns,
					// after the hide view has already been hidden.
					if (adBackground == null)
						return;

					int h;
					// Scales to the screen width while keeping the aspect ratio, but never above
					// the image height. A 480x80 image gives 120 on a 720 px screen, capped to 80,
					// and 53 on a 320 px screen.
					h = adBackground.getHeight() * dm.widthPixels / adBackground.getWidth();
					if (h > adBackground.getHeight()) {
						h = adBackground.getHeight();
					}

					foot = new ImageView(context);
					foot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, h));
					ImageView img = ((ImageView) foot);
					img.setImageBitmap(adBackground);
					// Counts an impression as code 1, 2 or 3 by show_type; text ads send no
					// impression count.
					if ("1".equals(show_type)) { // 展示的是WAP链接
						sendAdCount(1);
					} else if ("2".equals(show_type)) { // 确认后下载
						sendAdCount(2);
					} else if ("3".equals(show_type)) { // 直接下载
						sendAdCount(3);
					}
				} else { // 文字
					foot = new TextView(context);
					foot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					TextView tv = ((TextView) foot);
					tv.setBackgroundColor(Color.WHITE);
					tv.setVisibility(View.VISIBLE);
					tv.setText(content); // 设置文字广告的内容
					// The single-argument setTextSize takes scaled pixels (sp).
					tv.setTextSize(33);
					tv.setTextColor(Color.BLACK);
				}

				foot.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						try {
							if ("1".equals(show_type)) { // 展示的是WAP链接
								// 在广告页内打开
								String url = link + (link.endsWith(".php") || link.endsWith(".com") ? "?" : "&") + config_version;
								if (!url.startsWith("http://")) {
									url = "http://m.reader.example/?" + config_version;
								}
								Intent intent = new Intent(context, AdActivity.class);
								intent.putExtra("url", url);
								Log.e("-----------", url);
								context.startActivity(intent);
								sendAdCount(4);
							} else if ("2".equals(show_type)) { // 确认后下载
								// Code 5 is counted when the dialog is shown and code 6 only when
								// the user confirms.
								new AlertDialog.Builder(context).setTitle("是否下载该应用程序?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										String url = link;
										if (!url.startsWith("http://")) {
											url = "http://m.reader.example/?" + config_version;
										}
										Uri uri = Uri.parse(url);
										Intent web = new Intent(Intent.ACTION_VIEW, uri);
										context.startActivity(web);
										sendAdCount(6);
									}
								}).setNegativeButton("取消", null).show();
								sendAdCount(5);
							} else if ("3".equals(show_type)) { // 直接下载
								String url = link;
								if (!url.startsWith("http://")) {
									url = "http://m.reader.example/?" + config_version;
								}
								Uri uri = Uri.parse(url);
								Intent web = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(web);
								sendAdCount(7);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
				((ViewGroup) context.findViewById(showID)).addView(foot, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fire-and-forget counter: builds the stats URL with one counter flag chosen by code 1–7 and
	 * opens it on a new thread. Any other code sends the base URL with no counter, and the
	 * response is never read.
	 */
	public void sendAdCount(final int type) {
		new Thread() {
			public void run() {
				try {
					String sendUrl = "http://app.reader.example/android/adi.php?" + config_version;
					switch (type) {
					case 1:
						sendUrl += "&show_wap_count=1";
						break;
					case 2:
						sendUrl += "&show_ok_download_count=1";
						break;
					case 3:
						sendUrl += "&show_direct_download_count=1";
						break;
					case 4:
						sendUrl += "&click_wap_count=1";
						break;
					case 5:
						sendUrl += "&click_ok_download_count=1";
						break;
					case 6:
						sendUrl += "&ok_dowload_count=1";
						break;
					case 7:
						sendUrl += "&direct_dowload_count=1";
						break;
					}
					URL u = new URL(sendUrl);
					Log.e("selfad", sendUrl);
					URLConnection conn = u.openConnection();
					// Requesting the input stream is what sends the request; failures are only
					// logged.
					conn.getInputStream();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Appends "?" plus config_version and makes up to 5 attempts, stopping at the first non-null
	 * bitmap. An unknown content length (-1) or undecodable data leaves that attempt null and
	 * leads to a retry. An exception yields a 1x1 placeholder, which also ends the retries.
	 */
	public Bitmap getImgFromWeb(String url) {
		Bitmap bitmap = null;
		try {
			url += "?" + config_version;
			for (int i = 0; i < 5; i++) {
				try {
					URL u = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream in = conn.getInputStream();
					Log.e("imgload", " in available:" + in.available());
					int length = conn.getContentLength();
					byte[] imgData;
					if (length != -1) {
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						byte[] temp = new byte[512];
						int readLen = 0;
						int destPos = 0;
						// Reads at most length bytes in 512-byte chunks and stops early at the end
						// of the stream.
						while (destPos < length && (readLen = in.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {
							buffer.write(temp, 0, readLen);
							destPos += readLen;
						}
						imgData = buffer.toByteArray();
						try {
							bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
						} catch (OutOfMemoryError e) {
							// On out-of-memory, a 1x1 placeholder is used so the loop stops
							// retrying.
							bitmap = Bitmap.createBitmap(1, 1, null);
							e.printStackTrace();
						}
					}
					in.close();
				} catch (Exception e) {
					try {
						bitmap = Bitmap.createBitmap(1, 1, null);
					} catch (Exception e1) {
					}
					Log.e("imgload", " download exception:" + e.getLocalizedMessage());
				}
				if (bitmap != null) {
					break;
				}
			}
			if (bitmap != null) {
				Log.e("imgload", " download url:" + url + " img:" + bitmap.getRowBytes());
			} else {
				Log.e("imgload", " download url:" + url);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
	}

	/**
	 * May be null; every call site checks it. Some callbacks fire off the UI thread, such as
	 * onSuccess from the case 0 download thread.
	 */
	private Listener listener;

	public interface Listener {
		public void onViewHided();

		public void onSuccess();

		public void onFail();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Fetch-and-parse helper for the config. getUrls ignores its parameters and returns the outer
	 * url field.
	 */
	private class AdvertisingApp {

		public AdvertisingApp() {
		}

		public Object[] getInfos(Context context, String params[]) {
			String url = getUrls(params);
			DefaultHandler handler = getHandler();
			fetchInfos(context, handler, url);
			return ((AdvertisingHandler) handler).getParsedData();
		}

		public void fetchInfos(Context con, DefaultHandler handler, String url) {
			try {
				// Any exception from the parse is logged and swallowed, so getInfos still returns
				// the handler's result.
				XMLHelper.doParse(con, handler, url, config_version);
			} catch (Exception e) {
				Log.w("handle", e.getMessage() + " ");
			}
		}

		public AdvertisingHandler getHandler() {
			return new AdvertisingHandler();
		}

		public String getUrls(String[] params) {

			return url;
		}

		/**
		 * Keeps only the last ad element; each new one replaces info. Missing attributes are
		 * stored as null.
		 */
		class AdvertisingHandler extends DefaultHandler {

			private AdvertisingInfo info;

			@Override
			public void startDocument() throws SAXException {
			}

			@Override
			public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
				// Matches localName, so this depends on the parser reporting local names.
				if (localName.equals("ad")) {
					info = new AdvertisingInfo();
					info.setStatus(attrs.getValue("status"));
					info.setType(attrs.getValue("type"));
					info.setContent(attrs.getValue("content"));
					info.setLink(attrs.getValue("link"));
					info.setRatio(attrs.getValue("ratio"));
					info.setShow_type(attrs.getValue("show_type"));
				}
			}

			public AdvertisingInfo[] getParsedData() {
				// The single element is null when no ad element was seen.
				return new AdvertisingInfo[] { info };
			}
		}

	}

	/**
	 * Holder for the six ad attributes. A status of "1" enables ads, and ratio holds the
	 * colon-separated weights.
	 */
	private class AdvertisingInfo {

		String ratio;
		String status;
		String type;
		String content;
		String link;
		String show_type;

		public String getShow_type() {
			return show_type;
		}

		public void setShow_type(String show_type) {
			this.show_type = show_type;
		}

		public String getRatio() {
			return ratio;
		}

		public void setRatio(String ratio) {
			this.ratio = ratio;
		}

		public AdvertisingInfo() {

		}

		public String getStatus() {

			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}
	}

	public void onPause() {
	}
	
	/**
	 * Re-registers the case 12 banner view with the engine; it has no effect if that network was
	 * never shown.
	 */
	public void onResume() {
		try{
			if(adChinaView!=null){
				Log.e("---sq_ad---", "onResume");
				AdEngine.getAdEngine().addBannerAdView(adChinaView);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Releases the views of cases 4 and 14; other networks' views get no explicit release here.
	 */
	public void onDestroy(){
		try{
			if(adview!=null){
				adview.finalize();
			}
			if(suizongAdView!=null){
				suizongAdView.destroy();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
