package com.norveza.cartoon.common;

import android.util.Log;

/**
 * 
 * MyLog 日志类
 *
 */
public class MyLog {
	/**
	 * A compile-time false, so every method below writes nothing; changing it turns on all of this
	 * logging at once.
	 */
	public static final boolean SHOW_LOG=false;
	
	/**
	 * 
	 * v(默认) 最详细的日志
	 * @param msg 要输出的信息
	 */
	public static void v(String msg) {
		// The one-argument forms use a fixed tag built from the class name and level.
		MyLog.v("MyLog.v", msg);
	}
	
	/**
	 * 
	 * v(多参数) 最详细的日志
	 * @param tag TAG
	 * @param msg 要输出的信息
	 */
	public static void v(String tag,String msg) {
		if (SHOW_LOG) {
			Log.v(tag, msg);
		}
	}

	/**
	 * 
	 * d(默认) 调试信息
	 * @param msg 要输出的信息
	 */
	public static void d(String msg) {
		MyLog.d("MyLog.d", msg);
	}
	
	/**
	 * 
	 * d(多参数) 调试信息
	 * @param tag TAG
	 * @param msg 要输出的信息
	 */
	public static void d(String tag,String msg) {
		if (SHOW_LOG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * 
	 * i(默认) 应用程序的正常输出信息
	 * @param msg 要输出的信息
	 */
	public static void i(String msg) {
		MyLog.i("MyLog.i", msg);
	}
	
	/**
	 * 
	 * i(多参数) 应用程序的正常输出信息
	 * @param tag TAG
	 * @param msg 要输出的信息
	 */
	public static void i(String tag,String msg) {
		if (SHOW_LOG) {
			Log.i(tag, msg);
		}
	}

	/**
	 * 
	 * w(默认) 警告信息
	 * @param msg 要输出的信息
	 */
	public static void w(String msg) {
		MyLog.w("MyLog.w", msg);
	}
	
	/**
	 * 
	 * w(多参数) 警告信息
	 * @param tag TAG
	 * @param msg 要输出的信息
	 */
	public static void w(String tag,String msg) {
		if (SHOW_LOG) {
			Log.w(tag, msg);
		}
	}

	/**
	 * 
	 * e(默认) 错误信息
	 * @param msg 要输出的信息
	 */
	public static void e(String msg) {
		MyLog.e("MyLog.e", msg);
	}
	
	/**
	 * 
	 * e(多参数) 错误信息
	 * @param tag TAG
	 * @param msg 要输出的信息
	 */
	public static void e(String tag,String msg) {
		if (SHOW_LOG) {
			Log.e(tag, msg);
		}
	}
	
	/**
	 * Writes to standard output instead of the Android log, under the same switch.
	 */
	public static void out(String msg){
		if(SHOW_LOG){
			System.out.println(msg);
		}
	}

}
