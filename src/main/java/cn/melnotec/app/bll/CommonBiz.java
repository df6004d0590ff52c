package cn.melnotec.app.bll;

import android.content.Context;

import cn.melnotec.app.dao.CommonDao;
import cn.melnotec.app.entity.City;
import cn.melnotec.app.entity.CommonSelect;

import java.util.List;

/**
 * City and area data of the local database, through dao.CommonDao.
 */
public class CommonBiz {

    private CommonDao dao;

    public CommonBiz(Context context) {
        dao = new CommonDao(context);
    }

    /** Cities (type "1") that have a pinyin, in sort order; null when the query fails. */
    public List<City> getCitys2() {
        return dao.getCitys2();
    }

    public List<City> getHotCitys() {
        return dao.getHotCitys();
    }

    /** Areas of the city with code pcode. */
    public List<CommonSelect> getAreas(String pcode) {
        return dao.getAreas(pcode);
    }

    public void deleteAllCitys() {
        dao.deleteAllCitys();
    }

    public void addAllCity(List<City> citys) {
        dao.addAllCity(citys);
    }
}
