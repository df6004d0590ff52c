package standin;

import java.util.List;
import java.util.Map;

/** common/*, common2/*: versions, cities, carousel, categories, grades and subjects. */
final class CommonRoutes {
    private CommonRoutes() { }

    /** type 2: the city data version, type 3: the app version; both as data.VersionList. */
    static Object versionList(Request q) {
        List<Map<String, Object>> versions = Store.where("versions", "type", q.get("type"));
        return Reply.ok200(Store.row("VersionList", versions));
    }

    static Object cityList(Request q) {
        return Reply.ok200(Store.row("citylist", Store.table("citys")));
    }

    /** common/shufflingList: the home carousel. */
    static Object shufflingList(Request q) {
        return Reply.ok200(Store.row("shufflingList", Store.table("shuffling")));
    }

    /** common/commonCatalogoryList: the categories under categorypcode (the top level when none is given). */
    static Object catalogList(Request q) {
        String pcode = q.get("categorypcode") == null ? "" : q.get("categorypcode");
        return Reply.ok200(Store.row("commonCatalogory", Store.where("catalogory", "PCODE", pcode)));
    }

    /**
     * common2/findSubjectList: the older screens (host api.homework.example) read subjects under a stage (table
     * stagesubjects), the current ones under a grade (table subjects).
     */
    static Object subjects(Request q) {
        return levels(q, "api.homework.example".equals(q.host) ? "stagesubjects" : "subjects");
    }

    /** common2/findGradeList (table grades) and findSubjectList (subjects): the rows of type, under pid when given. */
    static Object levels(Request q, String table) {
        String pid = Store.str(q.get("pid"));
        return Reply.rows1(SocialRoutes.select(table, "type", q.get("type"), "pid", pid.isEmpty() ? null : pid));
    }
}
