/*
 * Fetches images over HTTP in four shapes: a decoded Bitmap with retries, raw bytes, an open
 * stream, or a file on disk. Each method builds its connection through
 * Tip.getHttpURLConnectionFromURL, then sets doInput and connects before reading. Failures are
 * logged rather than thrown; the first three return null, and getFileFormWeb returns nothing, so
 * its callers must check the file.
 */
package com.norveza.cartoon.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/** 
 * 
 * 
  * 从网上下载图片到本地的类 
  */
public class DownloadImg {
	
	 /**
	  * 从网上下载图片 
	  */
	 public static Bitmap getImgFromWeb(String imgUrl) {
		 byte data[] = null;
		    	    // Up to five attempts; the loop stops at the first decoded bitmap, so null
		    	    // after the loop means every attempt failed or decoded nothing.
		    	    int retryTime = 5;
		    	    Bitmap img = null;
		    	    URL url = null;
		    	    HttpURLConnection conn = null;
		    	    InputStream in = null;
		    	    for(int i = 0;i < retryTime;i++){
		    	    	try{

		    	    		url = new URL(imgUrl);
		    	            conn = Tip.getHttpURLConnectionFromURL(url);
		    	    	    conn.setDoInput(true);
		    	    	    conn.connect();
		    	     
		    	    	    in = conn.getInputStream(); //一个http的连接流
		    	            Log.e("DownloadImg"," in available:"+in.available());
		    	            int len = conn.getContentLength(); //此次连接的数据总长度
		    	            // A missing Content-Length (-1) skips reading, so img stays null and
		    	            // the next attempt begins; at most len bytes are read, and
		    	            // BitmapFactory returns null for data it cannot decode.
		    	            if(len != -1)
		    	            {
		    	            	ByteArrayOutputStream bos = new ByteArrayOutputStream(); //假设bab，存储目的数据
		    	            	byte[] baf = new byte[512]; //做为缓冲用
		    	            	int rc = 0;
		    	            	int pos = 0; //目的长度
		    	            	while (pos < len && (rc = in.read(baf, 0, Math.min(baf.length, len - pos))) > 0)
		    	            	{
		    	            		bos.write(baf, 0, rc);
		    	            		pos+=rc;
		    	            	}
		    	            	data = bos.toByteArray();
		    	            	img = BitmapFactory.decodeByteArray(data,0,data.length);
		    	            }
		    	     
		    	            // The stream is closed here on success; on an exception, disconnect below
		    	            // releases it with the connection.
		    	            in.close(); //关闭流
		    	    	}catch(Exception ex){
		    	    		Log.e("DownloadImg"," download exception:" + ex.getLocalizedMessage());
		    	    	}finally{
		    	    		// Runs on every attempt, so each retry opens a fresh connection.
		    	    		if(conn != null) conn.disconnect();
		    	    	}
 
		    	    	if(null != img){
		    	    		break;
		    	    	}
		    	    }
		    	    if(null != img)
		    	    	Log.e("DownloadImg"," download url:"+imgUrl+" img:"+img.getRowBytes());
		    	    else
		    	    	 Log.e("DownloadImg"," download url:"+imgUrl);
		            return img;
	 } 
	 
	/**
	 * 获取网上图片数据的原始流(byte[]形式)
	 * @param imgUrl  图片所在网址
	 * @return
	 */
	public static byte[] readImgFromWeb(String imgUrl) {
	        try {
	        	URL url = new URL(imgUrl);
	            HttpURLConnection conn = Tip.getHttpURLConnectionFromURL(url);
	            conn.setDoInput(true);
	            conn.connect();
	    
	            InputStream in = conn.getInputStream(); //一个http的连接流
	            // Starts at 163840 bytes and grows as bytes are appended, so larger images still
	            // arrive whole; reading runs to end of stream, so no Content-Length is needed.
	            ByteArrayBuffer bab = new ByteArrayBuffer(163840); //假设bab，存储目的数据  160k
	            int rc = 0;
	            while ((rc = in.read()) != -1) //每次读一个字节，效率低
	            {
	            	bab.append(rc);
	            }
	            in.close(); //关闭流
	            conn.disconnect();//释放链接 如果是CONN是多线程公用的，则不执行此操                    
	            return bab.toByteArray(); //返回读到的最终数据
	        } catch (Exception e) {
	        	Log.e("DownloadImg","in readImgFromWeb:"+e.getLocalizedMessage());
	        } 
		return null;
	 } 
	
	/**
	 * Returns the stream still open and never disconnects, so the caller owns it and must close
	 * it; null if any step fails.
	 */
	public static InputStream inputStreamFormWeb(String imgUrl) {
		InputStream inputStream = null;
        try{
        	URL url = new URL(imgUrl);
            HttpURLConnection conn = Tip.getHttpURLConnectionFromURL(url);
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
    	}catch(Exception e){
    		Log.e("DownloadImg","in readImgFromWeb:"+e.getLocalizedMessage());
    	}
		return inputStream;
	}
	
	//获取到文件
	public static void getFileFormWeb(File file ,String imgUrl) {
        try {
        	URL url = new URL(imgUrl);
        	HttpURLConnection conn = Tip.getHttpURLConnectionFromURL(url);
        	conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            // Creates or truncates the target, so an existing file is overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            int length = 0;
            byte[] bytes = new byte[1024]; //每次读取1024个字节
            while((length = in.read(bytes))!=-1){
                fos.write(bytes, 0, length);
            }
            fos.flush();
            fos.close();
            in.close(); //关闭流  
            conn.disconnect();//释放链接 如果是CONN是多线程公用的，则不执行此操
            Log.e("Image", file.getAbsolutePath()+"   complete ："+file.length());
    	}catch(MalformedURLException e){
    		Log.e("DownloadImg","in readImgFromWeb:"+e.getLocalizedMessage());
    		e.printStackTrace();
    	}catch(IOException e){
    		// An IOException may leave a partial file, so it is deleted; a malformed URL fails
    		// before the file is opened and leaves it untouched.
    		try {
				if(file.exists()){
					file.delete();
				}
			} catch (Exception e1) {
				Log.e("DownloadImg","in readImgFromWeb:"+e.getLocalizedMessage());
				e.printStackTrace();
			} //如果下载出现问题，则删除SD卡内非全的内容
    		e.printStackTrace();
    		Log.e("DownloadImg","in readImgFromWeb:"+e.getLocalizedMessage());
    	}
	}

}
