package cn.melnotec.app.utils.xutils.task;

/**
 * 任务优先级 
 *   
 */
public enum Priority {
    /**
     * Declaration order sets ordinal(), so reordering changes any comparison based on it.
     */
    UI_TOP,      // 主线程最高优先级
    UI_NORMAL,   // 主线程一般优先级
    UI_LOW,      // 主线程最低优先级

    DEFAULT,     // 默认优先级

    BG_TOP,      // 后台最高优先级
    BG_NORMAL,   // 后台一般优先级
    BG_LOW,      // 后台最低优先级
}
