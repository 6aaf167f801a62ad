/*
 * Loads the channel strings from resources and the device's serial and screen size into static
 * fields, then formats all of them as URL query parameters. setTelInfos has to run before
 * getVersion, or the values it sets come out as empty parameters. Both methods share the same
 * static fields without any locking.
 */
package com.sq.sdk.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * 客户端配置信息：渠道、设备号、屏幕尺寸和版本，getVersion() 把它们拼成请求地址后面的参数。
 */
public class ConfigVersion {
	public static String FR;
	public static String KLINK;
	public static String ANSITEID;
	public static String SN;
	public static String WH;

	private static String versionInfo;
	private static String softId;
	private static String minSdkVersion;

	/**
	 * Reads the channel strings and the device facts; every Activity that may be restored after
	 * the process died calls it again, so it rebuilds all the state.
	 */
	public static void setTelInfos(Context context, int placeidRes, int frRes, int klinkRes,
			String rootPath, String versionInfo, String softId, String minSdkVersion, Long encKey) {
		// Context.getString throws Resources.NotFoundException if a resource id does not exist.
		ANSITEID = context.getString(placeidRes);
		FR = context.getString(frRes);
		KLINK = context.getString(klinkRes);
		ConfigVersion.versionInfo = versionInfo;
		ConfigVersion.softId = softId;
		ConfigVersion.minSdkVersion = minSdkVersion;

		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String sn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An ANDROID_ID that is null or shorter than 8 characters is replaced by the saved "sn",
		// or, if none is saved, by a fresh UUID with its dashes removed, which gives 32 hex
		// digits.
		if (sn == null || sn.length() < 8) {
			// 没有设备号时用一个保存下来的随机号
			sn = prefs.getString("sn", null);
			if (sn == null) {
				sn = UUID.randomUUID().toString().replace("-", "");
			}
		}
		SN = sn;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WH = dm.widthPixels + "x" + dm.heightPixels;
		// commit() writes synchronously, and the serial is saved back whichever source it came
		// from, so the next run finds the same value.
		prefs.edit().putString("sn", SN).putString("Config.WH", WH).commit();
	}

	/**
	 * 返回拼在地址后面的参数，如 "ver=121017&softid=3&..."，前面不带 "?" 或 "&"。
	 */
	public static String getVersion() {
		// Each value is URL-encoded as UTF-8, and a null becomes empty: WH "480x800" is sent as
		// wh=480x800, while a null KLINK gives "klink=" with nothing after it.
		return "ver=" + encode(versionInfo) + "&softid=" + encode(softId) + "&minsdk="
				+ encode(minSdkVersion) + "&placeid=" + encode(ANSITEID) + "&fr=" + encode(FR)
				+ "&klink=" + encode(KLINK) + "&sn=" + encode(SN) + "&wh=" + encode(WH);
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
