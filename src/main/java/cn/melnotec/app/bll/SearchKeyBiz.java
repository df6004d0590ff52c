package cn.melnotec.app.bll;

import android.content.Context;

import cn.melnotec.app.dao.SearchKeyDao;
import cn.melnotec.app.utils.search;

import java.util.List;

/**
 * Search history, through dao.SearchKeyDao.
 */
public class SearchKeyBiz {

    private SearchKeyDao dao;

    public SearchKeyBiz(Context context) {
        dao = new SearchKeyDao(context);
    }

    /** All stored words, newest first; null when the query fails. */
    public List<search> getAllKeys() {
        return dao.getAllKeys();
    }

    /** Stores key under type unless that pair is stored already. */
    public void addKey(String key, String type) {
        dao.addKey(key, type);
    }

    public void deleteByKey(String key, String type) {
        dao.deleteByKey(key, type);
    }
}
