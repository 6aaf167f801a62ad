/*
 * Network helpers. They open HTTP connections, rerouting through a gateway on cmwap/3gwap
 * networks, and read a whole stream into a byte array. They can also open the standby server
 * chooser screen when the device has a network address.
 */
package com.norveza.cartoon.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norveza.cartoon.controller.ChooseStandbyServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class Tip {

	/**
	 * 根据网络类型打开连接，cmwap/3gwap时经由代理网关访问
	 */
	public static HttpURLConnection getHttpURLConnectionFromURL(URL url) throws IOException,
			MalformedURLException {
		HttpURLConnection conn;
		// On cmwap or 3gwap the request goes to the fixed gateway address on port 80 with the
		// original path and query. The real host travels in the X-Online-Host header, and the
		// original URL's port is dropped.
		if ((Config.NET_TYPE != null)
				&& (("cmwap".equals(Config.NET_TYPE)) || ("3gwap".equals(Config.NET_TYPE)))) {
			String host = url.getHost();
			String path = "http" + "://" + "10.0.0.172" + ":" + 80 + url.getFile();
			URL url2 = new URL(path);
			conn = (HttpURLConnection)url2.openConnection();
			conn.setRequestProperty("X-Online-Host", host);
			conn.setDoInput(true);

		} else {
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
		}

		if (conn != null) {
			// Every connection gets an IP-SRC header of "norveza_" plus the network type
			// ("norveza_null" when unset) and a 6000 ms connect timeout.
			conn.setRequestProperty("IP-SRC", "norveza_" + Config.NET_TYPE);
			conn.setConnectTimeout(6000);
		}

		return conn;
	}

	public static byte[] getBytes(InputStream is) throws IOException {

		int len;
		int size = 0;
		byte[] buf;
		byte[] data = null;

		Collection<byte[]> chunks = new ArrayList<byte[]>();
		buf = new byte[1024];
		// Reads in 1024-byte pieces, copying each so the buffer can be reused. For a 2500-byte
		// body the pieces sum to 2500, so the output is sized exactly. An empty stream returns
		// null rather than an empty array, and the stream is left open.
		while ((len = is.read(buf)) != -1) {
			if (len > 0) {
				byte[] temp = new byte[len];
				System.arraycopy(buf, 0, temp, 0, len);
				chunks.add(temp);
				size += temp.length;
			}
		}
		if (size > 0) {
			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream(size);
				Iterator<byte[]> itr = chunks.iterator();
				while (itr.hasNext()) {
					byte[] chunk = itr.next();
					bos.write(chunk);
				}
				data = bos.toByteArray();

			} finally {
				if (bos != null) {
					bos.close();
				}
			}
		}
		return data;
	}

	public static void chooseStandbyServer(Context context,boolean isNewTask){
		// Runs only while the "changeService" preference is true (default true) and no chooser
		// builder exists yet.
		if(context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("changeService", true)){

			if(ChooseStandbyServer.chooseBuilder==null){
				String ipString=null;
				try {
		            // Keeps the last non-loopback address across all interfaces; only whether one
		            // exists decides if the chooser opens.
		            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		                NetworkInterface intf = en.nextElement();
		                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                    InetAddress inetAddress = enumIpAddr.nextElement();
		                    if (!inetAddress.isLoopbackAddress()) {
		                        ipString = inetAddress.getHostAddress().toString();
		                    }
		                }
		            }
		        } catch (SocketException ex) {
		            Log.e("Norveza", ex.toString());
		        }

		        if(ipString!=null){
		        	Intent server = new Intent(context,ChooseStandbyServer.class);

					// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
					if(isNewTask){
						server.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}

					context.startActivity(server);
		        }

		        Log.e("Norveza", "local_ip:"+ipString);
			}
		}
	}

}
