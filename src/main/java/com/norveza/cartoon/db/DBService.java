/*
 * Keeps the comic chapter download list in a local SQLite database and maps its rows to and from
 * DownloadTaskInfo and DownloadInfo objects. onCreate builds t_downloadlist, and onUpgrade, when
 * the stored version is 2, copies rows from the older t_cartoonlist into it. Methods on
 * t_downloadlist match rows by url, or by cartoon_id together with chapter_id for the next-chapter
 * link. The methods that take or return DownloadInfo, along with getBagListCount and
 * setPauseStatus, work on t_cartoonlist instead. Most methods open the database through the
 * helper, run one statement or query and close it again, and several retry up to three times when
 * an exception is thrown.
 */
package com.norveza.cartoon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norveza.cartoon.beans.DownloadInfo;
import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.MyLog;
import com.sq.sdk.download.DownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBService extends SDSQLiteOpenHelper
{
	private static final String DATABASE_NAME = "cartoon_list.db";

    /**
     * Schema version handed to the helper; the switch in onUpgrade handles stored versions 1, 2
     * and 3, so a database already at this version goes through none of those steps.
     */
    private static final int DATABASE_VERSION = 4;

    /** The cursor. */
    private Cursor cursor = null;

    public DBService(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Creates t_downloadlist only, with next_chapter as its sole nullable column; _id is an
        // INTEGER PRIMARY KEY, so SQLite fills it from the row id because no insert in this class
        // supplies it.
        db.execSQL("CREATE TABLE if not exists "
                + "[t_downloadlist] (" + "[_id] INTEGER PRIMARY KEY ,"
                + "[cartoon_id] VARCHAR(20) NOT NULL ,"
                + "[cartoon_name] VARCHAR(20) NOT NULL ,"
                + "[chapter_id] VARCHAR(20) NOT NULL ,"
                + "[chapter_name] VARCHAR(20) NOT NULL ,"
                + "[url] VARCHAR(200) NOT NULL ,"
                + "[image_url] VARCHAR(50) NOT NULL ,"
                + "[file_name] VARCHAR(50) NOT NULL ,"
                + "[file_path] VARCHAR(50) NOT NULL ,"
                + "[next_chapter] VARCHAR(50) ," + "[total_size] INTEGER NOT NULL ,"
                + "[downloaded_size] INTEGER NOT NULL ,"
                + "[status] INTEGER NOT NULL)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Switches on oldVersion alone and every case ends in break, so exactly one step runs per
        // upgrade whatever newVersion is. For example, oldVersion 3 only adds next_chapter, while
        // 1 and 2 create t_downloadlist with that column already present.
        switch (oldVersion)
        {
        case 1:
            // From version 1 the old table is dropped before anything is read, so its rows are not
            // carried over; only the version 2 path copies them.
            db.execSQL("DROP TABLE IF EXISTS t_cartoonlist");
            db.execSQL("CREATE TABLE if not exists "
                    + "[t_downloadlist] (" + "[_id] INTEGER PRIMARY KEY ,"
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
                    + "[status] INTEGER NOT NULL)");
            break;
        // Order matters in this case: t_downloadlist must exist before importOld inserts into it,
        // and t_cartoonlist may only be dropped after importOld has read all of its rows.
        case 2:
            // create new table
            db.execSQL("CREATE TABLE if not exists "
                    + "[t_downloadlist] (" + "[_id] INTEGER PRIMARY KEY ,"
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
                    + "[status] INTEGER NOT NULL)");

            // import old data
            importOld(db);
            // drop table
            db.execSQL("DROP TABLE IF EXISTS t_cartoonlist");
            break;
        case 3:
            MyLog.v("DBService is updata");
            // A version 3 database already has t_downloadlist but without next_chapter, so only
            // the column is added; existing rows get NULL there, which getNextChapterId returns as
            // null rather than its default "-1".
            db.execSQL("alter table t_downloadlist add next_chapter VARCHAR(50)");
            break;

        default:
            break;
        }
    }

    /**
     * 数据库升级，漫画旧数据搬迁过来
     * 
     * @param db
     */
    private void importOld(SQLiteDatabase db)
    {
        // Copies each t_cartoonlist row into t_downloadlist, mapping download_url to url and image
        // to image_url. It works on the db passed in by onUpgrade and leaves that database open,
        // closing only its own cursor.
        Cursor cursor = db.query("t_cartoonlist", new String[]
        { "*" }, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and nothing is inserted.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            ContentValues v = new ContentValues();

            v.put("cartoon_id",
                    cursor.getString(cursor.getColumnIndex("cartoon_id")));// 漫画id
            v.put("cartoon_name",
                    cursor.getString(cursor.getColumnIndex("cartoon_name")));// 漫画名字
            v.put("chapter_id",
                    cursor.getString(cursor.getColumnIndex("chapter_id")));// 话id
            v.put("chapter_name",
                    cursor.getString(cursor.getColumnIndex("chapter_name")));// 话名字
            v.put("url",
                    cursor.getString(cursor.getColumnIndex("download_url")));// 下载地址

            v.put("next_chapter", "");// 下一话Id

            v.put("image_url",
                    cursor.getString(cursor.getColumnIndex("image")));// 地址
            v.put("file_name",
                    cursor.getString(cursor.getColumnIndex("file_name")));// 文件名字
            // Every migrated file is taken to live in Config.BOOKBAG_PATH; the downloaded_size
            // step below looks the file up in that same directory.
            v.put("file_path", Config.BOOKBAG_PATH);// 文件路径
            
            try
            {
                // file_size was kept as text; a value that does not parse, such as "12.5" or a
                // null column, throws NumberFormatException and total_size falls back to
                // 1073741824 (2^30).
                int size = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("file_size")));
                v.put("total_size", size);// 文件总大小
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
                v.put("total_size", 1073741824);// 文件总大小
            }
            
            try
            {
                // The size of the file on disk becomes downloaded_size; File.length() gives 0 for
                // a missing file, and a null file_name throws inside the File constructor, which
                // the catch also turns into 0.
                File f = new File(
                        Config.BOOKBAG_PATH,
                        cursor.getString(cursor.getColumnIndex("file_name")));
                v.put("downloaded_size", (int) f.length());// 已下载大小
            } catch (Exception e)
            {
                e.printStackTrace();
                v.put("downloaded_size", 0);

            }
            try
            {
                // Only a stored status of 4 is kept as 4; any other number becomes 3 (a stored "1"
                // gives 3), and text that is not a number becomes 5.
                int status = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("status")));
                if (status == 4)
                {
                    v.put("status", 4);
                } else
                {
                    v.put("status", 3);
                }
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
                v.put("status", 5);// 下载状态
            }
            // The return value is not checked; SQLiteDatabase.insert returns -1 instead of
            // throwing when a row breaks a NOT NULL column, for example a null cartoon_name, so
            // such a row is skipped and the loop carries on.
            db.insert("t_downloadlist", null, v);
            cursor.moveToNext();
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }

    /**
     * 获取下载列表
     * 
     * @return
     */
    public List<DownloadTaskInfo> getDownloadInfos()
    {
        // Builds one DownloadTaskInfo per t_downloadlist row, in query order, each with a
        // LocalChapterInfo holding the chapter fields as its task info. On any exception the rows
        // read so far are returned, so the list is never null but may be partial.
        List<DownloadTaskInfo> list = new ArrayList<DownloadTaskInfo>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = getReadableDatabase();
            if (db != null)
            {
                // No selection or ordering is given, so every row comes back in SQLite's default
                // order.
                cursor = db.query("t_downloadlist", null, null, null, null,
                        null, null);
                if (cursor != null)
                {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        DownloadTaskInfo info = new DownloadTaskInfo();
                        info.setUrl(cursor.getString(cursor
                                .getColumnIndex("url")));
                        info.setTotalSize(cursor.getInt(cursor
                                .getColumnIndex("total_size")));
                        info.setDownloadedSize(cursor.getInt(cursor
                                .getColumnIndex("downloaded_size")));

                        int status = cursor.getInt(cursor
                                .getColumnIndex("status"));
                        // Same mapping as importOld: 4 stays 4 and anything else is reported as 3,
                        // so a task saved with status 1 reads back as 3.
                        if (status == 4)
                        {
                            info.setStatus(4);
                        } else
                        {
                            info.setStatus(3);
                        }

                        info.setFilePath(cursor.getString(cursor
                                .getColumnIndex("file_path")));
                        info.setFileName(cursor.getString(cursor
                                .getColumnIndex("file_name")));

                        // total_size goes to LocalChapterInfo as well as to setTotalSize;
                        // next_chapter is not read here.
                        LocalChapterInfo chapter = new LocalChapterInfo(
                                cursor.getString(cursor
                                        .getColumnIndex("cartoon_id")),
                                cursor.getString(cursor
                                        .getColumnIndex("cartoon_name")),
                                cursor.getString(cursor
                                        .getColumnIndex("chapter_id")),
                                cursor.getString(cursor
                                        .getColumnIndex("chapter_name")),
                                cursor.getString(cursor
                                        .getColumnIndex("image_url")),

                                cursor.getInt(cursor
                                        .getColumnIndex("total_size")));
                        info.setTaskInfo(chapter);
                        list.add(info);
                        cursor.moveToNext();
                    }
                }
            } else
            {
                Log.e("cartoon_db", "db null!");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            // The helper's close() runs on every path, including after an exception, and only
            // after the cursor has been closed.
            close();
        }
        return list;
    }

    /**
     * synchronized on this DBService like the three update methods, so these writes do not
     * interleave with each other. The query methods and delete are not synchronized. The method
     * returns true whether or not a row was written.
     */
    public synchronized boolean insert(DownloadTaskInfo info)
    {
        SQLiteDatabase db = null;
        try
        {
            db = this.getWritableDatabase();
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
        if (db != null && db.isOpen() && !db.isReadOnly())
        {
            ContentValues v = new ContentValues();
            // getTaskInfo must hold a LocalChapterInfo; any other type makes these casts throw
            // ClassCastException, which nothing here catches. next_chapter is left out, so new
            // rows get NULL in it.
            v.put("cartoon_id", ((LocalChapterInfo) info.getTaskInfo()).getCartoonId());// 漫画id
            v.put("cartoon_name", ((LocalChapterInfo) info.getTaskInfo()).getCartoonName());// 漫画名字
            v.put("chapter_id", ((LocalChapterInfo) info.getTaskInfo()).getChapterId());// 话id
            v.put("chapter_name", ((LocalChapterInfo) info.getTaskInfo()).getChapterName());// 话名字
            v.put("url", info.getUrl());// 下载地址
            v.put("image_url", ((LocalChapterInfo) info.getTaskInfo()).getImageUrl());// 地址
            v.put("file_name", info.getFileName());// 文件名字
            v.put("file_path", info.getFilePath());// 文件路径
            v.put("total_size", info.getTotalSize());// 文件总大小
            v.put("downloaded_size", info.getDownloadedSize());// 已下载大小
            v.put("status", info.getStatus());// 下载状态
            // No check for an existing url is made, so saving the same task twice gives two rows,
            // and the url-based updates and delete below then act on both.
            db.insert("t_downloadlist", null, v);
            close();
        } else
        {
            Log.e("cartoon_db", "db null!");
        }
        return true;
    }
    
    public synchronized void updateTotalSize(DownloadTaskInfo info,int size)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // size is an int concatenated into the SQL text while url is bound as a parameter;
            // every row with that url is updated, a url with no row changes nothing without error,
            // and close() sits outside the try so it also runs after a failed execSQL.
            String sql = "update t_downloadlist set "
                    + "total_size=" + size
                    + " where url=?";
            db.execSQL(sql, new Object[] { info.getUrl() });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        close();
    }

    public synchronized void updateDownloadedSize(DownloadTaskInfo info,int size)
    {
        try
        {
            // Same pattern as updateTotalSize, for downloaded_size: url is bound, the int is
            // written into the statement, and close() follows even when execSQL throws.
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "update t_downloadlist set "
                    + "downloaded_size=" + size
                    + " where url=?";
            db.execSQL(sql, new Object[] { info.getUrl() });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        close();
    }

    public synchronized void updateDownloadStatus(DownloadTaskInfo info,int status)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // The status number is stored as given, with no mapping; getDownloadInfos later
            // reports any stored value other than 4 as 3.
            String sql = "update t_downloadlist set "
                    + "status=" + status
                    + " where url=?";
            db.execSQL(sql, new Object[] { info.getUrl() });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        close();
    }

    /**
     * 删除
     * 
     * @param info
     * @return
     */
    public boolean delete(DownloadTaskInfo info)
    {
        SQLiteDatabase db = null;
        boolean result = false;
        try
        {
            db = getWritableDatabase();
            if (db != null)
            {
                // Rows are matched by url. The file at getFilePath/getFileName is removed only
                // when at least one row went, so a task with no row keeps its file and the method
                // returns false.
                int row = db.delete("t_downloadlist", "url=?",
                        new String[]
                        { info.getUrl() });
                if (row > 0)
                {
                    result = true;
                    File file = new File(info.getFilePath(),
                            info.getFileName());
                    if (file.exists())
                    {
                       
                        // File.delete's result is ignored, so a file that cannot be removed still
                        // leaves result true.
                        file.delete();
                    }
                }
            } else
            {
                Log.e("cartoon_db", "db null!");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            close();
        }
        return result;
    }

    /**
     * 获取书包列表信息
     * 
     * @return
     */
    public DownloadInfo[] getBagList()
    {
        ArrayList<DownloadInfo> booklist = new ArrayList<DownloadInfo>();
        // db is opened once before the retry loop; each pass reads every t_cartoonlist row into
        // booklist.
        SQLiteDatabase db = this.getReadableDatabase();

        // Up to three attempts: a pass that completes ends with break, and an exception closes
        // cursor and db and moves to the next pass. booklist is not cleared between passes, so
        // rows added before an exception stay in the result.
        for (int j = 0; j < 3; j++)
        {
            try
            {
                String sql;
                sql = "select * from t_cartoonlist";
                // Assigns the shared cursor field, not a local variable.
                cursor = db.rawQuery(sql, null);
                if (cursor != null)
                {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        // status is parsed from text with Integer.parseInt, so a non-numeric
                        // status throws and sends the pass to the catch block.
                        DownloadInfo book_info = new DownloadInfo(
                                cursor.getString(cursor
                                        .getColumnIndex("cartoon_id")),
                                cursor.getString(cursor
                                        .getColumnIndex("cartoon_name")),
                                cursor.getString(cursor
                                        .getColumnIndex("chapter_id")),
                                cursor.getString(cursor
                                        .getColumnIndex("chapter_name")),
                                cursor.getString(cursor.getColumnIndex("type")),
                                cursor.getString(cursor.getColumnIndex("image")),
                                cursor.getString(cursor
                                        .getColumnIndex("file_name")),
                                Integer.parseInt(cursor.getString(cursor
                                        .getColumnIndex("status"))),

                                cursor.getString(cursor
                                        .getColumnIndex("file_size")),
                                cursor.getString(cursor
                                        .getColumnIndex("download_url")),

                                cursor.getInt(cursor
                                        .getColumnIndex("c_progress")));

                        booklist.add(book_info);
                        cursor.moveToNext();
                    }
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                }
                // Closes the SQLiteDatabase directly rather than calling the helper's close().
                db.close();
                break;
            } catch (Exception e)
            {
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                if (db != null && db.isOpen())
                {
                    db.close();
                }
                e.printStackTrace();
            }
        }

        // Copies the list into an array of exactly its size; an empty table gives a zero-length
        // array, never null.
        DownloadInfo[] result = new DownloadInfo[booklist.size()];
        for (int i = 0; i < booklist.size(); i++)
        {
            result[i] = booklist.get(i);
        }
        return result;
    }

    /**
     * 获取指定书包列表信息
     */
    public DownloadInfo[] getAppointedBagList(String cartoon_id)
    {
        ArrayList<DownloadInfo> booklist = new ArrayList<DownloadInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        for (int j = 0; j < 3; j++)
        {

            try
            {
                String sql;
                sql = "select * from t_cartoonlist where cartoon_id=?";
                // cartoon_id is bound as a parameter. Rows are walked from last to first, so the
                // array comes out in reverse of query order: rows A, B, C give [C, B, A].
                cursor = db.rawQuery(sql, new String[] { cartoon_id });
                if (cursor != null)
                {
                    cursor.moveToLast();
                    // On an empty result moveToLast fails and leaves the cursor before the first
                    // row, so isBeforeFirst is already true and nothing is added.
                    while (!cursor.isBeforeFirst())
                    {

                        DownloadInfo book_info = new DownloadInfo(
                                cursor.getString(cursor
                                        .getColumnIndex("cartoon_id")),
                                cursor.getString(cursor
                                        .getColumnIndex("cartoon_name")),
                                cursor.getString(cursor
                                        .getColumnIndex("chapter_id")),
                                cursor.getString(cursor
                                        .getColumnIndex("chapter_name")),
                                cursor.getString(cursor.getColumnIndex("type")),
                                cursor.getString(cursor.getColumnIndex("image")),
                                cursor.getString(cursor
                                        .getColumnIndex("file_name")),
                                Integer.parseInt(cursor.getString(cursor
                                        .getColumnIndex("status"))),
                                cursor.getString(cursor
                                        .getColumnIndex("file_size")),

                                cursor.getString(cursor
                                        .getColumnIndex("download_url")),

                                cursor.getInt(cursor.getColumnIndex("c_progress")));

                        booklist.add(book_info);
                        cursor.moveToPrevious();
                    }
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                }
                db.close();
                break;
            } catch (Exception e)
            {
                if (db != null && db.isOpen())
                {
                    db.close();
                }
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                e.printStackTrace();
            }
        }

        DownloadInfo[] result = new DownloadInfo[booklist.size()];
        for (int i = 0; i < booklist.size(); i++)
        {
            result[i] = booklist.get(i);
        }
        return result;
    }

    /**
     * 获取书包列表数
     * 
     * @return
     */
    public int getBagListCount()
    {
        int num = 0;
        SQLiteDatabase db;

        // num stays 0 if all three attempts throw; a pass that completes ends with break.
        for (int j = 0; j < 3; j++)
        {
            try
            {
                db = getReadableDatabase();
                String sql = "select count(*) from t_cartoonlist";
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null)
                {
                    // count(*) always yields exactly one row, so moveToLast lands on it and column
                    // 0 holds the row count.
                    cursor.moveToLast();
                    num = cursor.getInt(0);// 取出记录
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                }
                close();
                break;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Log.v("###==DBService.getBagListCount=", "downloaded :" + num);
        return num;
    }

    /**
     * 更新下载状态
     * 
     * @param book_info
     * @param status
     */
    public void setStatus(DownloadInfo book_info, String status)
    {
        SQLiteDatabase db;

        for (int j = 0; j < 3; j++)
        {

            try
            {
                db = getWritableDatabase();
                // Matches on cartoon_id, chapter_id and type together, binding the status String
                // and all three keys as parameters; rows differing in any one of them are left
                // unchanged.
                String sql = "update t_cartoonlist set " + "status=?"
                        + " where cartoon_id=?" + " and "
                        + "chapter_id=?"
                        + " and " + "type=?";
                db.execSQL(sql, new Object[] { status,
                        book_info.getCartoonId(), book_info.getChapterId(),
                        book_info.getType() });
                close();
                break;
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * 返回所有正在下载的队列状态设置为暂停
     */
    public void setPauseStatus()
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            // One statement moves every row whose status equals the text '1' to the text '2';
            // unlike setStatus there is no retry, and close() runs even after an exception.
            String sql = "update t_cartoonlist set " + "status='2' "
                    + "where status='1'";
            db.execSQL(sql);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        close();
    }

    /**
     * 查询要删除的项目
     * 
     * @return
     */
    public DownloadInfo queryTheDelete()
    {
        DownloadInfo book_info = null;

        SQLiteDatabase db;

        for (int j = 0; j < 3; j++)
        {
            try
            {
                db = getReadableDatabase();
                String sql = "select * from t_cartoonlist ";
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null)
                {
                    // Reads only the first row of t_cartoonlist, with no ordering. On an empty
                    // table moveToFirst fails and getString throws, so after three such attempts
                    // null is returned.
                    cursor.moveToFirst();
                    book_info = new DownloadInfo(cursor.getString(cursor
                            .getColumnIndex("cartoon_id")), cursor
                            .getString(cursor.getColumnIndex("cartoon_name")),
                            cursor.getString(cursor.getColumnIndex("chapter_id")),
                            cursor.getString(cursor
                                    .getColumnIndex("chapter_name")), cursor
                                    .getString(cursor.getColumnIndex("type")),
                            cursor.getString(cursor.getColumnIndex("image")),
                            cursor.getString(cursor.getColumnIndex("file_name")),
                            Integer.parseInt(cursor.getString(cursor
                                    .getColumnIndex("status"))), cursor
                                    .getString(cursor.getColumnIndex("file_size")),
                            cursor.getString(cursor
                                    .getColumnIndex("download_url")),
                            cursor.getInt(cursor.getColumnIndex("c_progress")));
                }
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                close();
                break;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return book_info;
    }

    /**
     * 更新bookinfo内容
     * 
     * @param book_info
     */
    public void updataDB(DownloadInfo book_info)
    {
        ContentValues cv = new ContentValues();
        cv.put("cartoon_id", book_info.getCartoonId());
        cv.put("cartoon_name", book_info.getCartoonName());
        cv.put("chapter_id", book_info.getChapterId());
        cv.put("chapter_name", book_info.getChapterName());
        cv.put("type", book_info.getType());
        cv.put("image", book_info.getImage());
        cv.put("file_name", book_info.getFileName());
        cv.put("status", book_info.getStatus());
        cv.put("file_size", book_info.getFile_size());
        cv.put("download_url", book_info.getDownloadUrl());
        cv.put("c_progress", book_info.getProgress());
        // Rows are matched by file_name and all eleven columns from book_info are rewritten. The
        // loop ends early only when at least one row changed, so a file_name with no row makes all
        // three passes run.
        for (int i = 0; i < 3; i++)
        {
            try
            {
                SQLiteDatabase db = getReadableDatabase();
                int result = db.update("t_cartoonlist", cv, "file_name=?",
                        new String[]
                        { book_info.getFileName() });
                if (result > 0)
                {
                    db.close();
                    close();
                    break;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 得到下一章Id
     * 
     * @param cartoonId
     * @param chapterId
     * @return
     */
    public String getNextChapterId(String cartoonId, String chapterId)
    {
        // "-1" is returned when no row matches cartoon_id and chapter_id or every attempt throws;
        // a matching row whose next_chapter is NULL gives null instead.
        String tempId = "-1";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // There is no break, so the query runs on each of the three passes and the value from the
        // last pass that read a row is returned; finally closes cursor and db after each pass.
        for (int i = 0; i < 3; i++)
        {
            try
            {
                db = getReadableDatabase();
                cursor = db.query("t_downloadlist", null, "cartoon_id=? and chapter_id=?",
                        new String[]
                        { cartoonId, chapterId }, null, null, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    MyLog.v("index --->"+cursor.getColumnIndex("next_chapter"));
                    tempId = cursor.getString(cursor.getColumnIndex("next_chapter"));
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                if (db != null && db.isOpen())
                {
                    db.close();
                }
            }
        }
        return tempId;
    }

    /**
     * 更新下一章Id到数据库
     * 
     * @param cartoonId    当前下载的漫画ID号
     * @param chapterId    当前章节ID
     * @param nextChapterId 下一章ID
     */
    public void updataNextChapter(String cartoonId, String chapterId,
            String nextChapterId)
    {
        for (int i = 0; i < 3; i++)
        {
            ContentValues cv = new ContentValues();
            cv.put("next_chapter", nextChapterId);
            SQLiteDatabase db = null;
            try
            {
                db = getReadableDatabase();
                // The loop breaks after the first update that does not throw, even if it matched
                // no row, so an unknown cartoon_id and chapter_id pair is not treated as an error;
                // finally closes db on every pass.
                db.update("t_downloadlist", cv, "cartoon_id=? and chapter_id=?",
                        new String[]
                        { cartoonId, chapterId });
                break;
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (db != null && db.isOpen())
                {
                    db.close();
                }
            }
        }
    }
}
