/*
 * Loads the reading bookmarks kept in the local t_cartoonmark table instead of parsing a download:
 * getHandler returns null and getInfos queries the database directly. Each row becomes one
 * CartoonMarkInfo in cursor order, with the remind column turned into a boolean. getUrls returns
 * the same Urls.getNewChapter address that NewChapterApp uses.
 */
package com.norveza.cartoon.app;

import android.content.Context;
import android.database.Cursor;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonMarkInfo;
import com.norveza.cartoon.db.MarkDBHelp;
import com.norveza.cartoon.http.Urls;

public class CartoonMarkApp extends AppBase
{
    /** 用于将漫画阅读书签信息做为在线阅读数据存放 */
    private CartoonMarkInfo infos[];
    
    public CartoonMarkApp(Context context)
    {
        // The stored context, not the one passed to getInfos, is what opens the database.
        this.context = context;
    }
    
    private Context context;
    
    @Override
    public HandlerBase getHandler()
    {
        // No handler, since the data comes from getInfos and not from XML.
        return null;
    }

    @Override
    public String getUrls(String[] args)
    {
        return  Urls.getNewChapter(args);
    }
    
    @Override
    public Object[] getInfos(String params[], Context context)
    {
        // The database is opened for this call and closed at the end, after the cursor.
        MarkDBHelp dbHelp = new MarkDBHelp(this.context);
        dbHelp.openDB();
        Cursor cursor = dbHelp.query("t_cartoonmark", null, null);
        // A null cursor or an empty table yields null rather than an empty array.
        if(cursor != null && cursor.moveToFirst())
        {
            // The array size is the row count, and the loop advances the cursor once per row after
            // moveToFirst.
            infos = new CartoonMarkInfo[cursor.getCount()];
            for(int i = 0; i<infos.length; i++)
            {
                infos[i] = new CartoonMarkInfo();
                infos[i].setCartoonId(cursor.getString(cursor.getColumnIndex("cartoon_id")));
                infos[i].setCartoonName(cursor.getString(cursor.getColumnIndex("cartoon_name")));
                infos[i].setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
                infos[i].setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
                infos[i].setType(cursor.getString(cursor.getColumnIndex("type")));
                infos[i].setIndexUrl(cursor.getString(cursor.getColumnIndex("index_url")));
                infos[i].setImageIndex(cursor.getString(cursor.getColumnIndex("image_index")));
                infos[i].setCutIndex(cursor.getString(cursor.getColumnIndex("image_cut_index")));
                infos[i].setIsNew(cursor.getString(cursor.getColumnIndex("cartoon_new")));
                infos[i].setNewChapter(cursor.getString(cursor.getColumnIndex("cartoon_new_id")));
                infos[i].setNewChapterName(cursor.getString(cursor.getColumnIndex("cartoon_new_name")));
                // Any non-zero remind value counts as true, e.g. 1 or 2.
                infos[i].setRemind(cursor.getInt(cursor.getColumnIndex("cartoon_remind"))==0?false:true);
                cursor.moveToNext();
            }
        }
        else
        {
            infos = null;
        }
        // The cursor is closed before closeDB so it is released while the database is still open.
        if(cursor != null)
        {
            cursor.close();
        }
        dbHelp.closeDB();
        return infos;
    }

}
