package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** story/* of the scenario screens (details, guide readings, roles), the search hot words and the analytics sink. */
final class ScenarioRoutes {
    private ScenarioRoutes() { }

    /** A request value, or null (matches any) when absent or empty. */
    private static String filter(Request q, String name) {
        return Store.str(q.get(name)).isEmpty() ? null : q.get(name);
    }

    private static Object userid(Request q) {
        Map<String, Object> me = SocialRoutes.member(q);
        return me == null ? null : me.get("userid");
    }

    /** Rows ordered by a whole-number field. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String field) {
        rows.sort(Comparator.comparingLong(r -> Long.parseLong(Store.str(r.get(field)))));
        return rows;
    }

    /**
     * story/storyDetails: the story storyid as storypd (row + COLLECTION_NU + videolst, its videos by SORT),
     * iscollection of the requester (ucode) for objtype (2 when none), dubtoppd = its most liked dub (absent when
     * none); "503" no such story.
     */
    static Object storyDetails(Request q) {
        Map<String, Object> s = Store.find("stories", "ID", q.get("storyid"));
        if (s == null) return Reply.err("503");
        Object id = s.get("ID"), me = userid(q);
        Map<String, Object> pd = Store.row();
        pd.putAll(s);
        pd.put("COLLECTION_NU", SocialRoutes.collections(2, id));
        pd.put("videolst", sorted(SocialRoutes.select("storyvideos", "STORY_ID", id), "SORT"));
        String objtype = filter(q, "objtype") == null ? "2" : q.get("objtype");
        Map<String, Object> data = Store.row("iscollection", SocialRoutes.flag(SocialRoutes.collected(me, objtype, id)), "storypd", pd);
        for (Map<String, Object> d : SocialRoutes.select("storydub", "OBJTYPE", 1, "STORY_ID", id)) {
            Map<String, Object> w = StoryRoutes.work(d, me, false), top = (Map<String, Object>) data.get("dubtoppd");
            if (!"0".equals(Store.str(d.get("ISSHOW"))) && (top == null || (int) w.get("COLLECTION_NUM") > (int) top.get("COLLECTION_NUM"))) {
                data.put("dubtoppd", w);
            }
        }
        return Reply.ok200(data);
    }

    /** A guide reading with its views (browses opttype 7) as brown_num. */
    private static Map<String, Object> read(Map<String, Object> r) {
        Map<String, Object> row = Store.row();
        row.putAll(r);
        row.put("brown_num", SocialRoutes.browses(7, r.get("id")));
        return row;
    }

    /**
     * story/storyDetailRead: the guide readings not deleted, of storyid and/or of categorypcode, categoryccode, by
     * sort; data.storyReadlist (paged) and Total.
     */
    static Object storyDetailRead(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : sorted(SocialRoutes.select("storyreads", "story_id", filter(q, "storyid"), "categorypcode",
                filter(q, "categorypcode"), "categoryccode", filter(q, "categoryccode"), "isdel", 0), "sort")) {
            all.add(read(r));
        }
        return Reply.list200("storyReadlist", all, q);
    }

    /** story/readDetail: the guide reading readid as data.storyReadpd; "503" when none. */
    static Object readDetail(Request q) {
        Map<String, Object> r = Store.find("storyreads", "id", q.get("readid"));
        return r == null ? Reply.err("503") : Reply.named200("storyReadpd", read(r));
    }

    /** story/storyRuleList: the roles of storyid as data.storyRuleList. */
    static Object storyRuleList(Request q) {
        return Reply.named200("storyRuleList", SocialRoutes.select("storyrules", "story_id", q.get("storyid")));
    }

    /** common/hotwordList: the search hot words by SORT, data.hotwordlist (paged) and Total. */
    static Object hotwordList(Request q) {
        return Reply.list200("hotwordlist", sorted(new ArrayList<>(Store.table("hotwords")), "SORT"), q);
    }

    /** mqMessage/send: stores one behaviour event (table mqmessages). */
    static Object mqSend(Request q) {
        Map<String, Object> row = Store.row("createtime", SocialRoutes.now());
        for (String f : new String[] {"ucode", "fromapp", "objtype", "objid", "bhv_type", "content", "lat", "lng", "categorypcode",
                "categoryccode"}) {
            row.put(f, Store.str(q.get(f)));
        }
        Store.insert("mqmessages", row);
        return Reply.ok200("true");
    }
}
