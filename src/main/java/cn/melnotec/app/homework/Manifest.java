package cn.melnotec.app.homework;

/**
 * Keeps the custom permission name as a constant, so code refers to it without repeating the
 * literal.
 */
public final class Manifest {
    public static final class permission {

        /**
         * 接收JPush消息广播权限
         */
        public static final String JPUSH_MESSAGE = "cn.melnotec.app.homework.permission.JPUSH_MESSAGE";
    }
}
