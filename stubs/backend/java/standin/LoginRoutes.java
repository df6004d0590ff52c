package standin;

import java.util.List;
import java.util.Map;

/** The log-in and password endpoints of the account screens, on the members of AccountRoutes. */
final class LoginRoutes {
    private LoginRoutes() { }

    /**
     * members2/memberLogin: name (the mobile) with password, or with validatecode (a quick-login code, opttype 5).
     * Answers Rows[0] as register; "503" no such member, "200" disabled, "504" wrong password, "520"/"521" code.
     */
    static Object memberLogin(Request q) {
        String mobile = Store.str(q.get("name"));
        Map<String, Object> m = mobile.isEmpty() ? null : Store.find("members", "mobile", mobile);
        if (m == null) return Reply.err("503");
        if ("1".equals(Store.str(m.get("status")))) return Reply.err("200");
        if (q.get("validatecode") != null) {
            String bad = AccountRoutes.codeError(mobile, q.get("validatecode"), "5");
            if (bad != null) return Reply.err(bad);
        } else if (!Store.str(m.get("password")).equals(Store.str(q.get("password")))) {
            return Reply.err("504");
        }
        return Reply.rows1(List.of(AccountRoutes.loginRow(m)));
    }

    /**
     * member/setMemberPassword: newpassword for the member of mobile (and of ucode, when sent) with a code of
     * opttype 2 (forgotten) or 3 (set). Code "200" done, "603" code expired, "604" wrong code, "503" no such member.
     */
    static Object setMemberPassword(Request q) {
        String mobile = Store.str(q.get("mobile"));
        Map<String, Object> m = mobile.isEmpty() ? null : Store.find("members", "mobile", mobile);
        if (m == null || q.get("ucode") != null && !Store.str(m.get("ucode")).equals(q.get("ucode"))) return Reply.err("503");
        String bad = AccountRoutes.codeError(mobile, q.get("validatecode"), "2", "3");
        if (bad != null) return Reply.err("520".equals(bad) ? "603" : "604");
        m.put("password", Store.str(q.get("newpassword")));
        return Reply.ok200("true");
    }
}
