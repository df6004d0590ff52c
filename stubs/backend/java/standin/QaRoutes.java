package standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/** The older Q&A screens' own endpoints (questions2/*, common2/* invitations and adverts, members/*). */
final class QaRoutes {
    private QaRoutes() { }

    /**
     * A member's state as the older lists answer it in "status": "1" usable, "0" stopped (members.status is "1" for
     * a disabled account).
     */
    static String usable(Map<String, Object> m) {
        return SocialRoutes.flag(!"1".equals(Store.str(m.get("status"))));
    }

    /** Keeps the multipart "image" as an upload named prefix_<id>.<ext>; its media URL, or "" without one. */
    static String keep(Request q, String prefix) throws Exception {
        Request.Part image = q.files.get("image");
        if (image == null) return "";
        String name = image.fileName(), key = prefix + "_" + Store.nextId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        Store.insert("uploads", Store.row("key", key, "hash", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(image.bytes())),
                "size", image.bytes().length, "token", "", "bytes", image.bytes()));
        return SocialRoutes.mediaUrl(key);
    }

    /** common2/findPubadvertList: the adverts. */
    static Object findPubadvertList(Request q) {
        return Reply.rows1(Store.table("pubadverts"));
    }

    /**
     * questions2/addQuestion (multipart): userid asks title with an optional image and a reward in gold; "203" when
     * the reward is above his gold, "503" no such member.
     */
    static Object addQuestion(Request q) throws Exception {
        Map<String, Object> me = SocialRoutes.member(q.get("userid"));
        if (me == null) return Reply.err("503");
        if (q.num("reward", 0) > QuestionRoutes.gold(me)) return Reply.err("203");
        String icon = keep(q, "question");
        Store.insert("questions", Store.row("id", Store.nextId(), "userid", me.get("userid"), "title", Store.str(q.get("title")),
                "qicon", icon, "qsicon", icon, "reward", q.num("reward", 0), "subjectpcode", Store.str(q.get("subjectpcode")),
                "subjectccode", Store.str(q.get("subjectccode")), "subjectnames", Store.str(q.get("subjectnames")),
                "gradenames", me.get("gradenames"), "deadline", "", "fromapp", Store.str(q.get("fromapp")), "isshow", "1",
                "isdel", "0", "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /**
     * questions2/addQuestionReward: the asker userid adds reward to his question questionid; "203" when the new
     * reward is above his gold, "503" no such question of his.
     */
    static Object addQuestionReward(Request q) {
        Map<String, Object> me = SocialRoutes.member(q.get("userid")), qn = Store.find("questions", "id", q.get("questionid"));
        if (me == null || qn == null || !Store.str(qn.get("userid")).equals(Store.str(me.get("userid")))) return Reply.err("503");
        long reward = q.num("reward", 0) + Long.parseLong(Store.str(qn.get("reward")).isEmpty() ? "0" : Store.str(qn.get("reward")));
        if (reward > QuestionRoutes.gold(me)) return Reply.err("203");
        qn.put("reward", reward);
        return SocialRoutes.ok1();
    }

    /** questions2/answerQuestion (multipart): cuserid answers questionid with content and/or an image; "503". */
    static Object answerQuestion(Request q) throws Exception {
        Map<String, Object> me = SocialRoutes.member(q.get("cuserid"));
        if (me == null || Store.find("questions", "id", q.get("questionid")) == null) return Reply.err("503");
        String icon = keep(q, "answer");
        Store.insert("answers", Store.row("id", Store.nextId(), "questionid", q.get("questionid"), "userid", me.get("userid"),
                "content", Store.str(q.get("content")), "voice", "", "aicon", icon, "asicon", icon,
                "fromapp", Store.str(q.get("fromapp")), "isread", "0", "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /** questions2/addSendflowersrecord: userid gives the answer answerid flowersnum flowers, once; "209" given already. */
    static Object addSendflowersrecord(Request q) {
        if (SocialRoutes.member(q.get("userid")) == null || Store.find("answers", "id", q.get("answerid")) == null) return Reply.err("503");
        if (!SocialRoutes.select("flowers", "userid", q.get("userid"), "answerid", q.get("answerid")).isEmpty()) return Reply.err("209");
        Store.insert("flowers", Store.row("id", Store.nextId(), "userid", q.get("userid"), "answerid", q.get("answerid"),
                "flowersnum", (long) q.num("flowersnum", 0), "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /** questions2/findQuestionDetail: the question qid as the lists answer it for userid; "503" none. */
    static Object findQuestionDetail(Request q) {
        Map<String, Object> qn = Store.find("questions", "id", q.get("qid"));
        return qn == null ? Reply.err("503") : Reply.rows1(List.of(QuestionRoutes.question(qn, q.get("userid"))));
    }

    /**
     * questions2/findAnswerQuestionList: userid's answers, newest first, each with its question (as the lists answer
     * it, icon/sicon its pictures, quserid, micon the asker's icon): answersid, content, answersicon, asicon,
     * answerscreatetime, answerbuys and flowersnum of the answer.
     */
    static Object findAnswerQuestionList(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : Store.where("answers", "userid", q.get("userid"))) {
            Map<String, Object> qn = Store.find("questions", "id", a.get("questionid"));
            if (qn == null) continue;
            Map<String, Object> row = QuestionRoutes.question(qn, q.get("userid"));
            row.put("icon", qn.get("qicon"));
            row.put("sicon", qn.get("qsicon"));
            row.put("quserid", qn.get("userid"));
            row.put("micon", row.get("uicon"));
            row.put("answersid", a.get("id"));
            row.put("content", a.get("content"));
            row.put("answersicon", a.get("aicon"));
            row.put("asicon", a.get("asicon"));
            row.put("answerscreatetime", a.get("createtime"));
            row.put("answerbuys", Store.where("answerbuys", "aid", a.get("id")).size());
            long flowers = 0;
            for (Map<String, Object> f : Store.where("flowers", "answerid", a.get("id"))) flowers += Long.parseLong(Store.str(f.get("flowersnum")));
            row.put("flowersnum", flowers);
            all.add(0, row);
        }
        return Reply.page1(all, q);
    }

    /**
     * questions2/findCollectionQuestionList: the questions userid collected (objtype 1), newest first, deleted or
     * hidden ones too. The older list reads isshow and isdel as "1" for a question still shown and there.
     */
    static Object findCollectionQuestionList(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> c : SocialRoutes.select("collections", "userid", q.get("userid"), "objtype", 1)) {
            Map<String, Object> qn = Store.find("questions", "id", c.get("objid"));
            if (qn == null) continue;
            Map<String, Object> row = QuestionRoutes.question(qn, q.get("userid"));
            row.put("isdel", SocialRoutes.flag(!"1".equals(Store.str(qn.get("isdel")))));
            all.add(0, row);
        }
        return Reply.page1(all, q);
    }

    /**
     * common2/findInviterecordList: the members userid may invite to objtype/objid (0 question, 1 group), all but
     * himself: id, icon, nickname, sex, gradenames, status (usable), isinvited ("1" invited by him already).
     */
    static Object findInviterecordList(Request q) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : Store.table("members")) {
            if (Store.str(m.get("userid")).equals(Store.str(q.get("userid")))) continue;
            all.add(Store.row("id", m.get("userid"), "icon", m.get("icon"), "nickname", m.get("nickname"), "sex", m.get("sex"),
                    "gradenames", m.get("gradenames"), "status", usable(m), "isinvited", SocialRoutes.flag(!SocialRoutes.select(
                            "inviterecords", "userid", q.get("userid"), "inviteduserid", m.get("userid"), "objid", q.get("objid"),
                            "objtype", q.get("objtype")).isEmpty())));
        }
        return Reply.page1(all, q);
    }

    /**
     * common2/addInviterecord: userid invites the members userids (comma list) to objtype/objid; each gets a message
     * (opttype 8 a question, 7 a group). A question takes three invitations of his at most: "205".
     */
    static Object addInviterecord(Request q) {
        Map<String, Object> me = SocialRoutes.member(q.get("userid"));
        boolean group = "1".equals(q.get("objtype"));
        Map<String, Object> obj = Store.find(group ? "groups" : "questions", "id", q.get("objid"));
        if (me == null || obj == null) return Reply.err("503");
        String[] ids = Store.str(q.get("userids")).split(",");
        if (!group && SocialRoutes.select("inviterecords", "userid", me.get("userid"), "objid", q.get("objid"), "objtype", 0).size() + ids.length > 3) {
            return Reply.err("205");
        }
        for (String id : ids) {
            Store.insert("inviterecords", Store.row("id", Store.nextId(), "userid", me.get("userid"), "inviteduserid", id,
                    "objid", q.get("objid"), "objtype", q.get("objtype"), "fromapp", Store.str(q.get("fromapp")), "status", "0",
                    "createtime", SocialRoutes.now()));
            Store.insert("messages", Store.row("id", Store.nextId(), "userid", id, "fromapp", Store.str(q.get("fromapp")),
                    "createid", me.get("userid"), "status", "0", "content", me.get("nickname") + (group
                            ? "邀请你加入讨论组“" + obj.get("name") + "”" : "邀请你回答问题“" + obj.get("title") + "”"),
                    "optobjid", q.get("objid"), "opttype", group ? 7 : 8, "createtime", SocialRoutes.now()));
        }
        return SocialRoutes.ok1();
    }

    /** members/findDaDaMemberInfo: the member by username (mobile) or userkey: Rows[0] {userid, ucode}; "503". */
    static Object findDaDaMemberInfo(Request q) {
        Map<String, Object> m = q.get("username") != null ? Store.find("members", "mobile", q.get("username"))
                : Store.str(q.get("userkey")).isEmpty() ? null : Store.find("members", "userkey", q.get("userkey"));
        return m == null ? Reply.err("503") : Reply.rows1(List.of(Store.row("userid", m.get("userid"), "ucode", m.get("ucode"))));
    }

    /**
     * golds/addAnswerGold: the training side's credit of gold for the bought answer aid to its answerer ucode, kept
     * once per answer in table answergolds (buyAnswer moved the gold itself); "503" no such member, "209" kept already.
     */
    static Object addAnswerGold(Request q) {
        Map<String, Object> m = SocialRoutes.memberByUcode(q.get("ucode"));
        if (m == null || Store.str(q.get("aid")).isEmpty()) return Reply.err("503");
        if (!SocialRoutes.select("answergolds", "ucode", m.get("ucode"), "aid", q.get("aid")).isEmpty()) return Reply.err("209");
        Store.insert("answergolds", Store.row("id", Store.nextId(), "ucode", m.get("ucode"), "aid", q.get("aid"),
                "gold", (long) q.num("gold", 0), "fromapp", Store.str(q.get("fromapp")), "createtime", SocialRoutes.now()));
        return Reply.ok200("true");
    }
}
