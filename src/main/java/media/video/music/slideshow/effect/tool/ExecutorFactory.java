/*
 * Builds an ExecutorService from a numeric type code. Each of the codes 1 to 5 maps to one
 * standard java.util.concurrent.Executors factory method, and any other code returns null, so
 * callers must check the result before submitting work.
 */
package media.video.music.slideshow.effect.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定义常用线程池类
 */
public class ExecutorFactory {

    /**
     * 产生线程池
     *
     * @param type 线程池类型
     * @brief 1:CachedThreadPool
     * 2:FixedThreadPool
     * 3:ScheduledThreadPool
     * 4:SingleTheadExecutor
     * 5:SingleThreadScheduledExecutor
     * 其他类型返回null
     */
    public static ExecutorService createExecutor(int type) {

        ExecutorService cachedThreadPool = null;
        // The fixed and scheduled pools get three times the available processor count, e.g. 4
        // cores give 12 threads; the value is computed on every call, even for types that ignore
        // it.
        int nProcessors2X = 3 * Runtime.getRuntime().availableProcessors();

        switch (type) {
            case 1:
                cachedThreadPool = Executors.newCachedThreadPool();
                break;
            case 2:
                cachedThreadPool = Executors.newFixedThreadPool(nProcessors2X);
                break;
            case 3:
                cachedThreadPool = Executors.newScheduledThreadPool(nProcessors2X);
                break;
            case 4:
                cachedThreadPool = Executors.newSingleThreadExecutor();
                break;
            case 5:
                cachedThreadPool = Executors.newSingleThreadScheduledExecutor();
                break;
            default:
                break;
        }

        return cachedThreadPool;
    }
}
