/*
 * Creates and versions the SQLite database file that CommonDao uses, defining the city table and a
 * search-key table. The framework calls onCreate when the file is new and onUpgrade when the
 * stored version is older than DATABASE_VERSION. An upgrade drops both tables and rebuilds them
 * through onCreate, discarding every stored row.
 */
package cn.melnotec.app.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 常用的数据库操作
 */
public class DBOpenHelper extends SQLiteOpenHelper
{

    /** 数据库名称 */
    private static final String DATABASE_NAME = "dadagrowth.db";
    /** 数据库版本 */
    private static final int DATABASE_VERSION = 13;
    /** 城市数据表 */
    public static final String DD_CITYS = "dd_citys";
    /** 搜索关键字 */
    public static final String SEARCH_KEY = "search_key";
    private Context context;

    public Context getContext()
    {
        return context;
    }

    public DBOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** 创建表 */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            db.beginTransaction();
            // The city table has no primary key or unique column, so inserting the same city twice
            // stores two rows.
            db.execSQL("create table if not exists " + DD_CITYS + "(sort integer " + ",name text" + ",pcode text"
                    + ",code text" + ",type text" + ",pinyin text " + ", ishot text " + ")");
            db.execSQL("create table if not exists " + SEARCH_KEY
                    + "(_id integer primary key autoincrement,key text,type text)");
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            // A failure here is only handled, not rethrown, so the tables may be left missing.
            ExceptionUtil.handle(e);
        }
        finally
        {
            // Commits only if setTransactionSuccessful ran; otherwise both table creations are
            // rolled back together.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            // Existing data is dropped on every version change regardless of oldVersion, so stored
            // cities must be loaded again afterwards.
            db.execSQL("drop table if exists " + DD_CITYS);
            db.execSQL("drop table if exists " + SEARCH_KEY);
            onCreate(db);
        }
        catch (Exception e)
        {
            ExceptionUtil.handle(e);
        }
    }
}
