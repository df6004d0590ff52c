/*
 * Pairs each constant with an int code and a display description, with codes running from 0 to 6
 * in declaration order, so a code can be mapped to its description through getVal and getDesc.
 */
package cn.melnotec.app.constant.enums;

/**
 * 主页轮播图类型枚举
 */
public enum MainShufflingTypeEnum {
    DEFAULT(0, "默认"),
    SCENARIO_LIST(1, "生活情景列表"),
    SCENARIO_DETAIL(2, "生活情景详情"),
    GUANZHENG_LIST(3, "活动(冠军争霸)列表"),
    GUANZHENG_DETAIL(4, "活动(冠军争霸)详情"),
    XINGGROWTH_LIST(5, "性格成长列表"),
    XINGGROWTH_DETAIL(6, "性格成长详情");

    private int val;
    private String desc;

    MainShufflingTypeEnum(int val, String desc) {
        this.val = val;
        this.desc = desc;
    }

    public int getVal() {
        return val;
    }

    public String getDesc() {
        return desc;
    }
}
