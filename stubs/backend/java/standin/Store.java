package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's in-memory data: named tables of rows (field -> value), seeded once from the class-path file
 * standin-seed.json, shaped {"tableName": [{"field": value, ...}, ...], ...}. Whole numbers load as Long. Values
 * are matched by their string form, so "3", 3 and 3.0 are the same. Each seeded member's chat account is opened.
 */
public final class Store {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
    private static final Map<String, List<Map<String, Object>>> TABLES = new LinkedHashMap<>();
    private static long lastId = 1000;

    static {
        reset();
    }

    private Store() { }

    /** Puts the store back as the seed file gives it (ids go on rising). */
    public static synchronized void reset() {
        TABLES.clear();
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/standin-seed.json"), StandardCharsets.UTF_8)) {
            Map<String, List<LinkedHashMap<String, Object>>> seed =
                    GSON.fromJson(in, new TypeToken<Map<String, List<LinkedHashMap<String, Object>>>>() { }.getType());
            seed.forEach((name, rows) -> {
                for (Map<String, Object> row : rows) {
                    for (String id : new String[] {"id", "ID"}) {
                        if (row.get(id) instanceof Long n) lastId = Math.max(lastId, n);
                    }
                    table(name).add(row);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("standin-seed.json", e);
        }
        for (Map<String, Object> m : table("members")) AccountRoutes.openChat(m);
    }

    /** The live list of a table (made empty on first use). */
    public static synchronized List<Map<String, Object>> table(String name) {
        return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row whose field has value, or null. */
    public static synchronized Map<String, Object> find(String table, String field, Object value) {
        List<Map<String, Object>> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A new list of the rows whose field has value, in table order. */
    public static synchronized List<Map<String, Object>> where(String table, String field, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) if (str(row.get(field)).equals(str(value))) rows.add(row);
        return rows;
    }

    /** Appends row (give it an id with nextId() when the table has one) and returns it. */
    public static synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        table(table).add(row);
        return row;
    }

    /** Puts changes into the first row whose field has value; returns that row, or null. */
    public static synchronized Map<String, Object> update(String table, String field, Object value, Map<String, Object> changes) {
        Map<String, Object> row = find(table, field, value);
        if (row != null) row.putAll(changes);
        return row;
    }

    /** Removes every row whose field has value; true if any was removed. */
    public static synchronized boolean delete(String table, String field, Object value) {
        return table(table).removeIf(row -> str(row.get(field)).equals(str(value)));
    }

    /** A fresh id, above every seeded id and unique in the whole store. */
    public static synchronized long nextId() {
        return ++lastId;
    }

    /** A row (LinkedHashMap) from field, value pairs. */
    public static Map<String, Object> row(Object... fieldsAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) row.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        return row;
    }

    /** The string form a value is matched by: "" for null, whole numbers without ".0". */
    public static String str(Object v) {
        if (v instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return String.valueOf(d.longValue());
        return v == null ? "" : String.valueOf(v);
    }
}
