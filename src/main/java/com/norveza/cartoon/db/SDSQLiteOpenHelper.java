/*
 * Subclasses supply onCreate and onUpgrade. getWritableDatabase keeps one open connection; on each
 * fresh open it compares the file's version with the constructor's and, in one transaction, runs
 * onCreate for 0 or onUpgrade otherwise, then stamps the new version. getReadableDatabase reuses
 * any open connection and falls back to a read-only open when the writable one throws
 * SQLiteException.
 */
package com.norveza.cartoon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.norveza.cartoon.common.Config;

import java.io.File;

/**
 * SQLiteOpenHelper 的 SD 卡版本：数据库文件放在 Config.ROOT_PATH 下（没有 SD 卡时放在应用的数据库目录），
 * 打开时按版本号建表或升级。调用者自己关掉返回的数据库后，下次取数据库时会重新打开。
 */
public abstract class SDSQLiteOpenHelper {
	private final Context context;
	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public SDSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		this.context = context;
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			return database;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(), factory);
		try {
			int oldVersion = db.getVersion();
			// If onCreate or onUpgrade throws, setTransactionSuccessful is skipped, so
			// endTransaction rolls back and the version stays; the outer catch closes the file and
			// rethrows.
			if (oldVersion != version) {
				db.beginTransaction();
				try {
					if (oldVersion == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, oldVersion, version);
					}
					db.setVersion(version);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (RuntimeException e) {
			db.close();
			throw e;
		}
		// Closes a cached connection that was read-only before keeping the new one.
		close();
		database = db;
		return db;
	}

	/**
	 * The writable database where it can be had; else the file opened read-only.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			database = SQLiteDatabase.openDatabase(getDatabaseFile().getPath(), factory,
					SQLiteDatabase.OPEN_READONLY);
			return database;
		}
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}

	private File getDatabaseFile() {
		// Checked on every open, so the file can move between external storage and the app's
		// database directory as storage comes and goes.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Config.ROOT_PATH);
			dir.mkdirs();
			return new File(dir, name);
		}
		File file = context.getDatabasePath(name);
		file.getParentFile().mkdirs();
		return file;
	}
}
