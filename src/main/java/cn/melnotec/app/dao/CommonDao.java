/*
 * Reads and writes the city table that DBOpenHelper creates, selecting rows by the type column:
 * "1" in getCitys, getCitys2 and getHotCitys, "2" in getAreas, and "3" in getCitys3, always
 * ordered by sort ascending. Each method takes a fresh database from the shared helper, works
 * inside a transaction, and in finally closes any cursor, ends the transaction and closes the
 * database, so no connection outlives a call. Exceptions are passed to ExceptionUtil.handle and
 * not rethrown. A read method returns null if it fails before its list is created, or whatever
 * rows it gathered before failing.
 */
package cn.melnotec.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melnotec.app.entity.City;
import cn.melnotec.app.entity.CommonSelect;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 常用操作查找数据库操作类
 */
public class CommonDao {

    /**
     * One helper per DAO instance; every method asks it for a database and closes that database
     * before returning.
     */
    private DBOpenHelper helper;
    /**
     * Column names reached by index: 0 sort, 1 name, 2 pcode, 3 code, 4 type, 5 pinyin, 6 ishot.
     * The names must match the table created in DBOpenHelper.onCreate, and reordering this array
     * changes the meaning of every indexed use below.
     */
    private final static String[] CITY_COLUMNS = new String[]{"sort", "name", "pcode", "code", "type", "pinyin",
            "ishot"};

    public CommonDao(Context context) {
        this.helper = new DBOpenHelper(context);
    }

    /**
     * 获取1级城市
     */
    public List<CommonSelect> getCitys() {
        // Stays null if opening the database or querying throws, so callers must handle a null
        // result as well as an empty list.
        List<CommonSelect> citys = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            // Only rows whose type column is the string "1" are selected; all columns come back,
            // and sort orders them.
            c = db.query(DBOpenHelper.DD_CITYS, null, CITY_COLUMNS[4] + "=?", new String[]{"1"}, null, null,
                    CITY_COLUMNS[0] + " ASC");
            if (c != null) {
                LogUtil.i("CommonDaoLog", "获取城市数据1");
                citys = new ArrayList<>();
                while (c.moveToNext()) {
                    CommonSelect commonSelect = new CommonSelect();
                    String name = c.getString(c.getColumnIndex(CITY_COLUMNS[1]));
                    String code = c.getString(c.getColumnIndex(CITY_COLUMNS[3]));
                    // Key is the row's code and value its name, so a row with code "A" and name
                    // "B" becomes key "A", value "B".
                    commonSelect.setKey(code);
                    commonSelect.setValue(name);
                    citys.add(commonSelect);
                }
            }
            // Marking success before finally lets endTransaction commit; on an exception this is
            // skipped and the transaction is rolled back, which for a pure read changes nothing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        } finally {
            // Cursor is closed before the transaction ends and the database closes, because a
            // cursor left open would try to read from a closed database.
            if (c != null)
                c.close();
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }

        return citys;
    }

    /**
     * 获取1级城市
     */
    public List<City> getCitys2() {
        // Same query as getCitys, but builds full City objects that carry a spelling and an index
        // letter.
        List<City> citys = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            c = db.query(DBOpenHelper.DD_CITYS, null, CITY_COLUMNS[4] + "=?", new String[]{"1"}, null, null,
                    CITY_COLUMNS[0] + " ASC");
            if (c != null) {
                LogUtil.i("CommonDaoLog", "获取城市数据2");
                citys = new ArrayList<>();
                while (c.moveToNext()) {
                    City city = new City();
                    String type = c.getString(c.getColumnIndex(CITY_COLUMNS[4]));
                    city.setCode(c.getString(c.getColumnIndex(CITY_COLUMNS[3])));
                    city.setPcode(c.getString(c.getColumnIndex(CITY_COLUMNS[2])));
                    city.setName(c.getString(c.getColumnIndex(CITY_COLUMNS[1])));
                    city.setType(type);
                    String pinyin = c.getString(c.getColumnIndex(CITY_COLUMNS[5]));
                    // Rows whose pinyin is null or empty are dropped entirely, so the result can
                    // hold fewer cities than the table does.
                    if (StringUtils.isNotEmpty(pinyin)) {
                        // Takes the first character of pinyin in upper case: "beijing" gives "B",
                        // while a non-letter start such as "1x" fails the [A-Z] test and gets "#".
                        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINA);
                        city.setSpell(pinyin);
                        if (sortString.matches("[A-Z]")) {
                            city.setSpellInitial(sortString.toUpperCase(Locale.CHINA));
                        } else {
                            city.setSpellInitial("#");
                        }
                        citys.add(city);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        } finally {
            if (c != null)
                c.close();
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }

        return citys;
    }

    /**
     * 获取省数据
     */
    public List<City> getCitys3() {
        // Identical to getCitys2 except that it selects type "3" rows.
        List<City> citys = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            // Type "3" is the only difference from getCitys2's query.
            c = db.query(DBOpenHelper.DD_CITYS, null, CITY_COLUMNS[4] + "=?", new String[]{"3"}, null, null,
                    CITY_COLUMNS[0] + " ASC");
            if (c != null) {
                LogUtil.i("CommonDaoLog", "获取省数据");
                citys = new ArrayList<>();
                while (c.moveToNext()) {
                    City city = new City();
                    String type = c.getString(c.getColumnIndex(CITY_COLUMNS[4]));
                    city.setCode(c.getString(c.getColumnIndex(CITY_COLUMNS[3])));
                    city.setPcode(c.getString(c.getColumnIndex(CITY_COLUMNS[2])));
                    city.setName(c.getString(c.getColumnIndex(CITY_COLUMNS[1])));
                    city.setType(type);
                    String pinyin = c.getString(c.getColumnIndex(CITY_COLUMNS[5]));
                    if (StringUtils.isNotEmpty(pinyin)) {
                        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINA);
                        city.setSpell(pinyin);
                        if (sortString.matches("[A-Z]")) {
                            city.setSpellInitial(sortString.toUpperCase(Locale.CHINA));
                        } else {
                            city.setSpellInitial("#");
                        }
                        citys.add(city);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        } finally {
            if (c != null)
                c.close();
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }

        return citys;
    }

    /**
     * 获取热门城市数据
     */
    public List<City> getHotCitys() {
        // Fills only code, name and spelling, so pcode and type stay unset on the returned cities.
        List<City> citys = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            // Both conditions must hold: type "1" and ishot "1", each compared as a string.
            c = db.query(DBOpenHelper.DD_CITYS, null, CITY_COLUMNS[4] + "=? and " + CITY_COLUMNS[6] + "=? ",
                    new String[]{"1", "1"}, null, null, CITY_COLUMNS[0] + " ASC");
            if (c != null) {
                LogUtil.i("CommonDaoLog", "获取热门城市数据");
                citys = new ArrayList<>();
                while (c.moveToNext()) {
                    City city = new City();
                    city.setCode(c.getString(c.getColumnIndex(CITY_COLUMNS[3])));
                    city.setName(c.getString(c.getColumnIndex(CITY_COLUMNS[1])));
                    String pinyin = c.getString(c.getColumnIndex(CITY_COLUMNS[5]));
                    if (StringUtils.isNotEmpty(pinyin)) {
                        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINA);
                        city.setSpell(pinyin);
                        if (sortString.matches("[A-Z]")) {
                            city.setSpellInitial(sortString.toUpperCase(Locale.CHINA));
                        } else {
                            city.setSpellInitial("#");
                        }
                        citys.add(city);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        } finally {
            if (c != null)
                c.close();
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }

        return citys;
    }

    /**
     * 获取2级城市
     */
    public List<CommonSelect> getAreas(String pcode) {
        // Returns key/value pairs like getCitys, but for type "2" rows.
        List<CommonSelect> Areas = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            // An empty or null pcode returns every type "2" row; otherwise only rows whose pcode
            // equals the argument are returned.
            if (StringUtils.isEmpty(pcode)) {
                c = db.query(DBOpenHelper.DD_CITYS, null, CITY_COLUMNS[4] + "=? ", new String[]{"2"}, null, null,
                        CITY_COLUMNS[0] + " ASC");
            } else {
                c = db.query(DBOpenHelper.DD_CITYS, null, CITY_COLUMNS[4] + "=? and " + CITY_COLUMNS[2] + "=?",
                        new String[]{"2", pcode}, null, null, CITY_COLUMNS[0] + " ASC");
            }
            if (c != null) {
                LogUtil.i("CommonDaoLog", "获取区县数据");
                Areas = new ArrayList<>();
                while (c.moveToNext()) {
                    CommonSelect commonSelect = new CommonSelect();
                    String name = c.getString(c.getColumnIndex(CITY_COLUMNS[1]));
                    String code = c.getString(c.getColumnIndex(CITY_COLUMNS[3]));
                    commonSelect.setKey(code);
                    commonSelect.setValue(name);
                    Areas.add(commonSelect);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        } finally {
            if (c != null)
                c.close();
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }

        return Areas;
    }

    /**
     * 删除所有城市
     */
    public void deleteAllCitys() {
        // Uses a writable database because it removes data.
        SQLiteDatabase db = null;
        try {
            LogUtil.i("CommonDaoLog", "删除所有城市数据");
            db = helper.getWritableDatabase();
            db.beginTransaction();
            // Removes every row but keeps the table, so later inserts need no schema step.
            db.execSQL("delete from " + DBOpenHelper.DD_CITYS);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }
    }

    /**
     * 添加单个城市数据
     */
    public void addCity(City city) {
        // Writes one row in its own transaction; a null city throws inside try and only reaches
        // ExceptionUtil.
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            LogUtil.i("CommonDaoLog", "添加单个城市数据");
            db = helper.getWritableDatabase();
            db.beginTransaction();
            // Each City getter is stored under the column with the matching index; getSpell is
            // written to the pinyin column that the read methods later use to build spellings.
            ContentValues values = new ContentValues();
            values.put(CITY_COLUMNS[0], city.getSort());
            values.put(CITY_COLUMNS[1], city.getName());
            values.put(CITY_COLUMNS[2], city.getPcode());
            values.put(CITY_COLUMNS[3], city.getCode());
            values.put(CITY_COLUMNS[4], city.getType());
            values.put(CITY_COLUMNS[5], city.getSpell());
            values.put(CITY_COLUMNS[6], city.getIshot());
            // insert signals a failed row by returning -1 rather than throwing, so such a row does
            // not reach ExceptionUtil.
            db.insert(DBOpenHelper.DD_CITYS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }
    }

    /**
     * 添加多个城市数据
     */
    public void addAllCity(List<City> citys) {
        // All rows go into one transaction, so a thrown exception part-way rolls back the rows
        // already inserted; a null list throws at the loop and is handled the same way.
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            LogUtil.i("CommonDaoLog", "添加所有城市数据");
            db = helper.getWritableDatabase();
            db.beginTransaction();
            // One ContentValues is reused across rows to avoid allocating one per city.
            ContentValues values = new ContentValues();
            for (City city : citys) {
                // Clearing is needed because a value left from the previous row would be inserted
                // again if a later put were skipped.
                values.clear();
                values.put(CITY_COLUMNS[0], city.getSort());
                values.put(CITY_COLUMNS[1], city.getName());
                values.put(CITY_COLUMNS[2], city.getPcode());
                values.put(CITY_COLUMNS[3], city.getCode());
                values.put(CITY_COLUMNS[4], city.getType());
                values.put(CITY_COLUMNS[5], city.getSpell());
                values.put(CITY_COLUMNS[6], city.getIshot());
                db.insert(DBOpenHelper.DD_CITYS, null, values);
            }
            // Marked only after the loop finishes, so the commit covers every row together.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }
    }

}
