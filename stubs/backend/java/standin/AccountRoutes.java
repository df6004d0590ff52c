package standin;

import com.hyphenate.chat.EMClient;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/** members2/*, member/*: accounts and profiles, kept in table "members". */
final class AccountRoutes {
    /** How long an SMS code stays valid (the screens count 300 s down before they offer a new one). */
    static final Duration CODE_LIFE = Duration.ofSeconds(300);
    private static final SecureRandom RANDOM = new SecureRandom();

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

    /**
     * members2/getMobileValidatecode: makes a 6-digit code for mobile and opttype (1 register, 2 forgot password,
     * 3 set password, 4 change phone, 5 quick login) and keeps it in table validatecodes with its time.
     * "110" no mobile, "112" no opttype, "550" unknown opttype, "551" not a mobile number the SMS can go to,
     * "201" mobile registered already (1, 4), "200" no such or disabled account (2, 3; 5 only when disabled).
     */
    static Object getMobileValidatecode(Request q) {
        String mobile = Store.str(q.get("mobile")), opttype = Store.str(q.get("opttype"));
        if (mobile.isEmpty()) return Reply.err("110");
        if (opttype.isEmpty()) return Reply.err("112");
        if (!opttype.matches("[1-5]")) return Reply.err("550");
        if (!mobile.matches("1\\d{10}")) return Reply.err("551");
        Map<String, Object> m = Store.find("members", "mobile", mobile);
        boolean usable = m != null && !"1".equals(Store.str(m.get("status")));
        if (m != null && (opttype.equals("1") || opttype.equals("4"))) return Reply.err("201");
        if (!usable && (opttype.equals("2") || opttype.equals("3") || m != null && opttype.equals("5"))) return Reply.err("200");
        Store.insert("validatecodes", Store.row("mobile", mobile, "opttype", opttype,
                "validatecode", String.format("%06d", RANDOM.nextInt(1_000_000)), "createtime", SocialRoutes.now()));
        return SocialRoutes.ok1();
    }

    /**
     * Checks code against the newest code made for mobile under one of opttypes: null when right, "521" wrong
     * (or none made), "520" right but older than CODE_LIFE. memberLogin / setMemberPassword use it too (603/604).
     */
    static String codeError(String mobile, String code, String... opttypes) {
        Map<String, Object> last = null;
        for (Map<String, Object> c : Store.where("validatecodes", "mobile", mobile)) {
            if (List.of(opttypes).contains(Store.str(c.get("opttype")))) last = c;
        }
        if (last == null || !Store.str(last.get("validatecode")).equals(Store.str(code))) return "521";
        LocalDateTime made = LocalDateTime.parse(Store.str(last.get("createtime")), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return made.plus(CODE_LIFE).isBefore(LocalDateTime.now()) ? "520" : null;
    }

    /** Opens the member's account on the chat stand-in under his easemob_username and easemob_pwd. */
    static void openChat(Map<String, Object> m) {
        EMClient.getInstance().createAccount(Store.str(m.get("easemob_username")), Store.str(m.get("easemob_pwd")));
    }

    /** The login answer's row: ids as strings (some screens cast them to String), name = nickname. */
    static Map<String, Object> loginRow(Map<String, Object> m) {
        String id = Store.str(m.get("userid"));
        return Store.row("id", id, "userid", id, "name", m.get("nickname"), "ucode", m.get("ucode"));
    }

    /**
     * members2/memberRegister. By phone (mobile, validatecode of opttype 1 or 5, password if any): "201" mobile
     * registered, "520" code expired, "521" wrong code. Third party (userkey, iconurl, nickname, loginfrom,
     * gradepcode, gradeccode, gradenames): "Error_14" no userkey or one registered already. Answers Rows[0]
     * {id, userid, name, ucode}.
     */
    static Object memberRegister(Request q) {
        String mobile = Store.str(q.get("mobile")), userkey = Store.str(q.get("userkey"));
        if (q.get("mobile") != null) {
            if (Store.find("members", "mobile", mobile) != null) return Reply.err("201");
            String bad = codeError(mobile, q.get("validatecode"), "1", "5");
            if (bad != null) return Reply.err(bad);
        } else if (userkey.isEmpty() || Store.find("members", "userkey", userkey) != null) {
            return Reply.err("Error_14");
        }
        long id = Store.nextId();
        String nickname = Store.str(q.get("nickname"));
        if (nickname.isEmpty()) nickname = mobile.isEmpty() ? "用户" + id : "用户" + mobile.substring(mobile.length() - 4);
        Map<String, Object> m = Store.insert("members", Store.row("userid", id, "ucode", "U" + id, "mobile", mobile,
                "password", Store.str(q.get("password")), "nickname", nickname, "icon", Store.str(q.get("iconurl")), "sex", "0",
                "school", "", "gradepcode", Store.str(q.get("gradepcode")), "gradeccode", Store.str(q.get("gradeccode")),
                "gradenames", Store.str(q.get("gradenames")), "cityname", "", "citycode", "", "areas", "", "areascode", "",
                "goldnum", 0L, "cashdiscount", 0.1, "status", "0", "easemob_username", "u" + id, "easemob_pwd", "p" + id,
                "userkey", userkey, "loginfrom", Store.str(q.get("loginfrom")), "createtime", SocialRoutes.now()));
        openChat(m);
        return Reply.rows1(List.of(loginRow(m)));
    }

    /** members2/memberThirdLogin: log in (status 1) or out (2) the member userid; "503" none, "200" disabled. */
    static Object memberThirdLogin(Request q) {
        Map<String, Object> m = SocialRoutes.member(q.get("userid"));
        if (m == null) return Reply.err("503");
        if ("1".equals(Store.str(m.get("status")))) return Reply.err("200");
        return Reply.rows1(List.of(loginRow(m)));
    }

    /** members2/checkThirdLoginMember: Rows[0] {isexit "1"/"0", id (userid as a string, "" when none)}; "200" disabled. */
    static Object checkThirdLoginMember(Request q) {
        Map<String, Object> m = Store.str(q.get("userkey")).isEmpty() ? null
                : SocialRoutes.select("members", "userkey", q.get("userkey"), "loginfrom", q.get("loginfrom")).stream().findFirst().orElse(null);
        if (m != null && "1".equals(Store.str(m.get("status")))) return Reply.err("200");
        return Reply.rows1(List.of(Store.row("isexit", SocialRoutes.flag(m != null), "id", m == null ? "" : Store.str(m.get("userid")))));
    }

    /**
     * members2/updateMemberInfo of userid: the profile fields sent; mobile with validatecode (opttype 4; "506" mobile
     * taken, "520"/"521"); password change with password (old), newpwd, confirm ("504" old password wrong).
     */
    static Object updateMemberInfo(Request q) {
        Map<String, Object> m = SocialRoutes.member(q.get("userid"));
        if (m == null) return Reply.err("503");
        Map<String, Object> changes = Store.row();
        if (q.get("mobile") != null) {
            Map<String, Object> other = Store.find("members", "mobile", q.get("mobile"));
            if (other != null && other != m) return Reply.err("506");
            String bad = codeError(q.get("mobile"), q.get("validatecode"), "4");
            if (bad != null) return Reply.err(bad);
            changes.put("mobile", q.get("mobile"));
        }
        if (q.get("newpwd") != null) {
            if (!Store.str(m.get("password")).equals(Store.str(q.get("password")))) return Reply.err("504");
            changes.put("password", q.get("newpwd"));
        }
        for (String f : new String[] {"nickname", "sex", "cityname", "citycode", "areas", "areascode", "school",
                "gradepcode", "gradeccode", "gradenames"}) {
            if (q.get(f) != null) changes.put(f, q.get(f));
        }
        m.putAll(changes);
        return Reply.rows1(List.of(profile(m)));
    }

    /**
     * members2/updateMemberIcon: the multipart "image" of userid is kept as an upload and becomes his icon URL;
     * "503" no such member or no image.
     */
    static Object updateMemberIcon(Request q) throws Exception {
        Map<String, Object> m = SocialRoutes.member(q.get("userid"));
        Request.Part image = q.files.get("image");
        if (m == null || image == null) return Reply.err("503");
        String name = image.fileName(), key = "icon_" + m.get("userid") + "_" + System.currentTimeMillis()
                + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        Store.insert("uploads", Store.row("key", key, "hash", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(image.bytes())),
                "size", image.bytes().length, "token", "", "bytes", image.bytes()));
        m.put("icon", SocialRoutes.mediaUrl(key));
        return Reply.rows1(List.of(Store.row("icon", m.get("icon"))));
    }

    /** A member as the lists show him: id (= userid), ucode, icon, nickname, sex, gradenames, status. */
    private static Map<String, Object> listed(Map<String, Object> m) {
        return Store.row("id", m.get("userid"), "ucode", m.get("ucode"), "icon", m.get("icon"), "nickname", m.get("nickname"),
                "sex", m.get("sex"), "gradenames", m.get("gradenames"), "status", m.get("status"));
    }

    /**
     * members2/findAttentionMemberList: opttype 1 the members userid follows, 2 his fans, newest first; cfollow "1"
     * when cuserid (else userid) and the row's member follow each other (the lists show it as 互相关注).
     */
    static Object findAttentionMemberList(Request q) {
        boolean fans = "2".equals(q.get("opttype"));
        String viewer = Store.str(q.get("cuserid")).isEmpty() ? q.get("userid") : q.get("cuserid");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : Store.where("attentions", fans ? "attuserid" : "userid", q.get("userid"))) {
            Map<String, Object> m = SocialRoutes.member(a.get(fans ? "userid" : "attuserid"));
            if (m == null) continue;
            Map<String, Object> row = listed(m);
            row.put("status", QaRoutes.usable(m)); // the older list (UserAttentionActivity) reads "0" as a stopped account
            row.put("cfollow", SocialRoutes.flag(SocialRoutes.follows(viewer, m.get("userid")) && SocialRoutes.follows(m.get("userid"), viewer)));
            all.add(0, row);
        }
        return Reply.page1(all, q);
    }

    /** How many answers of the member were adopted (bought): answerbuys of his answers. */
    static int adoptions(Object userid) {
        int n = 0;
        for (Map<String, Object> b : Store.table("answerbuys")) {
            Map<String, Object> a = Store.find("answers", "id", b.get("aid"));
            if (a != null && Store.str(a.get("userid")).equals(Store.str(userid))) n++;
        }
        return n;
    }

    /**
     * members2/findMemberRankList: type 1 members by goldnum, type 2 members with adopted answers by their number
     * (buyanswers); the first three rows are the podium. Rows: listed fields + goldnum, buyanswers.
     */
    static Object findMemberRankList(Request q) {
        boolean gold = !"2".equals(q.get("type"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : Store.table("members")) {
            Map<String, Object> row = listed(m);
            row.put("goldnum", m.get("goldnum"));
            row.put("buyanswers", adoptions(m.get("userid")));
            if (gold || (int) row.get("buyanswers") > 0) all.add(row);
        }
        all.sort(Comparator.comparingDouble(r -> -Double.parseDouble(Store.str(r.get(gold ? "goldnum" : "buyanswers")))));
        return Reply.page1(all, q);
    }

    /** members2/findMemberMessageList: the messages to userid, newest first. */
    static Object findMemberMessageList(Request q) {
        List<Map<String, Object>> all = Store.where("messages", "userid", q.get("userid"));
        all.sort(Comparator.comparing(r -> Store.str(r.get("createtime")), Comparator.reverseOrder()));
        return Reply.page1(all, q);
    }

    /** members2/updateMemberMessage: the message sid is deleted (opttype 1) or marked read (2); "503" no such message. */
    static Object updateMemberMessage(Request q) {
        boolean found = "1".equals(q.get("opttype")) ? Store.delete("messages", "id", q.get("sid"))
                : Store.update("messages", "id", q.get("sid"), Store.row("status", "1")) != null;
        return found ? SocialRoutes.ok1() : Reply.err("503");
    }
}
