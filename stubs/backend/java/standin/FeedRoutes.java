package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The community's other dongtai/* endpoints: topics, one post, its likers, deleting it. */
final class FeedRoutes {
    private FeedRoutes() { }

    /**
     * dongtai/topicList: the topics whose title contains title (all without one), hot first (most posts, then
     * newest), paged; data.topicList and Total.
     */
    static Object topicList(Request q) {
        String title = Store.str(q.get("title"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> t : Store.table("topics")) {
            if (Store.str(t.get("title")).contains(title)) all.add(t);
        }
        all.sort(Comparator.comparing((Map<String, Object> t) -> Store.str(t.get("createtime")), Comparator.reverseOrder()));
        all.sort(Comparator.comparingInt(t -> -SocialRoutes.select("dongtai", "TOPICID", t.get("id")).size()));
        return Reply.list200("topicList", all, q);
    }

    /** dongtai/dongtaiDetail: the post dtid for the member ucode as data.dongtaipd; "503" no such post. */
    static Object dongtaiDetail(Request q) {
        Map<String, Object> post = Store.find("dongtai", "ID", q.get("dtid"));
        if (post == null) return Reply.err("503");
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        return Reply.named200("dongtaipd", DongtaiRoutes.post(post, me == null ? null : me.get("userid")));
    }

    /** dongtai/zanDongtaiList: the zans of objtype/objid, newest first, with the liker's nickname, icon and ucode. */
    static Object zanDongtaiList(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> z : SocialRoutes.select("zans", "objtype", q.get("objtype"), "objid", q.get("objid"))) {
            Map<String, Object> row = Store.row();
            row.putAll(z);
            Map<String, Object> m = SocialRoutes.member(z.get("CREATEID"));
            row.put("nickname", m == null ? "" : m.get("nickname"));
            row.put("icon", m == null ? "" : m.get("icon"));
            row.put("ucode", m == null ? "" : m.get("ucode"));
            all.add(0, row);
        }
        return Reply.list200("zanList", all, q);
    }

    /** dongtai/delDongtai: the member ucode deletes his post dtid; "503" no such member or post, "201" not his. */
    static Object delDongtai(Request q) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode")), post = Store.find("dongtai", "ID", q.get("dtid"));
        if (me == null || post == null) return Reply.err("503");
        if (!Store.str(post.get("USERID")).equals(Store.str(me.get("userid")))) return Reply.err("201");
        Store.delete("dongtai", "ID", post.get("ID"));
        return Reply.ok200("true");
    }
}
