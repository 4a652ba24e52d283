package com.symetia.ceibaii.biz;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 业务基类: the pool that the app's background tasks run on.
 */
public class BaseBiz implements IBaseBiz {
    private static final int POOL_SIZE = 4;
    private static ExecutorService sMultiExe = Executors.newFixedThreadPool(POOL_SIZE);

    public static synchronized ExecutorService getMultiExe() {
        return sMultiExe;
    }

    /**
     * 取消所有任务: stops every running and waiting task; later tasks get a fresh pool.
     */
    public static synchronized void cancelAllTask() {
        sMultiExe.shutdownNow();
        sMultiExe = Executors.newFixedThreadPool(POOL_SIZE);
    }
}
