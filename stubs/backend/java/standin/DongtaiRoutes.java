package standin;

import java.util.Map;

/** dongtai/*: community posts, kept in table "dongtai". */
final class DongtaiRoutes {
    private DongtaiRoutes() { }

    /** dongtai/saveDongtai: a post (text, voice "hash,key", pictures, video) by the member with ucode. */
    static Object saveDongtai(Request q) {
        Map<String, Object> m = Store.find("members", "ucode", q.get("ucode"));
        if (m == null) return Reply.err("503");
        Map<String, Object> post = Store.row("id", Store.nextId(), "userid", m.get("userid"), "ucode", m.get("ucode"),
                "content", q.get("content"), "voice", q.get("voice"), "fromapp", q.get("fromapp"),
                "createtime", System.currentTimeMillis());
        for (String f : new String[] {"img", "video", "topic_id", "type"}) {
            if (q.get(f) != null) post.put(f, q.get(f));
        }
        Store.insert("dongtai", post);
        return Reply.ok200(Store.row("id", post.get("id")));
    }
}
