/*
 * Saves reading positions for comics through two database helpers. autoSaveMark updates the
 * t_cartoonmark rows for a cartoon_id when any exist, otherwise it inserts one after making room
 * once the table reaches Config.MARK_LIMIT rows. manualSaveMark appends a new row to t_manualmark
 * on every call. Neither method reports success or failure.
 */
package com.norveza.cartoon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norveza.cartoon.beans.CartoonContentInfo;
import com.norveza.cartoon.common.Config;

/**
 * 数据操作类
 */
public class MarkDAO
{

    /**
     * 自动保存阅读记录到数据库
     * 
     * @param contentInfo
     *            CartoonContentInfo
     */
    public static void autoSaveMark(Context context, 
            CartoonContentInfo contentInfo,int cutIndex)
    {
        MarkDBHelp dbHelp=new MarkDBHelp(context);
        String selection = "cartoon_id=?";
        String[] selectionArgs = new String[]
        { contentInfo.getCartoonid() };
        
        // openDB has to come before the query, and each branch below ends with closeDB.
        dbHelp.openDB();
        Cursor cursor = dbHelp.query("t_cartoonmark", null, selection, selectionArgs);
        ContentValues values = new ContentValues();
        values.put("cartoon_id", contentInfo.getCartoonid());
        values.put("cartoon_name", contentInfo.getCartoonname());
        values.put("chapter_id", contentInfo.getChapterid());
        values.put("chapter_name", contentInfo.getChaptername());
        values.put("type", contentInfo.getType());
        values.put("image_index", contentInfo.getImageindex());
        values.put("image_cut_index", cutIndex);
        values.put("index_url", contentInfo.getImage());
        values.put("cartoon_new", 0);
        // An existing mark keeps the cartoon_remind value of its first matching row; a new mark
        // starts at 0, and cartoon_new is written as 0 in both cases.
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            values.put("cartoon_remind", cursor.getInt(cursor.getColumnIndex("cartoon_remind")));
            dbHelp.update("t_cartoonmark", values, "cartoon_id=?", selectionArgs);
            cursor.close();
            dbHelp.closeDB();
        } else
        {
            if(cursor!=null){
                cursor.close();
            }
            values.put("cartoon_remind", 0);
            cursor = dbHelp.query("t_cartoonmark", null);
            
            // keep at most 30 records: drop the last one before inserting
            if (cursor.getCount() >= Config.MARK_LIMIT)
            {
                // When the count has reached Config.MARK_LIMIT, the cartoon_id of the last row in
                // query order is deleted, which removes every row with that id and makes room
                // before the insert.
                cursor.moveToLast();
                String id = cursor.getString(cursor.getColumnIndex("cartoon_id"));

                String whereClause = "cartoon_id=?";
                String[] whereArgs = new String[]
                { id };

                dbHelp.delete("t_cartoonmark", whereClause, whereArgs);
            }
            cursor.close();
            dbHelp.insert("t_cartoonmark", values);
            dbHelp.closeDB();
        }
    }

    /**
     * 手动书签记录到数据库
     * 
     * @param contentInfo     CartoonContentInfo
     */
    public static void manualSaveMark(Context context, 
            CartoonContentInfo contentInfo,int position,int cutIndex,int mode)
    {
        MarkSQLiteOpenHelp dbHelp=new MarkSQLiteOpenHelp(context);
        SQLiteDatabase db =dbHelp.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cartoon_id", contentInfo.getCartoonid());
        values.put("cartoon_name", contentInfo.getCartoonname());
        values.put("chapter_id", contentInfo.getChapterid());
        values.put("chapter_name", contentInfo.getChaptername());
        values.put("type", contentInfo.getType());
        values.put("image_index", contentInfo.getImageindex());

        // Every call inserts a new row, even for the same position. Here image_cut_index receives
        // position and cut_index receives cutIndex, whereas autoSaveMark writes cutIndex into
        // image_cut_index.
        values.put("image_cut_index", position);
        values.put("cut_index", cutIndex);

        values.put("cartoon_mode", mode);
        // A null db skips the insert without any message; the helper is closed either way.
        if (db != null)
        {
            // insert
            db.insert("t_manualmark", null, values);            
        }
        dbHelp.close();
    }
}
