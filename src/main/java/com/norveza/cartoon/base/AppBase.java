/*
 * Fetches and parses one request. getInfos gets the URL and a new handler from the subclass,
 * parses the response through XMLHelper, and returns what the handler collected. If the host
 * cannot be resolved, fetchInfos retries once with a fixed IP in place of the host. Other failures
 * are only logged, so getInfos still returns whatever the handler holds.
 */
package com.norveza.cartoon.base;

import android.content.Context;
import android.util.Log;

import com.norveza.cartoon.common.XMLHelper;
import com.norveza.cartoon.http.Urls;

import java.net.UnknownHostException;

public abstract class AppBase {
	
	public abstract String getUrls(String[] params);
	
	public abstract HandlerBase getHandler();
	
	public Object[] getInfos(String[] params, Context context) {
		String url = getUrls(params);
		HandlerBase handler = getHandler();
		fetchInfos(context, handler,url);
		return handler.getParsedData();
	}
	
	/**
	 * domain 异常检查
	 * 
	 * @param context
	 * @param handler
	 * @param url
	 */
	public void fetchInfos(Context context, HandlerBase handler, String url){
		try {
			XMLHelper.doParse(context, handler,url);
		} catch (UnknownHostException e) {// 域名连不上时，换IP
			// API_HOST is checked first, and API1_HOST is replaced only when it is absent. If the
			// URL contains neither host, replace changes nothing and the retry uses the same URL.
			if (url.contains(Urls.API_HOST)) {
				url = url.replace(Urls.API_HOST, "203.0.113.26");
			} else {
				url = url.replace(Urls.API1_HOST, "203.0.113.26");
			}

			try {
				XMLHelper.doParse(context, handler,url);
			} catch (Exception e1) {
				// A failed retry is logged and not thrown, and the handler keeps whatever it
				// parsed before the failure.
				Log.w("handle", e1.getMessage() + " ");
			}

		} catch (Exception e) {
			Log.w("handle", e.getMessage() + " ");
		}
	}


}
