/*
 * Lazily creates one shared cached thread pool, which reuses idle threads and starts new ones
 * without limit; nothing here shuts it down.
 */
package fusion.lm.communal.utils.various;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's one background thread pool.
 */
public class ThreadManager {

    private static volatile ThreadManager instance = null;

    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }

    /**
     * Unlike execute, an exception thrown by the task is held in the returned Future instead of
     * reaching the thread.
     */
    public Future<?> submit(Runnable runnable) {
        return threadPool.submit(runnable);
    }
}
