/*
 * Plain holder for one city or area row as CommonBiz returns it. It is Serializable, so a chosen
 * entry can be put whole into an Intent or Bundle extra.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * A row of the dd_citys table (see dao.CommonDao): type "1" city, "2" area; ishot "1" marks a hot
 * city. spell is the pinyin, spellInitial its upper-case first letter or "#" (set when read).
 */
public class City implements Serializable {

    private String sort;
    private String name;
    /**
     * For an area, the code of its city; CommonBiz.getAreas finds a city's areas by this value.
     */
    private String pcode;
    private String code;
    private String type;
    private String spell;
    private String ishot;
    /**
     * Derived from spell when the row is read, not stored. An entry built by hand keeps it null
     * until setSpellInitial is called.
     */
    private String spellInitial;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getIshot() {
        return ishot;
    }

    public void setIshot(String ishot) {
        this.ishot = ishot;
    }

    public String getSpellInitial() {
        return spellInitial;
    }

    public void setSpellInitial(String spellInitial) {
        this.spellInitial = spellInitial;
    }
}
