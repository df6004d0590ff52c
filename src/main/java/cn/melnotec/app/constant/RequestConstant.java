package cn.melnotec.app.constant;

/**
 * 请求地址
 */
public class RequestConstant {
    /** 场景子分类列表: categorypcode → data.commonCatalogory */
    public static final String REQUEST_SCENARIO_CATA_LIST_URL = "https://api.example/common/commonCatalogoryList.do";
    /** 搜索热词: currentPage, showCount → data.hotwordlist */
    public static final String REQUEST_SEARCH_HOT_WORD_LIST_URL = "https://api.example/common/hotwordList.do";
    /** 我喜欢的疯狂故事作品: ucode, currentPage, showCount → data.colStorydublst */
    public static final String REQUEST_MY_LOVE_STORY_LIST_URL = "https://api.example/crazystory/colCrazyStorydublst.do";
    /** 功能介绍页; carries a query string, callers append "&fromapp=1" */
    public static final String presentUrl = "https://m.app-host.example/index.php?c=present&m=index";
}
