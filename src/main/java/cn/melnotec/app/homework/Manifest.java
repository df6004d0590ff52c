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

        /**
         * Held by the app alone: its screens' receivers take broadcasts only from senders that hold it
         */
        public static final String BROADCAST = "cn.melnotec.app.homework.permission.BROADCAST";
    }
}
