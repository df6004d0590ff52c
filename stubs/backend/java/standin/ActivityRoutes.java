package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** activities/*: contests (table "activities") and the works recorded for them and for scenarios and crazy stories. */
final class ActivityRoutes {
    private ActivityRoutes() { }

    /**
     * The crazystories row of the four element ids "area,event,role,role" (made on first narration, TITLE their
     * titles), or null when an id names no element.
     */
    static Map<String, Object> crazyStory(String elements, Object createid) {
        Map<String, Object> found = Store.find("crazystories", "ELEMENTS", elements);
        if (found != null) return found;
        List<String> titles = new ArrayList<>();
        for (String id : elements.split(",")) {
            Map<String, Object> e = Store.find("crazyelements", "ID", id.trim());
            if (e == null) return null;
            titles.add(Store.str(e.get("TITLE")));
        }
        return Store.insert("crazystories", Store.row("ID", Store.nextId(), "ELEMENTS", elements, "TITLE", String.join(",", titles),
                "CREATEID", createid, "CREATETIME", SocialRoutes.now(), "ISDEL", 0L));
    }

    /**
     * activities/saveActWorks: a work of the member ucode, voice "hash,key" (kept as its URL), content, title,
     * descript, icon, by objtype: 1 a dub of the scenario story_id, 2 an entry of the contest objid, 3 a crazy-story
     * narration of the four element ids objid. Answers data.dub_id; "503" no such member or object.
     */
    static Object saveActWorks(Request q) {
        Map<String, Object> m = SocialRoutes.memberByUcode(q.get("ucode"));
        String objtype = Store.str(q.get("objtype")), content = Store.str(q.get("content"));
        Object objid, storyId = "";
        String title = Store.str(q.get("title")), icon = Store.str(q.get("icon"));
        if (m == null) return Reply.err("503");
        if (objtype.equals("1")) {
            Map<String, Object> story = Store.find("stories", "ID", q.get("story_id"));
            if (story == null) return Reply.err("503");
            objid = storyId = story.get("ID");
            if (title.isEmpty()) title = Store.str(story.get("TITLE"));
            if (icon.isEmpty()) icon = Store.str(story.get("ICON"));
        } else if (objtype.equals("2")) {
            Map<String, Object> act = Store.find("activities", "ID", q.get("objid"));
            if (act == null) return Reply.err("503");
            objid = act.get("ID");
            title = Store.str(act.get("TITLE"));
            icon = Store.str(act.get("SICON"));
        } else if (objtype.equals("3")) {
            Map<String, Object> crazy = crazyStory(Store.str(q.get("objid")), m.get("userid"));
            if (crazy == null) return Reply.err("503");
            objid = crazy.get("ID");
            title = Store.str(crazy.get("TITLE"));
            icon = Store.str(Store.find("crazyelements", "ID", crazy.get("ELEMENTS").toString().split(",")[0]).get("ICON"));
        } else {
            return Reply.err("503");
        }
        String descript = q.get("descript") == null ? content : q.get("descript");
        Map<String, Object> dub = Store.insert("storydub", Store.row("ID", Store.nextId(), "OBJTYPE", Long.valueOf(objtype),
                "OBJID", objid, "STORY_ID", storyId, "TITLE", title, "CONTENT", content, "DESCRIPT", descript, "ICON", icon,
                "SICON", icon, "VIDEO", "", "VOICE", SocialRoutes.mediaUrl(q.get("voice")), "ROLE_ID", 0L, "ROLE_NAME", "",
                "USERID", m.get("userid"), "TYPE", 1L, "ISTOP", 0L, "ISSHOW", 1L, "FROMAPP", Store.str(q.get("fromapp")),
                "CREATETIME", SocialRoutes.now()));
        return Reply.named200("dub_id", dub.get("ID"));
    }
}
