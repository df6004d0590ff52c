package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * crazystory/*: crazy stories. Story elements (crazyelements TYPE 1 area, 2 event, 3 role), the stories narrated
 * (crazystories, one per element combination), their narrations (storydub OBJTYPE 3, OBJID = crazystories ID) and the
 * members' own story cards (crazycards). Likes of narrations and cards are collections of objtype 5.
 */
final class CrazyRoutes {
    private CrazyRoutes() { }

    /** The elements of a type not deleted. */
    private static List<Map<String, Object>> elements(int type) {
        List<Map<String, Object>> all = new ArrayList<>(SocialRoutes.select("crazyelements", "TYPE", type));
        all.removeIf(e -> "1".equals(Store.str(e.get("ISDEL"))));
        return all;
    }

    /**
     * The four cards of crazyid: a story's elements in order, or a card's area and three figures (TYPE 1 and 3, ICON
     * the first "hash,key" of the JSON array sent); null when crazyid names neither.
     */
    private static List<Map<String, Object>> cards(Object crazyid) {
        Map<String, Object> story = Store.find("crazystories", "ID", crazyid);
        List<Map<String, Object>> cards = new ArrayList<>();
        if (story != null) {
            for (String id : Store.str(story.get("ELEMENTS")).split(",")) cards.add(Store.find("crazyelements", "ID", id));
            return cards;
        }
        Map<String, Object> card = Store.find("crazycards", "ID", crazyid);
        if (card == null) return null;
        Map<String, Object> element = Store.GSON.fromJson(Store.str(card.get("ELEMENT")), Map.class);
        String[][] sides = {{"areaicon", "areaname"}, {"figureicon1", "figurename1"}, {"figureicon2", "figurename2"},
                {"figureicon3", "figurename3"}};
        for (String[] side : sides) {
            List<?> icons = Store.GSON.fromJson(Store.str(element.get(side[0])), List.class);
            cards.add(Store.row("ID", card.get("ID"), "TYPE", side == sides[0] ? 1L : 3L, "TITLE", element.get(side[1]),
                    "ICON", icons.isEmpty() ? "" : icons.get(0), "CREATEID", card.get("CREATEID"),
                    "CREATETIME", card.get("CREATETIME"), "ISDEL", card.get("ISDEL")));
        }
        return cards;
    }

    /** The narrations (storydub OBJTYPE 3) shown, of one story when crazyid is given, newest (last made) first. */
    private static List<Map<String, Object>> narrations(Object crazyid) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : SocialRoutes.select("storydub", "OBJTYPE", 3, "OBJID", crazyid)) {
            if (!"0".equals(Store.str(d.get("ISSHOW")))) all.add(d);
        }
        Collections.reverse(all);
        all.sort(Comparator.comparing(d -> Store.str(d.get("CREATETIME")), Comparator.reverseOrder()));
        return all;
    }

    private static Object userid(Map<String, Object> member) {
        return member == null ? null : member.get("userid");
    }

    /** crazystory/crazyStoryByRand: a random area, event and two roles; data null when the elements lack one. */
    static Object crazyStoryByRand(Request q) {
        List<Map<String, Object>> areas = elements(1), events = elements(2), roles = elements(3);
        if (areas.isEmpty() || events.isEmpty() || roles.size() < 2) return Reply.ok200(null);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Collections.shuffle(roles, random);
        return Reply.ok200(Store.row("areapd", areas.get(random.nextInt(areas.size())),
                "eventpd", events.get(random.nextInt(events.size())), "rolelist", roles.subList(0, 2)));
    }

    /**
     * crazystory/crazyStorydublist: one row per narration, newest first (storytype 1: the requester ucode's own):
     * the work (StoryRoutes.work) with dubid, objid (the story), crazy_story_id (its element ids), crazyStorylst
     * (its elements), userId, collection_num; data.crazylst (paged) and Total.
     */
    static Object crazyStorydublist(Request q) {
        Object me = userid(SocialRoutes.member(q));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : narrations(null)) {
            if ("1".equals(q.get("storytype")) && (me == null || !Store.str(me).equals(Store.str(d.get("USERID"))))) continue;
            Map<String, Object> row = StoryRoutes.work(d, me, false);
            row.put("dubid", d.get("ID"));
            row.put("objid", d.get("OBJID"));
            row.put("crazy_story_id", Store.find("crazystories", "ID", d.get("OBJID")).get("ELEMENTS"));
            row.put("crazyStorylst", cards(d.get("OBJID")));
            row.put("userId", d.get("USERID"));
            row.put("collection_num", row.get("COLLECTION_NUM"));
            all.add(row);
        }
        return Reply.list200("crazylst", all, q);
    }

    /** crazystory/crazyDetails: data.crazyStorylst, the four cards of crazyid (a story or a card); "503" none. */
    static Object crazyDetails(Request q) {
        List<Map<String, Object>> cards = cards(q.get("crazyid"));
        return cards == null ? Reply.err("503") : Reply.named200("crazyStorylst", cards);
    }

    /**
     * crazystory/crazydublist: the narrations of the story crazyid as works (StoryRoutes.work, upper-case), sorttype
     * 2 by likes (then newest), else newest first; data.crazylist (paged) and Total.
     */
    static Object crazydublist(Request q) {
        Object me = userid(SocialRoutes.member(q));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : narrations(q.get("crazyid"))) all.add(StoryRoutes.work(d, me, false));
        if ("2".equals(q.get("sorttype"))) all.sort(Comparator.comparingInt(r -> -(int) r.get("COLLECTION_NUM")));
        return Reply.list200("crazylist", all, q);
    }

    /**
     * crazystory/crazydubDetails: data.crazyDubpd, the narration storydub_id as a lower-case work with isfollow (the
     * requester ucode follows its narrator), isvoice ("1" when the requester has narrated this story already, so
     * he is not offered to) and crazyStorlst (its story's four elements); "503" no such narration.
     */
    static Object crazydubDetails(Request q) {
        Map<String, Object> d = Store.find("storydub", "ID", q.get("storydub_id"));
        if (d == null || !"3".equals(Store.str(d.get("OBJTYPE")))) return Reply.err("503");
        Object me = userid(SocialRoutes.member(q));
        Map<String, Object> row = StoryRoutes.work(d, me, true);
        row.put("isfollow", SocialRoutes.flag(SocialRoutes.follows(me, d.get("USERID"))));
        row.put("isvoice", SocialRoutes.flag(me != null
                && !SocialRoutes.select("storydub", "OBJTYPE", 3, "OBJID", d.get("OBJID"), "USERID", me).isEmpty()));
        row.put("crazyStorlst", cards(d.get("OBJID")));
        return Reply.named200("crazyDubpd", row);
    }

    /**
     * crazystory/crazyCardlist: the cards of the requester ucode (not deleted), newest first, with objid (= ID),
     * objtype 5, iscollection, collection_num, userId and the maker's userIcon/userNickname/userSchool;
     * data.crazyCradlist (paged) and Total; "503" no such member.
     */
    static Object crazyCardlist(Request q) {
        Object me = userid(SocialRoutes.member(q));
        if (me == null) return Reply.err("503");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> c : SocialRoutes.select("crazycards", "CREATEID", me)) {
            if ("1".equals(Store.str(c.get("ISDEL")))) continue;
            Map<String, Object> row = SocialRoutes.withUser(Store.row(), me);
            row.putAll(c);
            row.put("objid", c.get("ID"));
            row.put("objtype", 5L);
            row.put("iscollection", SocialRoutes.flag(SocialRoutes.collected(me, 5, c.get("ID"))));
            row.put("collection_num", SocialRoutes.collections(5, c.get("ID")));
            row.put("userId", me);
            all.add(row);
        }
        Collections.reverse(all);
        all.sort(Comparator.comparing(r -> Store.str(r.get("CREATETIME")), Comparator.reverseOrder()));
        return Reply.list200("crazyCradlist", all, q);
    }

    /**
     * crazystory/saveCrazystory: a card of the member ucode, its ELEMENT the JSON of areaicon, areaname,
     * figureicon1..3, figurename1..3 as sent (icons: JSON arrays of "hash,key"); data.id; "503" no such member.
     */
    static Object saveCrazystory(Request q) {
        Object me = userid(SocialRoutes.member(q));
        if (me == null) return Reply.err("503");
        Map<String, Object> element = Store.row();
        for (String f : new String[]{"areaicon", "areaname", "figureicon1", "figurename1", "figureicon2", "figurename2",
                "figureicon3", "figurename3"}) {
            element.put(f, Store.str(q.get(f)));
        }
        Map<String, Object> card = Store.insert("crazycards", Store.row("ID", Store.nextId(), "CREATEID", me,
                "CREATETIME", SocialRoutes.now(), "ISDEL", 0L, "ELEMENT", Store.GSON.toJson(element)));
        return Reply.named200("id", card.get("ID"));
    }
}
