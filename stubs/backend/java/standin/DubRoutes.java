package standin;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** story/* of the dub screens: a dub work's details, the lines of a scenario's roles. */
final class DubRoutes {
    private DubRoutes() { }

    /**
     * story/storyDubDetails: the work storydub_id for the requester ucode as data.storyDubpd (lower-case
     * StoryRoutes.work) and data.iscollection; "503" no such work.
     */
    static Object storyDubDetails(Request q) {
        Map<String, Object> dub = Store.find("storydub", "ID", q.get("storydub_id")), me = SocialRoutes.member(q);
        if (dub == null) return Reply.err("503");
        Map<String, Object> pd = StoryRoutes.work(dub, me == null ? null : me.get("userid"), true);
        return Reply.ok200(Store.row("iscollection", pd.get("iscollection"), "storyDubpd", pd));
    }

    /** story/roleContentlist: the lines of the roles of storyid by sort, as data.roleContentlist. */
    static Object roleContentlist(Request q) {
        List<Map<String, Object>> lines = SocialRoutes.select("rolecontents", "story_id", q.get("storyid"));
        lines.sort(Comparator.comparingLong(r -> Long.parseLong(Store.str(r.get("sort")))));
        return Reply.named200("roleContentlist", lines);
    }
}
