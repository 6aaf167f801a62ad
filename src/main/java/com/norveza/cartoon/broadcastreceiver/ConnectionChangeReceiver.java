/*
 * Turns each connectivity broadcast into a label in the shared static Config.NET_TYPE, which
 * AsyncImageLoader.getHttpURLConnectionFromURL later reads to choose between a direct and a
 * proxied connection. For the two 3G mobile labels it also stores one fixed standby server
 * address, both in the "config" preferences and in Config's two standby fields.
 */
package com.norveza.cartoon.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norveza.cartoon.common.Config;

/** 
  * @ClassName: ConnectionChangeReceiver 
  * @Description: 网络状态改变监听器
  */
public class ConnectionChangeReceiver extends BroadcastReceiver{

     /* (non-Javadoc) 
      * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
      */
     
     @Override
     public void onReceive(Context context, Intent intent) {
          try{
           ConnectivityManager connectivityManager = (ConnectivityManager)context
               .getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
           // With no active network, or one that is not available, NET_TYPE becomes null, which
           // the connection helper treats like any non-wap type.
           if ((null != netWorkInfo) && (netWorkInfo.isAvailable())) {
             // 获取联网类型 wifi net wap
             if ((netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")) && (netWorkInfo.getExtraInfo().equalsIgnoreCase("cmwap"))) {
            	 Config.NET_TYPE = "cmwap";
             } else if ((netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                 && (netWorkInfo.getExtraInfo().equalsIgnoreCase("cmnet"))) {
            	 Config.NET_TYPE = "cmnet";
             } else if ((netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                 && (netWorkInfo.getExtraInfo().equalsIgnoreCase("3gwap"))) {
            	 Config.NET_TYPE = "3gwap";
            	 this.setUni3G(context);
             } else if ((netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                 && (netWorkInfo.getExtraInfo().equalsIgnoreCase("3gnet"))) {
            	 Config.NET_TYPE = "3gnet";
            	 this.setUni3G(context);
             } else if((netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                     && (netWorkInfo.getExtraInfo().equalsIgnoreCase("#777"))){
            	 Config.NET_TYPE = "#777";
             }else if (netWorkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
            	 Config.NET_TYPE = "wifi";
             } else if (null != netWorkInfo.getExtraInfo()) {
            	 Config.NET_TYPE = netWorkInfo.getExtraInfo();
             } else {
					Config.NET_TYPE = "other";
             }
           } else {
           	Config.NET_TYPE = null;
           }
		}catch(Exception e){
			e.printStackTrace();
		}
     }

     /**
      * uni 配置ip
      * @param context
      */
     public void setUni3G(Context context){
        // Both keys get the same address, and commit writes it synchronously; the static fields
        // are then set too, so this process uses the new address without rereading the
        // preferences.
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        final  String serverIp = "203.0.113.10";
        ed.putString("standby_server", serverIp);
        ed.putString("standby_server1", serverIp);
        ed.commit();
        Config.STANDBY_SERVER = serverIp;
        Config.STANDBY_SERVER1 = serverIp;
     }
}
