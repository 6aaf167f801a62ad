/*
 * Checks the bookmarked comics in the local t_cartoonmark table for newer chapters and records
 * them. Each start of the service runs onStart, which reads the "type" extra, runs checkUpdata,
 * and one minute later schedules an RTC_WAKEUP alarm whose PendingIntent starts this service with
 * type "alarm". checkUpdata fetches chapter info on a worker thread, then applies the results on
 * the handler's thread. The type stored at that moment decides whether the user gets a status-bar
 * notification or the Main screen gets a count.
 */
package com.norveza.cartoon.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norveza.cartoon.app.NewChapterApp;
import com.norveza.cartoon.beans.NewChapterInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.MyLog;
import com.norveza.cartoon.controller.Main;
import com.norveza.cartoon.controller.Main_Loading;
import com.norveza.cartoon.controller.R;
import com.norveza.cartoon.db.MarkDBHelp;
import com.sq.sdk.version.ConfigVersion;

import java.util.Date;

public class CheckoutUpdataService extends Service {
	/**
	 * Holds the latest fetched chapter info; the worker thread in checkUpdata writes it and the
	 * Runnable that thread posts to handler reads it.
	 */
	private NewChapterInfo[] infos;
	private String[] param;
	/**
	 * Decides between the alarm and the non-alarm result; onStart sets it only when the starting
	 * intent carries a "type" extra, so otherwise it keeps the value from an earlier start, which
	 * is null at first.
	 */
	private String type;
	private String ALARM_ACTION;
	private AlarmManager alarms;
	private SharedPreferences prefs;
	private NotificationManager myNotiManager;
	private Handler handler;
	private PendingIntent alarmIntent;

	@Override
	public void onCreate() {
		super.onCreate();
		// The saved "ids" string, empty if missing; checkUpdata replaces it with the id list built
		// from the database before each query.
		param = new String[] { getSharedPreferences("config", Context.MODE_PRIVATE).getString("ids", "") };
		alarms = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		ALARM_ACTION = "com.norveza.cartoon.broadcastreceiver.ACTION_REFRESH__ALARM";
		Intent intentToFire = new Intent(ALARM_ACTION);
		intentToFire.putExtra("type", "alarm");
		// Request code 0 and flags 0 make the same intent yield the same PendingIntent, so each
		// alarms.set replaces the alarm scheduled before rather than adding another.
		alarmIntent = PendingIntent.getService(this, 0, intentToFire, 0);
		prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		ConfigVersion.WH = prefs.getString("Config.WH", "480x800");
		// Created on the thread running onCreate, so the delayed what==1 message from onStart and
		// the Runnable posted by checkUpdata both run on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					alarms.set(AlarmManager.RTC_WAKEUP, getTime(), alarmIntent);
				}
			}
		};
	}

	/**
	 * Joins every row's cartoon_id with underscores: for example, ids 12 and 34 give "_12_34",
	 * which is trimmed to "12_34". That list is passed to NewChapterApp.getInfos on a new thread,
	 * and the result is applied on handler's thread. With no rows nothing is fetched, and the
	 * method returns before any fetch completes.
	 */
	public void checkUpdata() {
		MarkDBHelp myDBHelp = new MarkDBHelp(this);
		myDBHelp.openDB();
		Cursor cursor = myDBHelp.query("t_cartoonmark", null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			StringBuilder sb = new StringBuilder();
			do {
				sb.append("_");
				sb.append(cursor.getString(cursor.getColumnIndex("cartoon_id")));
			} while (cursor.moveToNext());
			String ids = null;
			if (sb.length() > 0) {
				ids = sb.substring(1);
			}
			if (ids != null) {
				param = new String[] { ids };
				new Thread() {
					@Override
					public void run() {
						NewChapterApp asyncApp = new NewChapterApp();
						infos = (NewChapterInfo[]) asyncApp.getInfos(param,CheckoutUpdataService.this);
						handler.post(new Runnable() {
							@Override
							public void run() {
								MarkDBHelp myDBHelp = new MarkDBHelp(CheckoutUpdataService.this);
								myDBHelp.openDB();
								Cursor cursor = myDBHelp.query("t_cartoonmark", null);
								int updataCount = 0;
								// For each returned info that has a chapter id, scans the rows
								// from the first for a matching cartoon_id and stops at the first
								// match. A row is written only when its stored cartoon_new_id
								// differs from the fetched one.
								if (infos != null && infos.length > 0) {
									for (int i = 0; i < infos.length; i++) {
										if ((infos[i] != null) && (infos[i].getChapterId() != null)) {
											cursor.moveToFirst();
											do {
												if (infos[i].getId().equals(cursor.getString(cursor.getColumnIndex("cartoon_id")))) {
													ContentValues cv = new ContentValues();
													if (!infos[i].getChapterId().equals(cursor.getString(cursor.getColumnIndex("cartoon_new_id")))) {
														// Only rows with reminders on (cartoon_remind
														// nonzero) get cartoon_new=1 and are counted, so
														// updataCount can stay zero even when chapter ids
														// were written.
														if (cursor.getInt(cursor.getColumnIndex("cartoon_remind")) != 0) {
															updataCount++;
															cv.put("cartoon_new", 1);
														}
														cv.put("cartoon_new_id", infos[i].getChapterId());
														cv.put("cartoon_new_name", infos[i].getChapterName());
														myDBHelp.update("t_cartoonmark", cv, "cartoon_id=?", new String[] { infos[i].getId() });
													}
													break;
												}
											} while (cursor.moveToNext());
										}
									}
									if (cursor != null) {
										cursor.close();
									}
									myDBHelp.closeDB();
								}
								// With at least one counted update, an alarm-triggered run posts a
								// notification that opens Main_Loading on the "mark" tab and
								// stores havenew=false. Any other run sends message 6 with the
								// count to Main.mainHandler, when that handler exists, and stores
								// havenew=true.
								if (updataCount > 0) {
									SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
									if ("alarm".equals(type)) {
										myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
										Intent notifyIntent = new Intent();
										notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										notifyIntent.putExtra("tab", "mark");
										notifyIntent.setClass(CheckoutUpdataService.this, Main_Loading.class);
										PendingIntent appIntent = PendingIntent.getActivity(CheckoutUpdataService.this, 0, notifyIntent, 0);
										Notification myNoti = new Notification();
										myNoti.icon = R.drawable.icon;
										myNoti.tickerText = "您关注的漫画更新啦,去看吧!";
										myNoti.setLatestEventInfo(CheckoutUpdataService.this, myNoti.tickerText,
												null, appIntent);
										myNotiManager.notify(Config.notifyId, myNoti);
										editor.putBoolean("havenew", false);
										editor.commit();
										if (cursor != null) {
											cursor.close();
										}
										myDBHelp.closeDB();
									} else {
										if (Main.mainHandler != null) {
											Message msg = Message.obtain(Main.mainHandler, 6);
											Bundle data = new Bundle();
											data.putInt("number", updataCount);
											msg.setData(data);
											msg.sendToTarget();
										}
										editor.putBoolean("havenew", true);
										editor.commit();
										if (cursor != null) {
											cursor.close();
										}
										myDBHelp.closeDB();
									}
								} else {
									MyLog.out("没有更新");
								}
								myDBHelp.closeDB();
							}
						});
					}
				}.start();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		myDBHelp.closeDB();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && intent.getStringExtra("type") != null) {
			type = intent.getStringExtra("type");
		}
		checkUpdata();
		// One minute after each start, the what==1 message makes the handler schedule the next
		// check for getTime().
		handler.sendEmptyMessageDelayed(1, 1 * 60 * 1000);
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Next check time: 12:00 before noon, 18:00 in the afternoon, else 18:00 of the next day
	private long getTime() {
		// Example: at 14:25:30 hour becomes 4 and minute -25, giving 215 minutes minus 30 s, which
		// is 18:00:00 today. At 20:10:00 hour is -2 and minute -10, giving -130 minutes before the
		// day is added.
		Date dateNow = new Date();
		long hour = dateNow.getHours();
		long minute = dateNow.getMinutes();
		
		if (hour < 12) {
			hour = 12 - hour;
			minute = 0 - minute;
		} else {
			hour = 18 - hour;
			minute = 0 - minute;
		}
		long second = dateNow.getSeconds();
		// From 18:00 on, the base offset is negative, so adding 24 hours moves the target to 18:00
		// of the next day: 1440 - 130 = 1310 minutes in the example above.
		if (dateNow.getHours() < 18) {
			return dateNow.getTime() + ((60 * hour + minute) * 60 * 1000) - (second * 1000);
		} else {
			return dateNow.getTime() + ((24 * 60 + (60 * hour + minute)) * 60 * 1000) - (second * 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
