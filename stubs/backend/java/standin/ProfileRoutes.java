package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The profile pages' lists (a member's works, his likes) and the feedback box. */
final class ProfileRoutes {
    private ProfileRoutes() { }

    /** The objids the member ucode likes (collections of objtype), the latest liked first. */
    private static List<Object> liked(Request q, int objtype) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        List<Object> ids = new ArrayList<>();
        if (me == null) return ids;
        for (Map<String, Object> c : SocialRoutes.select("collections", "userid", me.get("userid"), "objtype", objtype)) {
            ids.add(0, c.get("objid"));
        }
        return ids;
    }

    /** story/userStroylist: the scenario dubs (storydub OBJTYPE 1) of the member ucode, newest first, lower-case. */
    static Object userStroylist(Request q) {
        Map<String, Object> m = SocialRoutes.memberByUcode(q.get("ucode"));
        List<Map<String, Object>> all = new ArrayList<>();
        if (m != null) {
            for (Map<String, Object> d : SocialRoutes.select("storydub", "USERID", m.get("userid"), "OBJTYPE", 1)) {
                all.add(StoryRoutes.work(d, m.get("userid"), true));
            }
        }
        all.sort(Comparator.comparing(r -> Store.str(r.get("createtime")), Comparator.reverseOrder()));
        return Reply.list200("userStoryLst", all, q);
    }

    /** story/userColStroylist: the scenarios (stories) the member ucode likes, lower-case with collection_num. */
    static Object userColStroylist(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object id : liked(q, 2)) {
            Map<String, Object> s = Store.find("stories", "ID", id);
            if (s == null || "1".equals(Store.str(s.get("ISDEL")))) continue;
            Map<String, Object> row = SocialRoutes.lower(s);
            row.put("collection_num", SocialRoutes.collections(2, id));
            all.add(row);
        }
        return Reply.list200("colStorylst", all, q);
    }

    /** story/colStorydublst: the scenario dubs the member ucode likes (collections objtype 3), lower-case works. */
    static Object colStorydublst(Request q) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object id : liked(q, 3)) {
            Map<String, Object> d = Store.find("storydub", "ID", id);
            if (d != null && "1".equals(Store.str(d.get("OBJTYPE")))) all.add(StoryRoutes.work(d, me.get("userid"), true));
        }
        return Reply.list200("colStorydublst", all, q);
    }

    /**
     * crazystory/colCrazyStorydublst: the crazy-story narrations (storydub OBJTYPE 3) the member ucode likes
     * (collections objtype 5): id (the work), userId and the author's fields, collection_num, and crazyStorylst,
     * the story's four elements as stored.
     */
    static Object colCrazyStorydublst(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object id : liked(q, 5)) {
            Map<String, Object> d = Store.find("storydub", "ID", id);
            Map<String, Object> crazy = d == null ? null : Store.find("crazystories", "ID", d.get("OBJID"));
            if (crazy == null || !"3".equals(Store.str(d.get("OBJTYPE")))) continue;
            List<Map<String, Object>> elements = new ArrayList<>();
            for (String e : Store.str(crazy.get("ELEMENTS")).split(",")) elements.add(Store.find("crazyelements", "ID", e.trim()));
            Map<String, Object> row = SocialRoutes.withUser(Store.row("id", d.get("ID"), "userId", d.get("USERID"),
                    "createtime", d.get("CREATETIME"), "collection_num", SocialRoutes.collections(5, id)), d.get("USERID"));
            row.put("crazyStorylst", elements);
            all.add(row);
        }
        return Reply.list200("colStorydublst", all, q);
    }

    /** common/addSuggest: the feedback of userid (label 0/1/2, content, contactway) is kept. */
    static Object addSuggest(Request q) {
        Store.insert("suggests", Store.row("id", Store.nextId(), "userid", Store.str(q.get("userid")),
                "versioncode", Store.str(q.get("versioncode")), "label", Store.str(q.get("label")),
                "content", Store.str(q.get("content")), "contactway", Store.str(q.get("contactway")),
                "fromapp", Store.str(q.get("fromapp")), "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }
}
