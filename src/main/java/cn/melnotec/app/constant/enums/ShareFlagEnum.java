package cn.melnotec.app.constant.enums;

/**
 * 分享内容类型枚举
 */
public enum ShareFlagEnum {
    /** 涨知识: Moments and Weibo get their own title and text */
    RISE_KNOWLEDGE(1);

    private int val;

    ShareFlagEnum(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
