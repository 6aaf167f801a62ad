/*
 * Loads images by URL for the UI: loadDrawable answers from an in-memory soft-reference cache or
 * starts a worker thread, and loadImageFromUrl reads from an image folder on external storage,
 * downloading into it when allowed. Downloads go through getHttpURLConnectionFromURL, which reads
 * Config.NET_TYPE to decide on a wap proxy. Finished images reach the caller through an
 * ImageCallback run on the thread that called loadDrawable.
 */
package com.norveza.cartoon.common;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 
 * AsyncImageLoader 类用于滞后执行内容的加载
 *
 */
public class AsyncImageLoader {

	// SoftReference是软引用，是为了更好的为了系统回收变量
	// Synchronized, since the loading threads write it while the UI thread reads it.
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/*
	 * 加载图片
	 * imageUrl，为图片的URL地址
	 * imageCallback，回调接口
	 * isLoadPicture，是否下载图片
	 */
	@SuppressWarnings("deprecation")
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback, final boolean isLoadPicture) {
		// 判断图片时候在缓存中存在
		if (imageCache.containsKey(imageUrl)) {
			// 获得此URL对应的内容的软引用
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// The collector may clear soft references, so a key that is present but holds a null
			// drawable falls through to a fresh load.
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// 定义侦听器
		final Handler handler = new Handler() {
			// Runs on the thread that called loadDrawable, because the Handler built just above
			// takes that thread's looper; a null callback just drops the result.
			public void handleMessage(Message message) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};

		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl, isLoadPicture);
				// A failed load caches nothing and sends no message, so the callback never fires
				// for it.
				if (drawable != null) {
					// 将获得的内容保存到软引用中
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					// 传递消息对象
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		}.start();
		// Null here means the image is not ready yet and will arrive through the callback.
		return null;
	}

	/**
	 * 加载图片
	 * @param url：图片的URL地址
	 * @param isLoadPicture：是否下载图片
	 * @return Drawable，加载完毕的图片
	 */
	public static Drawable loadImageFromUrl(String url, boolean isLoadPicture) {
		try {
			Drawable drawable = null;
			if (url == null || "".equals(url)) {
				return null;
			}
			// 表明有SD卡
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// 如果有sd卡得到相应的文件夹
				File strogeDirectory = new File(Environment.getExternalStorageDirectory() + "/norveza/cartoon/images");
				if (strogeDirectory.exists() || strogeDirectory.mkdirs()) {
					// 获取图片的名称
					String id = url.substring(url.lastIndexOf("/"), url.lastIndexOf("."));
					// 获得文件下次的地址
					File file = new File(strogeDirectory, id);
					if (file.exists()) {
						try {
							drawable = Drawable.createFromPath(file.getAbsolutePath());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							drawable = null;
						}
					}else{
						// With no cached file and isLoadPicture false, nothing is fetched and null
						// is returned.
						if(!isLoadPicture){
							return null;
						}
						// 获得连接，并下载文件
						InputStream is = null;
						try {
							URL httpUrl = new URL(url);
							is = AsyncImageLoader.getHttpURLConnectionFromURL(httpUrl).getInputStream();
							FileOutputStream fos = new FileOutputStream(file);
							int length = 0;
							byte[] buffer = new byte[1024]; // 每次读取1024个字节
							while ((length = is.read(buffer)) != -1) {
								fos.write(buffer, 0, length);
							}
							fos.flush();
							fos.close();
							// 读取已保存的图片
							return Drawable.createFromPath(file.getAbsolutePath());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							// After a read or write error the partial file is deleted, so a later
							// call does not take it for a finished image; drawable stays null.
							if (null != file) {
								try {
									file.delete(); // 如果下载出现问题，则删除SD卡内非全的内容
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							e.printStackTrace();
						}
					}
				}
			} else {
				// Without mounted external storage the image is read straight from the URL, never
				// cached on disk, and isLoadPicture is not consulted.
				InputStream is = null;
				try {
					URL httpUrl = new URL(url);
					is = ((InputStream) httpUrl.getContent());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				drawable = Drawable.createFromStream(is, "src");
			}
			return drawable;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * 获取联网对象，wap网络下通过代理连接
	 * @param url: 下载路径
	 * @return HttpURLConnection，联网的封装类
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static HttpURLConnection getHttpURLConnectionFromURL(URL url) throws IOException, MalformedURLException {
		HttpURLConnection httpURLConnection = null;
		// For the two wap types the request goes to a fixed host on port 80 with the original path
		// and query, and the real host travels in the X-Online-Host header.
		if (Config.NET_TYPE != null && ("cmwap".equals(Config.NET_TYPE) || 
				"3gwap".equals(Config.NET_TYPE))) {
			// 截取原url中的host
			String host = url.getHost();
			// 重新生成url
			String reurl = "http://" + "10.0.0.172" + ":80" + url.getFile();
			url = new URL(reurl);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			// 通过http header域指定原url的host
			httpURLConnection.setRequestProperty("X-Online-Host", host);
			httpURLConnection.setDoInput(true);
		} else {
			httpURLConnection = (HttpURLConnection) url.openConnection();
		}
		if (httpURLConnection != null) {
			// Every connection, proxied or not, is tagged with the current label, e.g.
			// "douyou_wifi", or "douyou_null" when NET_TYPE is null.
			httpURLConnection.setRequestProperty("IP-SRC", "douyou" + "_" + Config.NET_TYPE);
		}
		return httpURLConnection;
	}

	
	/**
	 * ImageCallback 接口用于下载图片后的回调
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
