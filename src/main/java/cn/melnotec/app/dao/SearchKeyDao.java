/*
 * Keeps search history in the search_key SQLite table. Every method opens its own database from
 * the shared helper, runs one query or statement, then closes the cursor and database in finally.
 * Exceptions go to ExceptionUtil.handle and are not rethrown. getAllKeys returns rows newest
 * first, addKey and addKeys insert only rows not already present, and deleteKeys empties the table
 * and resets its row counter.
 */
package cn.melnotec.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.search;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史DAO
 * 
 */
public class SearchKeyDao {
	private static final String SQL_DELETE = "delete from search_key";
	private static final String SQL_UPDATE = "update sqlite_sequence SET seq = 0 where name ='search_key'";
	/**
	 * Only index 1, the key column, is read from this array; the type column is always named
	 * literally.
	 */
	private static final String[] SEARCH_KEY_COLUMNS = new String[] { "_id",
		"key" };

	private DBOpenHelper helper;

	public SearchKeyDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * @return 获取所有搜索关键字
	 */
	public List<search> getAllKeys() {
		// Stays null when opening or querying fails, so callers get null on error but an empty
		// list for an empty table.
		List<search> list = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// A null projection returns every column, including type. Ordering by _id DESC puts
			// the newest insert first, so ids 1, 2, 3 come back as 3, 2, 1.
			cursor = db.query("search_key", null, null,
					null, null, null, "_id DESC");
			if (cursor != null) {
				list = new ArrayList<search>();
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor
							.getColumnIndex(SEARCH_KEY_COLUMNS[1]));
					String type = cursor.getString(cursor
							.getColumnIndex("type"));
					search keys=new search();
					keys.setKey(key);
					keys.setType(type);
					list.add(keys);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 添加搜索关键字
	 * 
	 * @param list
	 *            关键字
	 */
	public void addKeys(List<String> list) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			// One ContentValues is reused for all keys, and clear drops the previous key before
			// each insert.
			ContentValues values = new ContentValues();
			for (String key : list) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = db.query("search_key", null,
						SEARCH_KEY_COLUMNS[1] + "=?", new String[] { key },
						null, null, null);
				// Matches on key alone, so a key inserted earlier in the same list is skipped:
				// ["a", "a", "b"] inserts a and b once each. These rows get no type value.
				if (cursor.getCount() < 1) {
					values.clear();
					values.put(SEARCH_KEY_COLUMNS[1], key);
					db.insert("search_key", null, values);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	public void addKey(String keystr,String type) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();

			// Key and type are checked together, so the same key under two types gives two rows.
			cursor = db.query("search_key", null,
					"key=? and type=?", new String[] { keystr,type },
					null, null, null);
			if (cursor.getCount() < 1) {
				ContentValues values = new ContentValues();
				values.put(SEARCH_KEY_COLUMNS[1], keystr);
				values.put("type", type);
				db.insert("search_key", null, values);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 删除搜索关键字
	 * 
	 * @param key
	 *            关键字
	 */
	public void deleteByKey(String key,String type) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// IS rather than = lets a null type match rows whose type is NULL.
			db.execSQL(SQL_DELETE + " where key=? and type IS ?", new Object[] { key, type });
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 删除所有搜索关键字
	 */
	public void deleteKeys() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Rows are removed first, then the search_key entry in sqlite_sequence is set to 0, so
			// a table using AUTOINCREMENT numbers new rows from 1 again.
			db.execSQL(SQL_DELETE);
			db.execSQL(SQL_UPDATE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
