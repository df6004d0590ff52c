package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** questions2/*, golds2/*: homework questions (table "questions"), answers, adoptions/purchases and gold. */
final class QuestionRoutes {
    private QuestionRoutes() { }

    /** A member's goldnum as a whole number. */
    static long gold(Map<String, Object> m) {
        String g = Store.str(m.get("goldnum"));
        return g.isEmpty() ? 0 : (long) Double.parseDouble(g);
    }

    /**
     * A question as the lists answer it for the requester userid ("0" or null for a guest): the row plus answers,
     * buyanswers (counts), isbuy (the requester bought/adopted one of its answers), and the asker's ugnames, uicon,
     * nickname, sex, ucode.
     */
    static Map<String, Object> question(Map<String, Object> qn, Object userid) {
        Map<String, Object> row = Store.row();
        row.putAll(qn);
        Map<String, Object> asker = SocialRoutes.member(qn.get("userid"));
        row.put("answers", Store.where("answers", "questionid", qn.get("id")).size());
        row.put("buyanswers", Store.where("answerbuys", "qid", qn.get("id")).size());
        row.put("isbuy", SocialRoutes.flag(!Store.str(userid).isEmpty()
                && !SocialRoutes.select("answerbuys", "userid", userid, "qid", qn.get("id")).isEmpty()));
        row.put("ugnames", asker == null ? "" : asker.get("gradenames"));
        row.put("uicon", asker == null ? "" : asker.get("icon"));
        row.put("nickname", asker == null ? "" : asker.get("nickname"));
        row.put("sex", asker == null ? "" : asker.get("sex"));
        row.put("ucode", asker == null ? "" : asker.get("ucode"));
        return row;
    }

    /**
     * questions2/findQuestionList, newest first: opttype 4 with a member's userid his questions (userid "0": all);
     * gradepcode/gradeccode match the asker's grade, subjectpcode/subjectccode the question's, title a part of it.
     * Deleted or hidden questions are left out.
     */
    static Object findQuestionList(Request q) {
        boolean asker = "4".equals(q.get("opttype")) && SocialRoutes.member(q.get("userid")) != null;
        String title = Store.str(q.get("title"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> qn : SocialRoutes.select("questions", "userid", asker ? q.get("userid") : null,
                "subjectpcode", empty(q.get("subjectpcode")), "subjectccode", empty(q.get("subjectccode")))) {
            Map<String, Object> by = SocialRoutes.member(qn.get("userid"));
            if ("1".equals(Store.str(qn.get("isdel"))) || "0".equals(Store.str(qn.get("isshow")))
                    || !Store.str(qn.get("title")).contains(title) || !matches(by, "gradepcode", q) || !matches(by, "gradeccode", q)) continue;
            all.add(question(qn, q.get("userid")));
        }
        all.sort(Comparator.comparing(r -> Store.str(r.get("createtime")), Comparator.reverseOrder()));
        return Reply.page1(all, q);
    }

    private static String empty(String v) {
        return Store.str(v).isEmpty() ? null : v;
    }

    /** Whether member m has the request's value of field (true when the request gives none). */
    private static boolean matches(Map<String, Object> m, String field, Request q) {
        return empty(q.get(field)) == null || m != null && Store.str(m.get(field)).equals(q.get(field));
    }

    /**
     * questions2/findAnswerList: the answers to qid, newest first, for the requester userid: answerbuys, browses
     * (views, browses opttype 2), isbuy, isbrowse, flowersnum (all flowers), sendflowersnum (the requester's), and
     * the answerer's micon, nickname, sex, gradenames, ucode.
     */
    static Object findAnswerList(Request q) {
        Object me = Store.str(q.get("userid")).isEmpty() ? "0" : q.get("userid");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : Store.where("answers", "questionid", q.get("qid"))) {
            Map<String, Object> row = Store.row();
            row.putAll(a);
            Object id = a.get("id");
            Map<String, Object> by = SocialRoutes.member(a.get("userid"));
            row.put("micon", by == null ? "" : by.get("icon"));
            row.put("nickname", by == null ? "" : by.get("nickname"));
            row.put("sex", by == null ? "" : by.get("sex"));
            row.put("gradenames", by == null ? "" : by.get("gradenames"));
            row.put("ucode", by == null ? "" : by.get("ucode"));
            row.put("answerbuys", Store.where("answerbuys", "aid", id).size());
            row.put("browses", SocialRoutes.browses(2, id));
            row.put("isbuy", SocialRoutes.flag(!SocialRoutes.select("answerbuys", "userid", me, "aid", id).isEmpty()));
            row.put("isbrowse", SocialRoutes.flag(!SocialRoutes.select("browses", "userid", me, "opttype", 2, "objid", id).isEmpty()));
            int flowers = 0, mine = 0;
            for (Map<String, Object> f : Store.where("flowers", "answerid", id)) {
                int n = (int) Double.parseDouble(Store.str(f.get("flowersnum")));
                flowers += n;
                if (Store.str(f.get("userid")).equals(Store.str(me))) mine += n;
            }
            row.put("flowersnum", flowers);
            row.put("sendflowersnum", mine);
            all.add(0, row);
        }
        return Reply.page1(all, q);
    }

    /**
     * questions2/buyAnswer: userid buys (older app) or, as the asker, adopts (current app) the answer aid of qid for
     * gold, moved from his goldnum to the answerer's. "205" he has it already (or, as asker, adopted one of qid),
     * "109" his goldnum is empty, "203" below gold, "503" no such member or answer. Rows[0] {aid, gold, a_userkey,
     * a_username (the answerer's userkey and mobile)}.
     */
    static Object buyAnswer(Request q) {
        Map<String, Object> me = SocialRoutes.member(q.get("userid")), answer = Store.find("answers", "id", q.get("aid"));
        Map<String, Object> by = answer == null ? null : SocialRoutes.member(answer.get("userid"));
        Map<String, Object> qn = answer == null ? null : Store.find("questions", "id", answer.get("questionid"));
        if (me == null || by == null || qn == null) return Reply.err("503");
        boolean asker = Store.str(qn.get("userid")).equals(Store.str(me.get("userid")));
        if (!SocialRoutes.select("answerbuys", "userid", me.get("userid"), "aid", answer.get("id")).isEmpty()
                || asker && !SocialRoutes.select("answerbuys", "userid", me.get("userid"), "qid", qn.get("id")).isEmpty()) {
            return Reply.err("205");
        }
        long price = Math.max(q.num("gold", 0), 0), mine = gold(me);
        if (price > 0 && mine <= 0) return Reply.err("109");
        if (price > mine) return Reply.err("203");
        me.put("goldnum", mine - price);
        by.put("goldnum", gold(by) + price);
        Store.insert("answerbuys", Store.row("id", Store.nextId(), "userid", me.get("userid"), "aid", answer.get("id"),
                "qid", qn.get("id"), "gold", price, "fromapp", Store.str(q.get("fromapp")), "createtime", SocialRoutes.now()));
        return Reply.rows1(List.of(Store.row("aid", answer.get("id"), "gold", price, "a_userkey", Store.str(by.get("userkey")),
                "a_username", Store.str(by.get("mobile")))));
    }

    /** golds2/selectMyGold: Rows[0].gold = the member's goldnum as a whole-number string (callers parseInt it). */
    static Object selectMyGold(Request q) {
        Map<String, Object> m = SocialRoutes.member(q.get("userid"));
        return m == null ? Reply.err("503") : Reply.rows1(List.of(Store.row("gold", String.valueOf(gold(m)))));
    }
}
