/*
 * Opens the SQLite database "t_collection" and creates a table of the same name holding a cartoon
 * id, cartoon name, chapter name and image for each row. openDB must run before insert, delete,
 * query or update, since they all use the db field it sets, and closeDB closes that handle. The
 * query overloads sort by _id descending, newest first, unless the caller gives an order.
 */
package com.norveza.cartoon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库相关类
 * 包含数据库的创建、更新、以及几个简单的操作
 *
 */
public class CollectionDBOpenHelp extends SQLiteOpenHelper {
	public static final int COLLECTION_VERSION = 1;	//数据库版本  在删除数据库里的表或者是修改数据库表结构时候，将该值加加
	private SQLiteDatabase db ;
	
	public CollectionDBOpenHelp(Context context) {
		super(context, "t_collection", null, COLLECTION_VERSION);
	}
	
	/**
	 * The name and version arguments are ignored, so this opens the same database at
	 * COLLECTION_VERSION as the other constructor.
	 */
	public CollectionDBOpenHelp(Context context,  String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, "t_collection", factory, COLLECTION_VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {	
		// "if not exists" keeps the CREATE from failing when the table already exists. _id is
		// INTEGER and the primary key, so it is the rowid and filled on insert; tables made with
		// the old AUTOINC type keep a null _id, and their primary-key index still gives "_id DESC"
		// the newest row first.
		String sql = "CREATE TABLE if not exists [t_collection] (" + 
		"[_id] INTEGER,"+
		"[cartoon_id] VARCHAR(20) NOT NULL ,"+
		"[cartoon_name] VARCHAR(20) NOT NULL ,"+
		"[chapter_name] VARCHAR(20) NOT NULL ,"+
		"[image] VARCHAR(100) NOT NULL ,"+
		"CONSTRAINT [sqlite_mark] PRIMARY KEY ([_id])"+
		")";

		db.execSQL(sql);//生成数据库表

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public  void openDB() {
		try {
			// If opening fails, the error is printed and db keeps its old value, null on the first
			// call; the guarded query overloads then return null.
			db = getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public  void closeDB() {
		try {

			db.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public  void insert(String tableName,
			ContentValues values) {
		db.insert(tableName, null, values);
	}

	public  boolean delete(String tableName,
			String whereClause, String[] whereArgs) {
		// True only when at least one row matched and was removed.
		return db.delete(tableName, whereClause, whereArgs) > 0;
	}

	public  Cursor query(String table, String[] columns,
			String selection, String[] selectioArgs) {

		Log.i("db exist",db!=null?"exist":"null");
		// Returns null when db is missing or closed; otherwise the query runs once for this check
		// and again for the cursor that is returned.
		if(db==null||db.isOpen()==false||db.query(table, columns, selection, selectioArgs, null,
				null, "_id DESC")==null)
			return null;
		return db.query(table, columns, selection, selectioArgs, null,
				null, "_id DESC");

	}

	/**
	 * Unlike the other overloads, this one has no null check, takes a selection without arguments,
	 * and uses the caller's order and row limit.
	 */
	public  Cursor query(String table, String[] columns,
			String selection, String orderBy, String limit) {

		return db.query(table, columns, selection, null, null,
				null, orderBy, limit);

	}
	
	public  Cursor query(String table, String[] columns,
			String selection) {
		
		return db==null||db.isOpen()==false||db.query(table, columns, selection, null, null,null,
				"_id DESC")==null?null:db.query(table, columns, selection, null, null,null,
				"_id DESC");

	}
	
	public  Cursor query(String table, String[] columns) {

		return  db==null||db.isOpen()==false||db.query(table, columns, null, null, null,
				null, "_id DESC")==null?null:db.query(table, columns, null, null, null,
				null, "_id DESC");

	}

	public  boolean update(String table,
			ContentValues cv, String selection, String[] selectionArgs) {
		// The count is never negative, so this returns true even when no row matched.
		return db.update(table, cv, selection, selectionArgs) >= 0;
	}
}
