package standin;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The older discussion groups (groups2/*), cash-out (golds2/applyMakecash, golds/*) and recharge orders. */
final class GroupRoutes {
    /** A member cashes out at most once in this time. */
    static final Duration CASH_INTERVAL = Duration.ofDays(30);

    private GroupRoutes() { }

    /** The requester's standing in group g: "1" owner, "2" member, "0" neither. */
    static String standing(Map<String, Object> g, Object userid) {
        if (Store.str(g.get("userid")).equals(Store.str(userid))) return "1";
        return SocialRoutes.select("groupmembers", "groupsid", g.get("id"), "userid", userid).isEmpty() ? "0" : "2";
    }

    /**
     * A group as the lists answer it for userid: the row plus qnickname (owner), membernum, msgnum, the latest
     * message's content and its author's nickname, and the requester's status (= identitys).
     */
    static Map<String, Object> group(Map<String, Object> g, Object userid) {
        Map<String, Object> row = Store.row();
        row.putAll(g);
        List<Map<String, Object>> chats = Store.where("groupchats", "groupsid", g.get("id"));
        Map<String, Object> last = chats.isEmpty() ? null : chats.get(chats.size() - 1);
        Map<String, Object> owner = SocialRoutes.member(g.get("userid")), by = last == null ? null : SocialRoutes.member(last.get("userid"));
        row.put("qnickname", owner == null ? "" : owner.get("nickname"));
        row.put("nickname", by == null ? "" : by.get("nickname"));
        row.put("content", last == null ? "" : last.get("content"));
        row.put("membernum", Store.where("groupmembers", "groupsid", g.get("id")).size());
        row.put("msgnum", chats.size());
        row.put("status", standing(g, userid));
        row.put("identitys", row.get("status"));
        return row;
    }

    /**
     * groups2/findGroupsList, newest first: opttype 2 all groups (name: a part of the name), 1 the requester's
     * userid groups, 3 the groups of the member hisid.
     */
    static Object findGroupsList(Request q) {
        String opttype = Store.str(q.get("opttype")), name = Store.str(q.get("name"));
        Object of = "3".equals(opttype) ? q.get("hisid") : q.get("userid");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> g : Store.table("groups")) {
            if (!Store.str(g.get("name")).contains(name) || !"2".equals(opttype) && "0".equals(standing(g, of))) continue;
            all.add(group(g, q.get("userid")));
        }
        all.sort(Comparator.comparing(r -> Store.str(r.get("createtime")), Comparator.reverseOrder()));
        return Reply.page1(all, q);
    }

    /** groups2/findGroupsInfo: the group groupsid for userid; "503" none. */
    static Object findGroupsInfo(Request q) {
        Map<String, Object> g = Store.find("groups", "id", q.get("groupsid"));
        return g == null ? Reply.err("503") : Reply.rows1(List.of(group(g, q.get("userid"))));
    }

    /** groups2/addGroups (multipart): userid founds the group name with descript and its image; he is its first member. */
    static Object addGroups(Request q) throws Exception {
        Map<String, Object> me = SocialRoutes.member(q.get("userid"));
        if (me == null) return Reply.err("503");
        long id = Store.nextId();
        Store.insert("groups", Store.row("id", id, "name", Store.str(q.get("name")), "icon", QaRoutes.keep(q, "group"),
                "descript", Store.str(q.get("descript")), "userid", me.get("userid"), "isshow", "1", "createtime", SocialRoutes.now()));
        Store.insert("groupmembers", Store.row("groupsid", id, "userid", me.get("userid"), "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /** groups2/updateGroupsIcon (multipart): the group groupsid's new image; "503" none. */
    static Object updateGroupsIcon(Request q) throws Exception {
        Map<String, Object> g = Store.find("groups", "id", q.get("groupsid"));
        if (g == null) return Reply.err("503");
        g.put("icon", QaRoutes.keep(q, "group"));
        return SocialRoutes.ok1();
    }

    /** groups2/updateGroupsInfo: name, descript and/or isshow ("0" public) of groupsid; "111" no groupsid, "503" none. */
    static Object updateGroupsInfo(Request q) {
        if (Store.str(q.get("groupsid")).isEmpty()) return Reply.err("111");
        Map<String, Object> g = Store.find("groups", "id", q.get("groupsid"));
        if (g == null) return Reply.err("503");
        for (String f : new String[] {"name", "descript", "isshow"}) {
            if (q.get(f) != null) g.put(f, q.get(f));
        }
        return SocialRoutes.ok1();
    }

    /** groups2/addGroupsMembers: userid joins groupsid; "561" a member already, "503" no such group or member. */
    static Object addGroupsMembers(Request q) {
        Map<String, Object> g = Store.find("groups", "id", q.get("groupsid"));
        if (g == null || SocialRoutes.member(q.get("userid")) == null) return Reply.err("503");
        if (!"0".equals(standing(g, q.get("userid")))) return Reply.err("561");
        Store.insert("groupmembers", Store.row("groupsid", g.get("id"), "userid", q.get("userid"), "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /** groups2/delGroupsMember: userid leaves (opttype 1) or is put out of (2) groupsid; the owner stays; "503". */
    static Object delGroupsMember(Request q) {
        Map<String, Object> g = Store.find("groups", "id", q.get("groupsid"));
        if (g == null || !"2".equals(standing(g, q.get("userid")))) return Reply.err("503");
        synchronized (Store.class) {
            Store.table("groupmembers").removeAll(SocialRoutes.select("groupmembers", "groupsid", g.get("id"), "userid", q.get("userid")));
        }
        return SocialRoutes.ok1();
    }

    /** groups2/findGroupsMembers: the members of groupsid {userid, icon, nickname}, in joining order. */
    static Object findGroupsMembers(Request q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> gm : Store.where("groupmembers", "groupsid", q.get("groupsid"))) {
            Map<String, Object> m = SocialRoutes.member(gm.get("userid"));
            if (m != null) rows.add(Store.row("userid", m.get("userid"), "icon", m.get("icon"), "nickname", m.get("nickname")));
        }
        return Reply.rows1(rows);
    }

    /**
     * groups2/findGroupschatroomList: the newest pageRows messages of groupsid, oldest first, each with its author's
     * icon and nickname; Total counts all.
     */
    static Object findGroupschatroomList(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> c : Store.where("groupchats", "groupsid", q.get("groupsid"))) {
            Map<String, Object> row = Store.row();
            row.putAll(c);
            Map<String, Object> by = SocialRoutes.member(c.get("userid"));
            row.put("icon", by == null ? "" : by.get("icon"));
            row.put("nickname", by == null ? "" : by.get("nickname"));
            all.add(row);
        }
        int n = q.num("pageRows", all.size());
        return Store.row("code", "1", "data", Store.row("Total", all.size(), "Rows", all.subList(Math.max(0, all.size() - n), all.size())));
    }

    /** groups2/addGroupschatroom: the member userid says content in groupsid; "503" not a member (or owner). */
    static Object addGroupschatroom(Request q) {
        Map<String, Object> g = Store.find("groups", "id", q.get("groupsid"));
        if (g == null || "0".equals(standing(g, q.get("userid")))) return Reply.err("503");
        Store.insert("groupchats", Store.row("id", Store.nextId(), "groupsid", g.get("id"), "userid", q.get("userid"),
                "content", Store.str(q.get("content")), "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /** members2/findPayBindData: userid's WeChat binding {pay_wx_key, pay_phone, sfzh, true_name, pay_wx_nickname}, if any. */
    static Object findPayBindData(Request q) {
        return Reply.rows1(Store.where("paybind", "userid", q.get("userid")));
    }

    /** Seconds until the member may cash out again (0: now), from his last makecash. */
    private static long wait(Object userid, String table, String field) {
        long left = 0;
        for (Map<String, Object> c : Store.where(table, field, userid)) {
            LocalDateTime next = LocalDateTime.parse(Store.str(c.get("createtime")), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).plus(CASH_INTERVAL);
            left = Math.max(left, Duration.between(LocalDateTime.now(), next).getSeconds());
        }
        return left;
    }

    /**
     * golds2/applyMakecash: userid cashes out gold 学分 (to mobile): at most goldnum x cashdiscount - 50 ("206"), once in
     * CASH_INTERVAL ("209,<seconds to wait>"); the gold leaves his goldnum and a makecash row is kept.
     */
    static Object applyMakecash(Request q) {
        Map<String, Object> me = SocialRoutes.member(q.get("userid"));
        if (me == null) return Reply.err("503");
        long gold = q.num("gold", 0), left = wait(me.get("userid"), "makecash", "userid");
        if (gold <= 0 || gold > QuestionRoutes.gold(me) * Double.parseDouble(Store.str(me.get("cashdiscount"))) - 50) return Reply.err("206");
        if (left > 0) return Reply.err("209," + left);
        me.put("goldnum", QuestionRoutes.gold(me) - gold);
        Store.insert("makecash", Store.row("id", Store.nextId(), "userid", me.get("userid"), "gold", gold,
                "mobile", Store.str(q.get("mobile")), "account", Store.str(q.get("account")), "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /** golds/checkMakecash: may the member ucode cash out: "200", or "703" with the reason in msg. */
    static Object checkMakecash(Request q) {
        Map<String, Object> m = SocialRoutes.memberByUcode(q.get("ucode"));
        if (m == null || "1".equals(Store.str(m.get("status")))) {
            return Store.row("code", "703", "msg", m == null ? "没有这个账号" : "账号已停用，不能兑现");
        }
        return Store.row("code", "200");
    }

    /**
     * golds/takeMoney: pays amount yuan to the WeChat account wxaccount of the member ucode, once in CASH_INTERVAL;
     * kept in table takemoney {ucode, amount, wxaccount, mobile, createtime}. "703" not his bound account or too soon.
     */
    static Object takeMoney(Request q) {
        Map<String, Object> m = SocialRoutes.memberByUcode(q.get("ucode"));
        Map<String, Object> bound = m == null ? null : Store.find("paybind", "userid", m.get("userid"));
        if (bound == null || !Store.str(bound.get("pay_wx_key")).equals(Store.str(q.get("wxaccount")))
                || wait(q.get("ucode"), "takemoney", "ucode") > 0) {
            return Store.row("code", "703", "msg", "提现失败");
        }
        Store.insert("takemoney", Store.row("ucode", q.get("ucode"), "amount", Store.str(q.get("amount")), "wxaccount", q.get("wxaccount"),
                "mobile", Store.str(q.get("mobile")), "createtime", SocialRoutes.now()));
        return Store.row("code", "200");
    }

    /** golds2/addOrderGold: the paid order code credits gold to userid; "209" an order of that code is credited already. */
    static Object addOrderGold(Request q) {
        Map<String, Object> me = SocialRoutes.member(q.get("userid"));
        if (me == null || Store.str(q.get("code")).isEmpty()) return Reply.err("503");
        if (!SocialRoutes.select("orders", "code", q.get("code"), "ordertype", "1").isEmpty()) return Reply.err("209");
        me.put("goldnum", QuestionRoutes.gold(me) + q.num("gold", 0));
        Store.insert("orders", Store.row("id", Store.nextId(), "userid", me.get("userid"), "ucode", me.get("ucode"), "code", q.get("code"),
                "price", Store.str(q.get("price")), "gold", (long) q.num("gold", 0), "ordertype", "1", "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /** order/addOrderGold: the other platform's record of the order code (orderType, score) of the member ucode. */
    static Object addOrderGold2(Request q) {
        Map<String, Object> m = SocialRoutes.memberByUcode(q.get("ucode"));
        if (m == null || Store.str(q.get("code")).isEmpty()) return Reply.err("503");
        Store.insert("orders", Store.row("id", Store.nextId(), "userid", m.get("userid"), "ucode", m.get("ucode"), "code", q.get("code"),
                "price", "", "gold", (long) q.num("score", 0), "ordertype", Store.str(q.get("orderType")), "createtime", SocialRoutes.now()));
        return Reply.ok200("true");
    }
}
