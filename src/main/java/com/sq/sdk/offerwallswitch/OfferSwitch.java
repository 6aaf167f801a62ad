/*
 * Decides whether to fire a caller-supplied callback, based on an offerwall switch status cached
 * in the "config" SharedPreferences. checkOWSwitch compares the cached status and the app version
 * code it was stored for against the running app. When no status is cached, or the app's version
 * code has changed, getStatus fetches and parses the remote XML on a new thread. It then caches
 * the first offerwall element's status with the current version code, and fires the listener only
 * when that status is "1". The listener must be set before checkOWSwitch runs, and it may be
 * invoked off the main thread.
 */
package com.sq.sdk.offerwallswitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OfferSwitch {
	
	/**
	 * Null until setListener is called; every callback site checks for null, so without it the
	 * status is still fetched and cached but nobody is notified.
	 */
	private Listener myListener;

	/**
	 * Runs the callback straight away when a status is cached for the same version code, and
	 * otherwise defers it to getStatus.
	 */
	public void checkOWSwitch(Context context, String config_url, String config_version) {

		//获取之前记录的状态
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String status = sp.getString("status", "0");	//默认值为0
		String version_info = sp.getString("version_code", "0");	//默认值为0
		
		//获取当前版本号
		PackageInfo pi = null;
		try {
			// If the package lookup fails, pi stays null and the version code "1" is used
			// everywhere below.
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A stored "0" is both the default and a fetched value, so a fetched "0" also causes a
		// fresh fetch on every call.
		if(status.equals("0")) {	//第一次进入，status = 0
			getStatus(context, (pi == null ? 1 : pi.versionCode)+"", config_url, config_version);
		} else {
			// This branch calls back whatever non-"0" status is cached, e.g. a cached "2" still
			// fires onCallback, unlike getStatus, which only fires for "1".
			if(version_info.equals((pi == null ? 1 : pi.versionCode)+"") || version_info.equals("0")) {	//相同版本号不再判断status
				if(myListener != null) {
					myListener.onCallback();	//还是按照第一次的状态status触发回调
				}
			} else {	//版本号更新后重新判定一次status
				getStatus(context, (pi == null ? 1 : pi.versionCode)+"", config_url, config_version);
			}
		}
	}
	
	/**
	 * Returns immediately; the network fetch, parse, cache write and possible callback happen on
	 * the new thread, and any exception there is only printed.
	 */
	public void getStatus(final Context context, final String versionCode, final String url, final String version) {
		
		new Thread() {
			public void run() {
				try{	
					
					// getInfos returns null if parsing never started and an empty array if no
					// offerwall element was found; both leave the cache untouched.
					OWSwitchApp infoApp = new OWSwitchApp();
					OWSwitchInfo[] infos= (OWSwitchInfo[]) infoApp
							.getInfos(context, url, version);
					
					//infos不是空的情况下
					if(infos!=null && infos.length>0) {
						SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// Only the first offerwall element is used; later elements are parsed but
						// ignored.
						editor.putString("status", infos[0].getStatus());
						editor.putString("version_code", versionCode);
						editor.commit();
						
						// Re-reads the value just committed instead of using infos[0] directly, so
						// a missing status attribute is compared as the default "0".
						String status = sp.getString("status", "0");
						// Only "1" triggers the callback here, and it runs on this worker thread,
						// not the UI thread.
						if(status.equals("1") && myListener!=null) {
							myListener.onCallback();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void setListener(Listener listener) {
		myListener = listener;
	}
	
	public interface Listener {
		public abstract void onCallback();
	}
	
	class OWSwitchApp {
		public OWSwitchApp() {
		}

		public Object[] getInfos(Context context, String url, String config_version) {
			OWSwitchApp.MyHandler handler = new OWSwitchApp.MyHandler();
			try {
				XMLHelper.doParse(context, handler, url, config_version);
			} catch (Exception e) {
				Log.w("handle", e.getMessage() + " ");
			}

			return handler.getParsedData();
		}

		/**
		 * Collects one OWSwitchInfo per offerwall element; the list is created in startDocument,
		 * so the handler is reset on each parse.
		 */
		class MyHandler extends DefaultHandler {
			private OWSwitchInfo info;
			private List<OWSwitchInfo> list;

			public void startDocument() throws SAXException {
				this.list = new ArrayList<OWSwitchInfo>();
			}

			public void startElement(String namespaceURI, String localName,
					String qName, Attributes attrs) throws SAXException {
				// Any other element, and the offerwall element's children, are skipped.
				if (localName.equals("offerwall")) {
					this.info = new OWSwitchInfo();
					this.info.setStatus(attrs.getValue("status"));
					this.list.add(this.info);
				}
			}
			
			/**
			 * Returns null when startDocument never ran, e.g. because the download failed before
			 * parsing began.
			 */
			public OWSwitchInfo[] getParsedData() {
				OWSwitchInfo[] result = null;
				if (this.list != null) {
					result = new OWSwitchInfo[this.list.size()];
					this.list.toArray(result);
				}
				return result;
			}
		}
	}
}
