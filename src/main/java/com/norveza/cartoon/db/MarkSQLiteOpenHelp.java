/*
 * SQLiteOpenHelper runs onCreate, and with it Config.CREAT_TABLE_MANUAL_MARK, only when the
 * database is first made. onUpgrade does nothing, so raising MANUAL_MARK_VERSION alone leaves the
 * schema as it was.
 */
package com.norveza.cartoon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norveza.cartoon.common.Config;

/**
 * 手动书签数据库（表 t_manualmark），与收藏一样以表名作数据库名。
 */
public class MarkSQLiteOpenHelp extends SQLiteOpenHelper {
	public static final int MANUAL_MARK_VERSION = 1;

	public MarkSQLiteOpenHelp(Context context) {
		super(context, Config.CARTOON_TABLE_MANUAL_MARK, null, MANUAL_MARK_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Config.CREAT_TABLE_MANUAL_MARK);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
