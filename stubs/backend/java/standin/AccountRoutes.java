package standin;

import java.util.List;
import java.util.Map;

/** members2/*, member/*: accounts and profiles, kept in table "members". */
final class AccountRoutes {
    private AccountRoutes() { }

    /** A member as the app reads it, with the follow counts computed from table "attentions". */
    static Map<String, Object> profile(Map<String, Object> m) {
        Map<String, Object> p = Store.row();
        p.putAll(m);
        p.remove("password");
        p.put("attentions", Store.where("attentions", "userid", m.get("userid")).size());
        p.put("fans", Store.where("attentions", "attuserid", m.get("userid")).size());
        return p;
    }

    /** members2/findMemberInfo: by userid; "503" no such user, "200" account disabled. */
    static Object findMemberInfo2(Request q) {
        Map<String, Object> m = Store.find("members", "userid", q.get("userid"));
        if (m == null) return Reply.err("503");
        if ("1".equals(Store.str(m.get("status")))) return Reply.err("200");
        return Reply.rows1(List.of(profile(m)));
    }

    /**
     * member/findMemberInfo: the profile by ucode (or userid) as data itself, with the password (the edit screen
     * only tells "set" from "change" by it) and the chat password as easemob_password; "503" no such user, data
     * "200" (code "0") account disabled.
     */
    static Object findMemberInfo(Request q) {
        Map<String, Object> m = SocialRoutes.member(q);
        if (m == null) return Reply.err("503");
        if ("1".equals(Store.str(m.get("status")))) return Store.row("code", "0", "data", "200");
        Map<String, Object> p = profile(m);
        p.put("password", m.get("password"));
        p.put("easemob_password", m.get("easemob_pwd"));
        return Reply.ok200(p);
    }
}
