package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** dongtai/*: community posts, kept in table "dongtai". */
final class DongtaiRoutes {
    private DongtaiRoutes() { }

    /**
     * dongtai/saveDongtai: a post (type "0") or mood diary ("1") by the member ucode: content, topicid, voice and
     * video "hash,key" (kept as URLs), icon/width/length JSON arrays as sent (SICON = the pictures' URLs joined by
     * ","); a video post's ICON is its thumbnail URL ending in "?w=300".
     */
    static Object saveDongtai(Request q) throws Exception {
        Map<String, Object> m = SocialRoutes.memberByUcode(q.get("ucode"));
        if (m == null) return Reply.err("503");
        String icon = Store.str(q.get("icon")), video = SocialRoutes.mediaUrl(q.get("video"));
        List<String> pictures = new ArrayList<>();
        if (icon.startsWith("[")) {
            for (Object p : Store.GSON.fromJson(icon, List.class)) pictures.add(SocialRoutes.mediaUrl(Store.str(p)));
        }
        if (icon.isEmpty() && !video.isEmpty()) icon = video + "?w=300";
        Map<String, Object> post = Store.insert("dongtai", Store.row("ID", Store.nextId(), "USERID", m.get("userid"),
                "CONTENT", Store.str(q.get("content")), "ICON", icon, "SICON", String.join(",", pictures),
                "WIDTH", Store.str(q.get("width")), "LENGTH", Store.str(q.get("length")), "VIDEO", video,
                "VOICE", SocialRoutes.mediaUrl(q.get("voice")), "TYPE", q.get("type") == null ? "0" : q.get("type"),
                "TOPICID", Store.str(q.get("topicid")), "ISHOT", "0", "ISTOP", "0", "FROMAPP", Store.str(q.get("fromapp")),
                "CREATETIME", SocialRoutes.now()));
        return Reply.ok200(Store.row("id", post.get("ID")));
    }

    /**
     * A post as the lists and the detail answer it, for the requester userid (may be null): the row plus
     * createUcode, userNickname, userIcon (withUser), topicTitle, ZAN_NUM, REVIEW_NUM, SHARE_NUM, iszan, isfollow,
     * reviewContent / reviewUserNickname (the latest comment).
     */
    static Map<String, Object> post(Map<String, Object> p, Object userid) {
        Map<String, Object> row = SocialRoutes.withUser(Store.row(), p.get("USERID"));
        row.putAll(p);
        Object id = p.get("ID");
        row.put("createUcode", row.get("userUcode"));
        Map<String, Object> topic = Store.find("topics", "id", p.get("TOPICID"));
        row.put("topicTitle", topic == null ? "" : topic.get("title"));
        row.put("ZAN_NUM", SocialRoutes.zans(1, id));
        row.put("REVIEW_NUM", SocialRoutes.comments(1, id));
        row.put("SHARE_NUM", SocialRoutes.shares(1, id));
        row.put("iszan", SocialRoutes.flag(SocialRoutes.zanned(userid, 1, id)));
        row.put("isfollow", SocialRoutes.flag(SocialRoutes.follows(userid, p.get("USERID"))));
        List<Map<String, Object>> reviews = SocialRoutes.select("reviews", "objtype", 1, "objid", id, "type", "0");
        Map<String, Object> last = reviews.isEmpty() ? null : reviews.get(reviews.size() - 1);
        Map<String, Object> by = last == null ? null : SocialRoutes.member(last.get("userid"));
        row.put("reviewContent", last == null ? "" : last.get("content"));
        row.put("reviewUserNickname", by == null ? "" : by.get("nickname"));
        return row;
    }

    /**
     * dongtai/dongtaiList for the member ucode: objtype none all posts, 1 of members he follows, 2 of close friends
     * (mutual follows) and his own, 3 his own (a home page); topicid filters; topictype 1 hot (by ZAN_NUM), else
     * newest first. Answers data.dongtaiList (paged) and Total.
     */
    static Object dongtaiList(Request q) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        Object userid = me == null ? null : me.get("userid");
        String objtype = Store.str(q.get("objtype")), topicid = Store.str(q.get("topicid"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> p : Store.table("dongtai")) {
            Object author = p.get("USERID");
            boolean mine = Store.str(author).equals(Store.str(userid)), followed = SocialRoutes.follows(userid, author);
            boolean shown = switch (objtype) {
                case "1" -> followed;
                case "2" -> mine || followed && SocialRoutes.follows(author, userid);
                case "3" -> mine;
                default -> true;
            };
            if (shown && (topicid.isEmpty() || topicid.equals(Store.str(p.get("TOPICID"))))) all.add(post(p, userid));
        }
        all.sort(Comparator.comparing(r -> Store.str(r.get("CREATETIME")), Comparator.reverseOrder()));
        if ("1".equals(q.get("topictype"))) all.sort(Comparator.comparingInt(r -> -(int) r.get("ZAN_NUM")));
        return Reply.list200("dongtaiList", all, q);
    }
}
