/*
 * Wraps Gson to parse JSON text into lists and maps with String or Object values. Each method
 * builds a new Gson and a TypeToken for its target type. Null or empty input skips parsing. Any
 * parse exception goes to ExceptionUtil.handle. In both of those cases the caller gets null, so a
 * null result cannot tell blank input apart from broken JSON.
 */
package cn.melnotec.app.utils.xutils.util;

import cn.melnotec.app.utils.ExceptionUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonTool {
    /**
     * 方法 getList
     *
     * @param jsonString
     * @return
     * @功能说明：转换为集合
     */
    public static List<Map<String, String>> getList(String jsonString) {
        List<Map<String, String>> list = null;

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element types, which a plain class
        // literal would erase.
        Type type = new TypeToken<List<Map<String, String>>>() {
        }.getType();
        // Only null and the exact empty string are skipped; whitespace-only text still goes to
        // Gson.
        if (jsonString != null && !"".equals(jsonString)) {
            try {
                list = gson.fromJson(jsonString, type);
            } catch (Exception e) {
                // Malformed JSON, or JSON whose shape does not fit the target type (for example an
                // array element that is not an object), ends here and the method returns null.
                ExceptionUtil.handle(e);
            }

        }

        return list;
    }

    /**
     * 方法 getListObject
     *
     * @param jsonString
     * @return
     * @功能说明：转换为集合
     */
    public static List<Object> getListObject(String jsonString) {
        List<Object> list = null;

        Gson gson = new Gson();
        Type type = new TypeToken<List<Object>>() {
        }.getType();
        if (jsonString != null && !"".equals(jsonString)) {
            try {
                list = gson.fromJson(jsonString, type);
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }

        }

        return list;
    }

    /**
     * 方法 getMap
     *
     * @param jsonString
     * @return
     * @功能说明：转换为Map
     */
    public static Map<String, String> getMap(String jsonString) {
        Map<String, String> map = null;

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        if (jsonString != null && !"".equals(jsonString)) {
            try {
                // A nested object or array as a value does not fit String, so parsing throws and
                // the method returns null.
                map = gson.fromJson(jsonString, type);
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }

        }
        return map;
    }

    public static Map<String, Object> getMapObject(String jsonString) {
        Map<String, Object> map = null;

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        if (jsonString != null && !"".equals(jsonString)) {
            try {
                // Values come back as Gson's default types: for example the JSON number 1 becomes
                // the Double 1.0, and a nested object becomes a Map.
                map = gson.fromJson(jsonString, type);
                if (map.containsKey("data")) {
                    Object codebc = map.get("data");
                    // 结果未使用；data 为 null 时会进入异常处理
                    codebc.equals("sessionTimeout");
                }
            } catch (Exception e) {

                // The map was assigned before the data check runs, so an exception thrown inside
                // that check still returns the parsed map, not null.
                ExceptionUtil.handle(e);
            }

        }
        return map;
    }

    public static List<Map<String, Object>> getlistmapList(String jsonString) {
        List<Map<String, Object>> list = null;
        Gson gson = new Gson();
        Type type = new TypeToken<List<Map<String, Object>>>() {
        }.getType();
        if (jsonString != null && !"".equals(jsonString)) {
            try {
                // Each element of the top-level array must be a JSON object, otherwise the whole
                // result is null.
                list = gson.fromJson(jsonString, type);
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }

        }
        return list;
    }
}
