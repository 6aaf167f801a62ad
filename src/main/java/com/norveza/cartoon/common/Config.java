/*
 * Holds process-wide values in public static fields: the current network label, standby server
 * addresses and flags, beside fixed limits, storage paths, result codes and the SQL that creates
 * four SQLite tables. NET_TYPE and the standby servers are written by ConnectionChangeReceiver and
 * changeNetType, and the connection helpers read whatever was last assigned.
 */
package com.norveza.cartoon.common;

import android.os.Environment;

/**
 * 
 * Config 类包含了一些常量、常用和变量
 *
 */
public class Config {

	/*****************************程式都用变量和常量**********************/
	/**
	 * STANDBY_SERVER，主地址
	 * STANDBY_SERVER1，备地址
	 * ISIOEXCEPTION，是否IO异常
	 * IP，ip地址
	 * hasFirstChecked，是否第一次登录
	 * SCREEN_ORIENTATION，屏幕显示模式
	 * ENC_KEY，加密密钥
	 */
	public static String STANDBY_SERVER;
	public static String STANDBY_SERVER1;
	/**
	 * Null means no usable network; otherwise a lower-case label such as "cmwap" or "wifi", or the
	 * network's raw extra info.
	 */
	public static String NET_TYPE;
	public static boolean ISIOEXCEPTION = false;
	public static String IP;
	public static boolean hasFirstChecked = false;
	/**
	 * Sent as Message.what by GetInfoThread to signal that a background task has finished.
	 */
	public static final int UPDATE_UI_THREAD = 1021;
	public static final int MARK_LIMIT = 30;
	public static final int BAG_LIMIT = 80;
	public static final int PARSE_XML_RETRY_TIMES = 3;
	public static int SCREEN_ORIENTATION = 1;
	public static final Long ENC_KEY = 0L;
	public static final String BAG_KEY = "0000000000000000";
	public static final int notifyId = 0;

	/*****************************应用版本信息******************************/
	public static final String SOFT_ID = "3";
	public static final String VERSION_INFO = "121017";
	public static final String MIN_SDK_VERSION = "3";

	/*****************************存储路径**********************************/
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/norveza/cartoon";
	
	/**
	 * Unlike the other two paths this one is not final, so it can be repointed at run time; all
	 * three are built once, when the class loads, from the external storage directory at that
	 * moment.
	 */
	public static String BOOKBAG_PATH = Environment.getExternalStorageDirectory() + "/norveza/cartoon/cartoonbag";
	
	public static final String TEMP_PATH = Environment.getExternalStorageDirectory() + "/norveza/cartoon/temp";
	
	/****************************应用返回值**********************************/
	public static final int APP_UPDATE = 1;
	public static final int NEW_VERSION_APP_DOWNLOAD_FINISHED = 2;
	public static final int ALREADY_LASTED = 4;
	public static final int CANT_CHECK = 5;
	
	/****************************数据库常量**********************************/
	public static final String DB_NAME = "norveza.db";
	public static final String CARTOON_COLLECTION_TABLE_NAEM = "t_collection";
	public static final String CARTOON_DOWNLOAD_TABLE_NAEM = "t_downloadlist";
	public static final String CARTOON_MARK_TABLE_NAEM = "t_cartoonmark";
	public static final String CARTOON_TABLE_MANUAL_MARK = "t_manualmark";
	
	/**
	 * _id is declared INTEGER and made the primary key by the named table constraint, so it is the
	 * rowid and filled on insert.
	 */
	public static final String CREAT_TABLE_CARTOON_COLLECTION = "CREATE TABLE if not exists [" + CARTOON_COLLECTION_TABLE_NAEM
	+ "] ([_id] INTEGER," 
	+ "[cartoon_id] VARCHAR(20) NOT NULL ,"
	+ "[cartoon_name] VARCHAR(20) NOT NULL ,"
	+ "[chapter_name] VARCHAR(20) NOT NULL ,"
	+ "[image] VARCHAR(100) NOT NULL ,"
	+ "CONSTRAINT [sqlite_mark] PRIMARY KEY ([_id])" + ")";
	
	/**
	 * Uses the same named PRIMARY KEY constraint form as the collection table, so _id is the rowid
	 * here too; cartoon_new_id and cartoon_new_name are the only columns that may be NULL.
	 */
	public static final String CREAT_TABLE_CARTOON_MARK = "CREATE TABLE if not exists [" + CARTOON_MARK_TABLE_NAEM
	+ "] ([_id] INTEGER," 
	+ "[cartoon_id] VARCHAR(20) NOT NULL ,"
	+ "[cartoon_name] VARCHAR(20) NOT NULL ,"
	+ "[chapter_id] VARCHAR(20) NOT NULL ,"
	+ "[chapter_name] VARCHAR(20) NOT NULL ,"
	+ "[type] VARCHAR(20) NOT NULL ,"
	+ "[index_url] VARCHAR(100) NOT NULL ,"
	+ "[image_index] int NOT NULL ,"
	+ "[image_cut_index] int NOT NULL ,"
	+ "[cartoon_new] int NOT NULL ,"
	+ "[cartoon_new_id] VARCHAR(20) ,"
	+ "[cartoon_new_name] VARCHAR(20) ,"
	+ "[cartoon_remind] int NOT NULL ,"
	+ "CONSTRAINT [sqlite_mark] PRIMARY KEY ([_id])" + ")";
	
	/**
	 * These two tables declare _id as an INTEGER PRIMARY KEY in the column, so it is the rowid too.
	 */
	public static final String CREAT_TABLE_MANUAL_MARK = "CREATE TABLE if not exists [" + CARTOON_TABLE_MANUAL_MARK
	+ "] ([_id] INTEGER PRIMARY KEY ,"
	+ "[cartoon_id] VARCHAR(20) NOT NULL ,"
	+ "[cartoon_name] VARCHAR(20) NOT NULL ,"
	+ "[chapter_id] VARCHAR(20) NOT NULL ,"
	+ "[chapter_name] VARCHAR(20) NOT NULL ,"
	+ "[type] VARCHAR(20) NOT NULL ,"
	+ "[cartoon_mode] int NOT NULL ,"
	+ "[image_index] int NOT NULL ,"
	+ "[image_cut_index] int NOT NULL ,"
	+ "[cut_index] int NOT NULL" + ")";
	
	/**
	 * Apart from _id, next_chapter is the only column that may be NULL; progress is kept as
	 * total_size and downloaded_size next to a status code.
	 */
	public static final String TABLE_SDCARD_DOWNLOADLIST = "CREATE TABLE if not exists [" + CARTOON_DOWNLOAD_TABLE_NAEM
			+ "] ([_id] INTEGER PRIMARY KEY ," 
			+ "[cartoon_id] VARCHAR(20) NOT NULL ,"
			+ "[cartoon_name] VARCHAR(20) NOT NULL ,"
			+ "[chapter_id] VARCHAR(20) NOT NULL ,"
			+ "[chapter_name] VARCHAR(20) NOT NULL ,"
			+ "[url] VARCHAR(200) NOT NULL ,"
			+ "[image_url] VARCHAR(50) NOT NULL ,"
			+ "[file_name] VARCHAR(50) NOT NULL ,"
			+ "[file_path] VARCHAR(50) NOT NULL ,"
			+ "[next_chapter] VARCHAR(50) ," 
			+ "[total_size] INTEGER NOT NULL ," 
			+ "[downloaded_size] INTEGER NOT NULL ,"
			+ "[status] INTEGER NOT NULL" + ")";
	
	/************************方法******************************************/
	/**
	 * 
	 * changeNetType 网络状态改变响应的
	 * @param nettype 网络状态改变后的类型
	 */
	public static void changeNetType(String nettype) {
		// Only assigns the label; unlike the receiver, it leaves the standby servers and
		// preferences alone.
		NET_TYPE = nettype;
	};
}
