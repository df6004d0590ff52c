package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** story/*: scenarios (table "stories") and the recorded works (table "storydub"). */
final class StoryRoutes {
    private StoryRoutes() { }

    /** The collections/browses/shares objtype of a work by its OBJTYPE (1 dub, 2 contest entry, 3 crazy story). */
    static String workType(Map<String, Object> dub) {
        return switch (Store.str(dub.get("OBJTYPE"))) {
            case "2" -> "4";
            case "3" -> "5";
            default -> "3";
        };
    }

    /**
     * A work (storydub row) as the lists answer it for the requester userid (may be null), upper-case or, for the
     * endpoints that read it so, lower-case: COLLECTION_NUM, ZAN_NUM (zans objtype 4), BROWN_NUM, SHARE_NUM,
     * REVIEW_NUM (comments objtype 3/2/5) counted; iscollection, iszan, userIcon, userNickname, userSchool,
     * userUcode and ucode as named.
     */
    static Map<String, Object> work(Map<String, Object> dub, Object userid, boolean lower) {
        Map<String, Object> row = lower ? SocialRoutes.lower(dub) : Store.row();
        if (!lower) row.putAll(dub);
        Object id = dub.get("ID");
        String type = workType(dub), review = type.equals("4") ? "2" : type;
        row.put(lower ? "collection_num" : "COLLECTION_NUM", SocialRoutes.collections(type, id));
        row.put(lower ? "zan_num" : "ZAN_NUM", SocialRoutes.zans(4, id));
        row.put(lower ? "brown_num" : "BROWN_NUM", SocialRoutes.browses(type, id));
        row.put(lower ? "share_num" : "SHARE_NUM", SocialRoutes.shares(type, id));
        row.put(lower ? "review_num" : "REVIEW_NUM", SocialRoutes.comments(review, id));
        row.put("iscollection", SocialRoutes.flag(SocialRoutes.collected(userid, type, id)));
        row.put("iszan", SocialRoutes.flag(SocialRoutes.zanned(userid, 4, id)));
        SocialRoutes.withUser(row, dub.get("USERID"));
        row.put("ucode", row.get("userUcode"));
        return row;
    }

    /** A story row is listed unless deleted or hidden. */
    private static boolean shown(Map<String, Object> row) {
        return !"1".equals(Store.str(row.get("ISDEL"))) && !"0".equals(Store.str(row.get("ISSHOW")));
    }

    /** A request filter: its value, or null (matches any) when absent or empty. */
    private static String filter(Request q, String name) {
        return Store.str(q.get(name)).isEmpty() ? null : q.get(name);
    }

    /**
     * story/storyList: stories filtered by categorypcode, categoryccode, title (part of TITLE), story_ids (comma
     * list); storyid = "guess you like": the others of that story's top category. sorttype 2 by collections
     * (objtype 2), else newest first. Rows as stored plus COLLECTION_NUM; data.storyList (paged) and Total.
     */
    static Object storyList(Request q) {
        Map<String, Object> like = filter(q, "storyid") == null ? null : Store.find("stories", "ID", q.get("storyid"));
        String title = Store.str(q.get("title"));
        List<String> ids = filter(q, "story_ids") == null ? null : Arrays.asList(q.get("story_ids").split(","));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> s : SocialRoutes.select("stories", "CATEGORYPCODE", like != null ? like.get("CATEGORYPCODE")
                : filter(q, "categorypcode"), "CATEGORYCCODE", filter(q, "categoryccode"))) {
            if (!shown(s) || !Store.str(s.get("TITLE")).contains(title) || ids != null && !ids.contains(Store.str(s.get("ID")))
                    || like != null && like == s) continue;
            Map<String, Object> row = Store.row();
            row.putAll(s);
            row.put("COLLECTION_NUM", SocialRoutes.collections(2, s.get("ID")));
            all.add(row);
        }
        all.sort(Comparator.comparing(r -> Store.str(r.get("CREATETIME")), Comparator.reverseOrder()));
        if ("2".equals(q.get("sorttype"))) all.sort(Comparator.comparingInt(r -> -(int) r.get("COLLECTION_NUM")));
        return Reply.list200("storyList", all, q);
    }

    /**
     * story/storydubList: the dubs (OBJTYPE 1) of storyid shown, for the requester ucode; opttype 1 ranked by
     * collections, else newest first. Rows: work(dub, upper-case); data.storydubList (paged) and Total.
     */
    static Object storydubList(Request q) {
        Map<String, Object> me = SocialRoutes.member(q);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : SocialRoutes.select("storydub", "OBJTYPE", 1, "STORY_ID", q.get("storyid"))) {
            if (!"0".equals(Store.str(d.get("ISSHOW")))) all.add(work(d, me == null ? null : me.get("userid"), false));
        }
        all.sort(Comparator.comparing(r -> Store.str(r.get("CREATETIME")), Comparator.reverseOrder()));
        if ("1".equals(q.get("opttype"))) all.sort(Comparator.comparingInt(r -> -(int) r.get("COLLECTION_NUM")));
        return Reply.list200("storydubList", all, q);
    }
}
