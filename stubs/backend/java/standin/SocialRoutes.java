package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The social endpoints every area shares (follow, like/collect, zan, comments and their replies, browse, share,
 * report), and the helpers the area endpoints use to fill counts, flags and member fields on their rows. Counts are
 * never stored: they are counted from the relation tables when a row is answered (see BACKEND.md, "Data model").
 */
public final class SocialRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private SocialRoutes() { }

    // ---- helpers for the area endpoints

    /** The time as the app shows and parses it: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The playable URL of an uploaded "hash,key" (or bare key): http://media.example/key; "" and URLs stay. */
    public static String mediaUrl(String v) {
        if (v == null || v.isEmpty() || v.contains("://")) return v == null ? "" : v;
        return "http://media.example/" + v.substring(v.lastIndexOf(',') + 1);
    }

    /** The rows of table whose fields have the values of the field, value pairs; a null value matches any. */
    public static List<Map<String, Object>> select(String table, Object... fieldsAndValues) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (Store.class) {
            for (Map<String, Object> row : Store.table(table)) {
                boolean match = true;
                for (int i = 0; i < fieldsAndValues.length && match; i += 2) {
                    Object v = fieldsAndValues[i + 1];
                    match = v == null || Store.str(row.get((String) fieldsAndValues[i])).equals(Store.str(v));
                }
                if (match) rows.add(row);
            }
        }
        return rows;
    }

    /** Removes these rows from table. */
    private static void remove(String table, List<Map<String, Object>> rows) {
        synchronized (Store.class) {
            Store.table(table).removeAll(rows);
        }
    }

    /** The member with this userid, or null. */
    public static Map<String, Object> member(Object userid) {
        return Store.str(userid).isEmpty() ? null : Store.find("members", "userid", userid);
    }

    /** The member with this ucode, or null. */
    public static Map<String, Object> memberByUcode(Object ucode) {
        return Store.str(ucode).isEmpty() ? null : Store.find("members", "ucode", ucode);
    }

    /** The member a request is made by: its "userid" parameter, else its "ucode"; null when neither names one. */
    public static Map<String, Object> member(Request q) {
        Map<String, Object> m = member(q.get("userid"));
        return m != null ? m : memberByUcode(q.get("ucode"));
    }

    /** Puts the member's join fields userIcon, userNickname, userSchool, userUcode ("" when unknown) into row. */
    public static Map<String, Object> withUser(Map<String, Object> row, Object userid) {
        Map<String, Object> m = member(userid);
        row.put("userIcon", m == null ? "" : m.get("icon"));
        row.put("userNickname", m == null ? "" : m.get("nickname"));
        row.put("userSchool", m == null ? "" : m.get("school"));
        row.put("userUcode", m == null ? "" : m.get("ucode"));
        return row;
    }

    /** A copy of row with lower-case field names, for the endpoints that read a table's upper-case fields so. */
    public static Map<String, Object> lower(Map<String, Object> row) {
        Map<String, Object> copy = Store.row();
        row.forEach((k, v) -> copy.put(k.toLowerCase(), v));
        return copy;
    }

    /** A flag as the app compares it: "1" or "0". */
    public static String flag(boolean on) {
        return on ? "1" : "0";
    }

    /** The "1" family's plain success: {"code":"1","data":"true"}. */
    public static Map<String, Object> ok1() {
        return Store.row("code", "1", "data", "true");
    }

    /** Whether the member userid follows the member attuserid (false when either is empty). */
    public static boolean follows(Object userid, Object attuserid) {
        return !Store.str(userid).isEmpty() && !Store.str(attuserid).isEmpty()
                && !select("attentions", "userid", userid, "attuserid", attuserid).isEmpty();
    }

    /** How many members userid follows. */
    public static int attentions(Object userid) {
        return select("attentions", "userid", userid).size();
    }

    /** How many members follow userid. */
    public static int fans(Object userid) {
        return select("attentions", "attuserid", userid).size();
    }

    /** Likes (collections) of an object. */
    public static int collections(Object objtype, Object objid) {
        return select("collections", "objtype", objtype, "objid", objid).size();
    }

    /** Whether the member userid likes (collected) the object. */
    public static boolean collected(Object userid, Object objtype, Object objid) {
        return !Store.str(userid).isEmpty() && !select("collections", "userid", userid, "objtype", objtype, "objid", objid).isEmpty();
    }

    /** Zans of an object. */
    public static int zans(Object objtype, Object objid) {
        return select("zans", "objtype", objtype, "objid", objid).size();
    }

    /** Whether the member userid zanned the object. */
    public static boolean zanned(Object userid, Object objtype, Object objid) {
        return !Store.str(userid).isEmpty() && !select("zans", "CREATEID", userid, "objtype", objtype, "objid", objid).isEmpty();
    }

    /** Comments (reviews of type 0) on an object. */
    public static int comments(Object objtype, Object objid) {
        return select("reviews", "objtype", objtype, "objid", objid, "type", "0").size();
    }

    /** Views of an object counted by questions2/addBrowseCount (opttype as its callers send it). */
    public static int browses(Object opttype, Object objid) {
        return select("browses", "opttype", opttype, "objid", objid).size();
    }

    /** Shares of an object counted by share/addShare. */
    public static int shares(Object objtype, Object objid) {
        return select("shares", "objtype", objtype, "objid", objid).size();
    }

    // ---- the shared endpoints

    /** The member an attention names: objid is a userid (objtype 0) or a post whose author is meant (objtype 1). */
    private static Map<String, Object> attentionTarget(Request q) {
        Object objid = q.get("objid");
        if ("1".equals(q.get("objtype"))) {
            Map<String, Object> post = Store.find("dongtai", "ID", objid);
            objid = post == null ? null : post.get("USERID");
        }
        return member(objid);
    }

    /** common2/addAttention: userid follows (opttype 0) or unfollows (1) the target; "209" already followed, "208" not followed. */
    static Object addAttention(Request q) {
        Map<String, Object> me = member(q), him = attentionTarget(q);
        if (me == null || him == null) return Reply.err("503");
        List<Map<String, Object>> on = select("attentions", "userid", me.get("userid"), "attuserid", him.get("userid"));
        if ("1".equals(q.get("opttype"))) {
            if (on.isEmpty()) return Reply.err("208");
            remove("attentions", on);
        } else {
            if (!on.isEmpty()) return Reply.err("209");
            Store.insert("attentions", Store.row("userid", me.get("userid"), "attuserid", him.get("userid"), "createtime", now()));
        }
        return ok1();
    }

    /** common2/checkIsAttentioned: Rows[0].isattentioned "1" when userid follows the target. */
    static Object checkIsAttentioned(Request q) {
        Map<String, Object> him = attentionTarget(q);
        boolean on = him != null && follows(q.get("userid"), him.get("userid"));
        return Reply.rows1(List.of(Store.row("isattentioned", flag(on))));
    }

    /** common2/addCollection: userid likes (opttype 0 or none) or unlikes (1) objtype/objid; "209" already, "208" not liked. */
    static Object addCollection(Request q) {
        Map<String, Object> me = member(q);
        if (me == null) return Reply.err("503");
        List<Map<String, Object>> on = select("collections", "userid", me.get("userid"), "objtype", q.get("objtype"), "objid", q.get("objid"));
        if ("1".equals(q.get("opttype"))) {
            if (on.isEmpty()) return Reply.err("208");
            remove("collections", on);
        } else {
            if (!on.isEmpty()) return Reply.err("209");
            Store.insert("collections", Store.row("userid", me.get("userid"), "objtype", q.get("objtype"), "objid", q.get("objid"), "createtime", now()));
        }
        return ok1();
    }

    /** common2/checkIsCollectioned: Rows[0].iscollectioned "1" when userid likes objtype/objid. */
    static Object checkIsCollectioned(Request q) {
        return Reply.rows1(List.of(Store.row("iscollectioned", flag(collected(q.get("userid"), q.get("objtype"), q.get("objid"))))));
    }

    /** zan/addZan: the member ucode zans (opttype 0) or takes back (1) objtype/objid; "209" already zanned, "208" not. */
    static Object addZan(Request q) {
        Map<String, Object> me = member(q);
        if (me == null) return Reply.err("503");
        List<Map<String, Object>> on = select("zans", "CREATEID", me.get("userid"), "objtype", q.get("objtype"), "objid", q.get("objid"));
        if ("1".equals(q.get("opttype"))) {
            if (on.isEmpty()) return Reply.err("208");
            remove("zans", on);
        } else {
            if (!on.isEmpty()) return Reply.err("209");
            Store.insert("zans", Store.row("id", Store.nextId(), "CREATEID", me.get("userid"), "objtype", q.get("objtype"),
                    "objid", q.get("objid"), "fromapp", q.get("fromapp"), "isread", "0", "createtime", now()));
        }
        return Reply.ok200("true");
    }

    /** questions2/addBrowseCount: one view of objid by userid (may be empty) as opttype. */
    static Object addBrowseCount(Request q) {
        Store.insert("browses", Store.row("userid", Store.str(q.get("userid")), "objid", q.get("objid"), "opttype", q.get("opttype"), "createtime", now()));
        return ok1();
    }

    /** questions2/addRaidersReview: a text and/or voice comment (opttype 0, or a like notice: 1) on objtype/objid. */
    static Object addRaidersReview(Request q) {
        Map<String, Object> me = member(q);
        if (me == null) return Reply.err("503");
        Store.insert("reviews", Store.row("id", Store.nextId(), "objtype", q.get("objtype"), "objid", q.get("objid"),
                "type", q.get("opttype") == null ? "0" : q.get("opttype"), "userid", me.get("userid"),
                "challuserid", Store.str(q.get("challuserid")), "content", Store.str(q.get("content")),
                "voice", mediaUrl(q.get("voice")), "icon", "", "sicon", "", "score", Store.str(q.get("score")),
                "fromapp", Store.str(q.get("fromapp")), "isread", "0", "createtime", now()));
        return ok1();
    }

    /** questions2/findReviewList: the comments on objid (objtype and type when given), newest first, paged. */
    static Object findReviewList(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : select("reviews", "objid", q.get("objid"), "objtype", q.get("objtype"), "type", q.get("type"))) {
            Map<String, Object> row = Store.row();
            row.putAll(r);
            Map<String, Object> m = member(r.get("userid"));
            Object icon = m == null ? "" : m.get("icon"), nickname = m == null ? "" : m.get("nickname");
            row.put("nickname", nickname);
            row.put("uicon", icon);
            row.put("usicon", icon);
            row.put("reviewuserid", r.get("userid"));
            row.put("reviewunickname", nickname);
            row.put("reviewuicon", icon);
            row.put("reviewusicon", icon);
            row.put("zannum", zans(null, r.get("id")));
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> reply : select("reviewreplies", "reviewid", r.get("id"))) {
                Map<String, Object> by = member(reply.get("userid"));
                replies.add(Store.row("properties", Store.row("content", reply.get("content"),
                        "replyunickname", by == null ? "" : by.get("nickname"))));
            }
            row.put("replays", replies.size());
            row.put("replylist", replies);
            all.add(row);
        }
        Collections.reverse(all);
        return Reply.page1(all, q);
    }

    /** questions2/findRaidersReviewReplyList: the replies to reviewid, oldest first, with nickname and uicon. */
    static Object findRaidersReviewReplyList(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : select("reviewreplies", "reviewid", q.get("reviewid"))) {
            Map<String, Object> row = Store.row();
            row.putAll(r);
            Map<String, Object> m = member(r.get("userid"));
            row.put("nickname", m == null ? "" : m.get("nickname"));
            row.put("uicon", m == null ? "" : m.get("icon"));
            all.add(row);
        }
        return Reply.page1(all, q);
    }

    /** questions2/addReplayRaidersReview: userid replies to the comment reviewid with text and/or voice. */
    static Object addReplayRaidersReview(Request q) {
        Map<String, Object> me = member(q);
        if (me == null || Store.find("reviews", "id", q.get("reviewid")) == null) return Reply.err("503");
        Store.insert("reviewreplies", Store.row("id", Store.nextId(), "reviewid", q.get("reviewid"), "userid", me.get("userid"),
                "content", Store.str(q.get("content")), "voice", mediaUrl(q.get("voice")), "isread", "0", "createtime", now()));
        return ok1();
    }

    /** share/addShare: the member ucode shared objtype/objid (shtype: where to). */
    static Object addShare(Request q) {
        Map<String, Object> me = member(q);
        Store.insert("shares", Store.row("userid", me == null ? "" : me.get("userid"), "objid", q.get("objid"), "objtype", q.get("objtype"),
                "shtype", Store.str(q.get("shtype")), "fromapp", Store.str(q.get("fromapp")), "createtime", now()));
        return Reply.ok200("true");
    }

    /** common2/addReport: suserid reports ruserid's objtype/objid; "201" when suserid reported it already. */
    static Object addReport(Request q) {
        if (member(q.get("suserid")) == null) return Reply.err("503");
        if (!select("reports", "suserid", q.get("suserid"), "objtype", q.get("objtype"), "objid", q.get("objid")).isEmpty()) return Reply.err("201");
        Store.insert("reports", Store.row("id", Store.nextId(), "suserid", q.get("suserid"), "ruserid", Store.str(q.get("ruserid")),
                "objid", q.get("objid"), "objtype", q.get("objtype"), "content", Store.str(q.get("content")),
                "fromapp", Store.str(q.get("fromapp")), "createtime", now()));
        return ok1();
    }
}
