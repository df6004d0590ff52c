/*
 * One answer option for a question, tied to it by pid, with a correctness flag and an optional
 * knowledge-point id, name and score. Every value is stored as a string with plain accessors.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class IkAnswer implements Serializable {
	
	 /**
	  * The fixed value of 1 keeps serialized copies readable after fields change.
	  */
	 private static final long serialVersionUID = 1L;
	    
	    /**
	     * - ID
	     */
	    private String id;
	    
	    /**
	     * 问题ID
	     */
	    private String pid;
	    
	    /**
	     * 问题答案
	     */
	    private String content;
	    
	    /**
	     * 是否正确答案：1-是；2-否
	     */
	    private String isTrue;

    /**
     * 知识点评分
     */
	private String ability_value;

    /**
     * 知识点名
     */
	private String ability_label;

    /**
     * 知识点id
     */
	private String ability_id;

    public void setAbility_id(String ability_id) {
        this.ability_id = ability_id;
    }

    public String getAbility_id() {
        return ability_id;
    }

    public void setAbility_value(String ability_value) {
        this.ability_value = ability_value;
    }

    public void setAbility_label(String ability_label) {
        this.ability_label = ability_label;
    }

    public String getAbility_value() {
        return ability_value;
    }

    public String getAbility_label() {
        return ability_label;
    }

    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returns text, so checks compare strings such as "1" rather than numbers.
	 */
	public String getIsTrue() {
		return isTrue;
	}
	public void setIsTrue(String isTrue) {
		this.isTrue = isTrue;
	}
	/**
	 * Returns the constant above; it does not differ between instances.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

    @Override
    public String toString() {
        // Prints every field, including the knowledge-point ones, with unset values as 'null'.
        return "IkAnswer{" +
                "id='" + id + '\'' +
                ", pid='" + pid + '\'' +
                ", content='" + content + '\'' +
                ", isTrue='" + isTrue + '\'' +
                ", ability_value='" + ability_value + '\'' +
                ", ability_label='" + ability_label + '\'' +
                ", ability_id='" + ability_id + '\'' +
                '}';
    }
}
