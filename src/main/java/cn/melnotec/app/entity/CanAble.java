/*
 * Serializable holder for a label's id, name, description, category code, icon and value, all kept
 * as strings with plain accessors. Field names such as lable_desc are used as they stand.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class CanAble implements Serializable {

	/**
	 * The fixed value keeps serialized copies readable after fields change, as long as the number
	 * stays the same.
	 */
	public static final long serialVersionUID = 88887548655L;

	private String id;

	private String label_name;

	private String lable_desc;

	private String category_code;
	private String icon;// 标签图片
	private String lable_value;

	public void setLable_value(String lable_value) {
		this.lable_value = lable_value;
	}

	public String getLable_value() {
		return lable_value;
	}

	public String getCategory_code() {
		return category_code;
	}

	public void setCategory_code(String category_code) {
		this.category_code = category_code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel_name() {
		return label_name;
	}

	public void setLabel_name(String label_name) {
		this.label_name = label_name;
	}

	public String getLable_desc() {
		return lable_desc;
	}

	public void setLable_desc(String lable_desc) {
		this.lable_desc = lable_desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		// An unset field appears as 'null' inside the quotes.
		return "CanAble{" +
				"id='" + id + '\'' +
				", label_name='" + label_name + '\'' +
				", lable_desc='" + lable_desc + '\'' +
				", category_code='" + category_code + '\'' +
				", icon='" + icon + '\'' +
				", lable_value='" + lable_value + '\'' +
				'}';
	}
}
