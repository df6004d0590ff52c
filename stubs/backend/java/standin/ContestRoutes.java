package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** activities/* contests (tables activities, awards, entries in storydub OBJTYPE 2) and common/starlist, stardubList. */
final class ContestRoutes {
    private ContestRoutes() { }

    /** Whether the contest has ended: its END_TIME is before now. */
    private static boolean ended(Map<String, Object> act) {
        return Store.str(act.get("END_TIME")).compareTo(SocialRoutes.now()) < 0;
    }

    /** The shown works of OBJTYPE objtype (and OBJID objid, USERID userid when not null). */
    private static List<Map<String, Object>> works(Object objtype, Object objid, Object userid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : SocialRoutes.select("storydub", "OBJTYPE", objtype, "OBJID", objid, "USERID", userid)) {
            if (!"0".equals(Store.str(d.get("ISSHOW")))) rows.add(d);
        }
        return rows;
    }

    /** The userid of the request's member (by ucode), or null. */
    private static Object requester(Request q) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        return me == null ? null : me.get("userid");
    }

    /**
     * activities/list: opttype 2 the current contests (not ended), 1 the past ones; activeid names one contest.
     * Newest start first, rows as stored + REVIEW_NUM (entries); data.act_list (paged) and Total.
     */
    static Object list(Request q) {
        boolean past = "1".equals(q.get("opttype"));
        String activeid = Store.str(q.get("activeid"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : SocialRoutes.select("activities", "ID", activeid.isEmpty() ? null : activeid)) {
            if (ended(a) != past) continue;
            Map<String, Object> row = Store.row();
            row.putAll(a);
            row.put("REVIEW_NUM", works(2, a.get("ID"), null).size());
            all.add(row);
        }
        all.sort(Comparator.comparing(r -> Store.str(r.get("START_TIME")), Comparator.reverseOrder()));
        return Reply.list200("act_list", all, q);
    }

    /** activities/detail: the contest act_id as data, + REVIEW_NUM and endtype ("0" open, "1" ended); "503" none. */
    static Object detail(Request q) {
        Map<String, Object> a = Store.find("activities", "ID", q.get("act_id"));
        if (a == null) return Reply.err("503");
        Map<String, Object> row = Store.row();
        row.putAll(a);
        row.put("REVIEW_NUM", works(2, a.get("ID"), null).size());
        row.put("endtype", ended(a) ? "1" : "0");
        return Reply.ok200(row);
    }

    /** activities/findAwardByActId: data.awardlist, the awards of act_id. */
    static Object findAwardByActId(Request q) {
        return Reply.named200("awardlist", Store.where("awards", "act_id", q.get("act_id")));
    }

    /**
     * activities/actWorksList: the entries of act_id (lower-case works, zan_num, iszan of ucode); opttype 2 ranked
     * by zans, else newest first. data.actWorksList (paged) and Total.
     */
    static Object actWorksList(Request q) {
        Object me = requester(q);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : works(2, q.get("act_id"), null)) all.add(StoryRoutes.work(d, me, true));
        all.sort(Comparator.comparing(r -> Store.str(r.get("createtime")), Comparator.reverseOrder()));
        if ("2".equals(q.get("opttype"))) all.sort(Comparator.comparingInt(r -> -(int) r.get("zan_num")));
        return Reply.list200("actWorksList", all, q);
    }

    /** activities/editActiveNum: one more participant (ACTIVE_NUM) in act_id; "503" no such contest. */
    static Object editActiveNum(Request q) {
        Map<String, Object> a = Store.find("activities", "ID", q.get("act_id"));
        if (a == null) return Reply.err("503");
        Store.update("activities", "ID", a.get("ID"), Store.row("ACTIVE_NUM", Long.parseLong(Store.str(a.get("ACTIVE_NUM"))) + 1));
        return Reply.ok200("true");
    }

    /** activities/actWorkDetails: data.storyDubpd, the entry storydub_id (lower-case work for ucode); "503" none. */
    static Object actWorkDetails(Request q) {
        Map<String, Object> d = Store.find("storydub", "ID", q.get("storydub_id"));
        return d == null ? Reply.err("503") : Reply.named200("storyDubpd", StoryRoutes.work(d, requester(q), true));
    }

    /**
     * common/starlist: the members whose dubs (OBJTYPE 1) were liked (collections objtype 3), by likes: type 2
     * (主播榜) counts today's likes, type 1 (人气榜) all. Rows {userid, userUcode, userIcon, userNickname, userSchool,
     * collection_num}; data.starlist (paged) and Total.
     */
    static Object starlist(Request q) {
        String today = "2".equals(q.get("type")) ? SocialRoutes.now().substring(0, 10) : "";
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : Store.table("members")) {
            int likes = 0;
            for (Map<String, Object> d : works(1, null, m.get("userid"))) {
                for (Map<String, Object> c : SocialRoutes.select("collections", "objtype", 3, "objid", d.get("ID"))) {
                    if (Store.str(c.get("createtime")).startsWith(today)) likes++;
                }
            }
            if (likes == 0) continue;
            Map<String, Object> row = SocialRoutes.withUser(Store.row("userid", m.get("userid")), m.get("userid"));
            row.put("collection_num", likes);
            all.add(row);
        }
        all.sort(Comparator.comparingInt(r -> -(int) r.get("collection_num")));
        return Reply.list200("starlist", all, q);
    }

    /** common/stardubList: the dubs (OBJTYPE 1) of the member ucode, most liked first; data.stardubList (paged), Total. */
    static Object stardubList(Request q) {
        Object star = requester(q);
        List<Map<String, Object>> all = new ArrayList<>();
        if (star != null) for (Map<String, Object> d : works(1, null, star)) all.add(StoryRoutes.work(d, star, false));
        all.sort(Comparator.comparingInt(r -> -(int) r.get("COLLECTION_NUM")));
        return Reply.list200("stardubList", all, q);
    }
}
