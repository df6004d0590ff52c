package cn.melnotec.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the background work of the app: the older screens' synchronous requests,
 * HttpUtils.send, UploadImage and the upload SDK. A Thread handed in only has its run() called on
 * a pool thread; it is never started itself. The pool grows as needed, so a task that waits for
 * another one cannot starve it, and its threads are daemons that never keep the process alive.
 */
public class ThreadPollUtil {
    private static final ThreadPollUtil instance = new ThreadPollUtil();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "pool-worker");
        t.setDaemon(true);
        return t;
    });

    public static ThreadPollUtil getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
