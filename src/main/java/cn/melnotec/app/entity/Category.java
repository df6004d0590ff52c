/*
 * Holds one category as the commonCatalogory data gives it. code identifies the category, and
 * pcode holds its parent's code, which is the link between sub-categories and their parent.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/*
 * 分类Entity (commonCatalogory)
 * */
public class Category implements Serializable {

	/**
	 * Every field is text, sort, isshow and isdel included, so any numeric comparison or ordering
	 * needs a parse first.
	 */
	private String ID;
	/**分类编码**/
	private String code;
	/**父分类编码**/
	private String pcode;
	private String name;
	private String icon;
	private String sicon;
	private String sort;
	private String type;
	private String isshow;
	private String isdel;
	private String createtime;

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setSicon(String sicon) {
		this.sicon = sicon;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
