package com.norveza.cartoon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norveza.cartoon.common.Config;

/**
 * 阅读书签数据库（表 t_cartoonmark，库 Config.DB_NAME），用法同 CollectionDBOpenHelp。
 * Rows come back by rowid, newest insert first (_id is the rowid in new databases; tables made
 * with the old AUTOINC type left it null): MarkDAO drops the last row to keep Config.MARK_LIMIT marks.
 */
public class MarkDBHelp extends SQLiteOpenHelper {
	public static final int MARK_VERSION = 1;
	private static final String ORDER = "rowid DESC";
	private SQLiteDatabase db;

	public MarkDBHelp(Context context) {
		// The version is kept in the Config.DB_NAME file; every helper opening that file must use
		// the same number, or the open tries to upgrade or downgrade it.
		super(context, Config.DB_NAME, null, MARK_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Config.CREAT_TABLE_CARTOON_MARK);
	}

	/**
	 * Empty: raising MARK_VERSION leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void openDB() {
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			// Only printed; db then stays as it was, and query() returns null while it is not
			// open.
			e.printStackTrace();
		}
	}

	/**
	 * May be called more than once.
	 */
	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public void insert(String table, ContentValues values) {
		db.insert(table, null, values);
	}

	public void delete(String table, String whereClause, String[] whereArgs) {
		db.delete(table, whereClause, whereArgs);
	}

	public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		db.update(table, values, whereClause, whereArgs);
	}

	public Cursor query(String table, String[] columns) {
		return query(table, columns, null, null);
	}

	public Cursor query(String table, String[] columns, String selection) {
		return query(table, columns, selection, null);
	}

	/**
	 * Returns null while no open database is held; the caller closes the returned cursor.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
		if (db == null || !db.isOpen()) {
			return null;
		}
		return db.query(table, columns, selection, selectionArgs, null, null, ORDER);
	}
}
