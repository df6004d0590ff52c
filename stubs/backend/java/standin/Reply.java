package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A raw answer of the backend stand-in, and the envelope helpers. A route may return a Reply, or any other object,
 * which is sent as JSON with status 200. Envelopes carry "code" as a string, as the app compares it.
 */
public final class Reply {
    public final int status;
    public final String type;
    public final byte[] body;

    public Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json;charset=UTF-8", Store.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Family "1": {"code":"1","data":{"Total":rows.size(),"Rows":rows}} (a single object is the one row). */
    public static Map<String, Object> rows1(List<?> rows) {
        return Store.row("code", "1", "data", Store.row("Total", rows.size(), "Rows", rows));
    }

    /** Family "1", one page of all (see page); Total counts all. */
    public static Map<String, Object> page1(List<?> all, Request q) {
        return Store.row("code", "1", "data", Store.row("Total", all.size(), "Rows", page(all, q)));
    }

    /** A failure of either family: {"code":code,"data":code}. */
    public static Map<String, Object> err(String code) {
        return Store.row("code", code, "data", code);
    }

    /** Family "200" with data itself: {"code":"200","data":data}. */
    public static Map<String, Object> ok200(Object data) {
        return Store.row("code", "200", "data", data);
    }

    /** Family "200" with a named object: {"code":"200","data":{name:value}}. */
    public static Map<String, Object> named200(String name, Object value) {
        return ok200(Store.row(name, value));
    }

    /** Family "200" with a named list, one page of all: {"code":"200","data":{listName:[...],"Total":all.size()}}. */
    public static Map<String, Object> list200(String listName, List<?> all, Request q) {
        return ok200(Store.row(listName, page(all, q), "Total", all.size()));
    }

    /**
     * The 1-based page currentPage (or pageNo) of showCount (or pageRows) rows; all rows when the request gives no
     * page size.
     */
    public static <T> List<T> page(List<T> all, Request q) {
        int size = q.num("showCount", q.num("pageRows", 0)), from = (Math.max(q.num("currentPage", q.num("pageNo", 1)), 1) - 1) * size;
        return size <= 0 ? all : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }
}
