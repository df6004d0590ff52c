package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Homework help of the current app (questions2/addQuestionNew, answerQuestionNew) and the notification lists: the
 * comments and like notices on my posts (dongtai/shequIfoList) and works (story/worksIfoList), the answers to my
 * questions (answer/answerInfoList). A notification is the row the action stored (reviews with challuserid = the
 * owner, answers of the asker's question) and its isread is the owner's read mark.
 */
final class HomeworkRoutes {
    private HomeworkRoutes() { }

    /** The URLs of a JSON array of uploaded "hash,key" values, joined by ","; "" when none. */
    private static String urls(String icons) {
        List<String> out = new ArrayList<>();
        if (icons != null && icons.startsWith("[")) {
            for (Object v : Store.GSON.fromJson(icons, List.class)) out.add(SocialRoutes.mediaUrl(Store.str(v)));
        }
        return String.join(",", out);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing(r -> Store.str(r.get("createtime")), Comparator.reverseOrder()));
        return rows;
    }

    /**
     * questions2/addQuestionNew: userid asks title with reward, grade subjectpcode and subject subjectccode
     * (subjectnames), its pictures as icons/sicons JSON arrays; "503" no such member.
     */
    static Object addQuestionNew(Request q) {
        Map<String, Object> me = SocialRoutes.member(q.get("userid"));
        if (me == null) return Reply.err("503");
        Map<String, Object> grade = Store.find("subjects", "id", q.get("subjectpcode"));
        Store.insert("questions", Store.row("id", Store.nextId(), "userid", me.get("userid"), "title", Store.str(q.get("title")),
                "qicon", urls(q.get("icons")), "qsicon", urls(q.get("sicons")), "reward", Store.str(q.get("reward")),
                "subjectpcode", Store.str(q.get("subjectpcode")), "subjectccode", Store.str(q.get("subjectccode")),
                "subjectnames", Store.str(q.get("subjectnames")), "gradenames", grade == null ? "" : grade.get("name"),
                "deadline", "", "fromapp", Store.str(q.get("fromapp")), "isshow", "1", "isdel", "0", "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /**
     * questions2/answerQuestionNew: cuserid answers questionid by voice, or by content with pictures (icons/sicons);
     * "503" no such member or question, "206" it is his own question.
     */
    static Object answerQuestionNew(Request q) {
        Map<String, Object> me = SocialRoutes.member(q.get("cuserid")), qn = Store.find("questions", "id", q.get("questionid"));
        if (me == null || qn == null) return Reply.err("503");
        if (Store.str(qn.get("userid")).equals(Store.str(me.get("userid")))) return Reply.err("206");
        Store.insert("answers", Store.row("id", Store.nextId(), "questionid", qn.get("id"), "userid", me.get("userid"),
                "content", Store.str(q.get("content")), "voice", SocialRoutes.mediaUrl(q.get("voice")), "aicon", urls(q.get("icons")),
                "asicon", urls(q.get("sicons")), "fromapp", Store.str(q.get("fromapp")), "isread", "0", "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /** The comments and like notices others left on the objects of me (reviews of these objtypes), newest first. */
    private static List<Map<String, Object>> notices(Map<String, Object> me, List<String> objtypes) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : SocialRoutes.select("reviews", "challuserid", me.get("userid"))) {
            if (objtypes.contains(Store.str(r.get("objtype"))) && !Store.str(r.get("userid")).equals(Store.str(me.get("userid")))) rows.add(r);
        }
        return newestFirst(rows);
    }

    private static final List<String> POSTS = List.of("0", "1"), WORKS = List.of("2", "3", "5");

    /** A notice row: the review with the commenter's userIcon/userNickname. */
    private static Map<String, Object> notice(Map<String, Object> r) {
        Map<String, Object> row = Store.row();
        row.putAll(r);
        return SocialRoutes.withUser(row, r.get("userid"));
    }

    /** dongtai/shequIfoList: the notices on ucode's posts, each with its post (dtid, dtcontent, dticon, dtvideo, dtvoice, zannum, replays). */
    static Object shequIfoList(Request q) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        if (me == null) return Reply.err("503");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : notices(me, POSTS)) {
            Map<String, Object> row = notice(r), post = Store.find("dongtai", "ID", r.get("objid"));
            if (post == null) continue;
            String video = Store.str(post.get("VIDEO"));
            row.put("dtid", post.get("ID"));
            row.put("dtcontent", post.get("CONTENT"));
            row.put("dticon", video.isEmpty() ? post.get("SICON") : post.get("ICON"));
            row.put("dtvideo", video);
            row.put("dtvoice", post.get("VOICE"));
            row.put("zannum", SocialRoutes.zans(1, post.get("ID")));
            row.put("replays", SocialRoutes.comments(1, post.get("ID")));
            all.add(row);
        }
        return Reply.list200("infolst", all, q);
    }

    /**
     * story/worksIfoList: the notices on ucode's works, each with its work under the prefix of the notice's objtype
     * (2 act, 3 dub, 5 crazy): id (the storydub ID), content, voice, video, icon, title, createtime; zannum, replays.
     */
    static Object worksIfoList(Request q) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        if (me == null) return Reply.err("503");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : notices(me, WORKS)) {
            Map<String, Object> row = notice(r), dub = Store.find("storydub", "ID", r.get("objid"));
            if (dub == null) continue;
            String type = Store.str(r.get("objtype")), at = type.equals("2") ? "act" : type.equals("3") ? "dub" : "crazy";
            for (String f : List.of("id", "content", "voice", "video", "icon", "title", "createtime")) {
                row.put(at + f, dub.get(f.toUpperCase()));
            }
            row.put("zannum", SocialRoutes.zans(4, dub.get("ID")));
            row.put("replays", SocialRoutes.comments(type, dub.get("ID")));
            all.add(row);
        }
        return Reply.list200("infolst", all, q);
    }

    /** The answers others gave to the questions of me, newest first. */
    private static List<Map<String, Object>> answersToMe(Map<String, Object> me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> qn : Store.where("questions", "userid", me.get("userid"))) {
            for (Map<String, Object> a : Store.where("answers", "questionid", qn.get("id"))) {
                if (!Store.str(a.get("userid")).equals(Store.str(me.get("userid")))) rows.add(a);
            }
        }
        return newestFirst(rows);
    }

    /**
     * answer/answerInfoList: per answer to ucode's questions, the question (id, title, reward, deadline,
     * subjectnames, gradenames, questionicon, createtime, answers) with the answer (answersid, answer_userid,
     * content, voice, answersicon, answerscreatetime, isread) and the answerer's userIcon/userNickname.
     */
    static Object answerInfoList(Request q) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        if (me == null) return Reply.err("503");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : answersToMe(me)) {
            Map<String, Object> qn = Store.find("questions", "id", a.get("questionid"));
            Map<String, Object> row = Store.row("id", qn.get("id"), "title", qn.get("title"), "reward", qn.get("reward"),
                    "deadline", qn.get("deadline"), "subjectnames", qn.get("subjectnames"), "gradenames", qn.get("gradenames"),
                    "questionicon", qn.get("qsicon"), "questionuserid", me.get("userid"), "quserNickname", me.get("nickname"),
                    "createtime", qn.get("createtime"), "answers", Store.where("answers", "questionid", qn.get("id")).size(),
                    "answersid", a.get("id"), "answer_userid", a.get("userid"), "content", a.get("content"), "voice", a.get("voice"),
                    "answersicon", a.get("asicon"), "answerscreatetime", a.get("createtime"), "isread", a.get("isread"));
            all.add(SocialRoutes.withUser(row, a.get("userid")));
        }
        return Reply.list200("answerlst", all, q);
    }

    /** dongtai/editShequIsread, story/editWorkIsread, answer/editAnswerIsread: ucode has read all those notices. */
    static Object markRead(Request q, String list) {
        Map<String, Object> me = SocialRoutes.memberByUcode(q.get("ucode"));
        if (me == null) return Reply.err("503");
        List<Map<String, Object>> rows = list.equals("answers") ? answersToMe(me) : notices(me, list.equals("posts") ? POSTS : WORKS);
        synchronized (Store.class) {
            for (Map<String, Object> r : rows) r.put("isread", "1");
        }
        return Reply.ok200("true");
    }
}
