/*
 * Runs AsyncWorkTask jobs one at a time on a single background thread and delivers the outcome
 * through a Handler on the looper passed to startup. startup must run before execute, and execute
 * must not run after shutdown, because both static fields are then null. A job that returns posts
 * onPostExecute with its result; one whose doInBackground throws, or that is cancelled, posts
 * onError instead.
 */
package com.aldaza.teacheredition.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 异步任务处理器
 *
 */

public class AsyncTaskExecutor {
    private static ExecutorService sThreadPool;
    private static Handler sHandler;

    public static void startup(Looper looper) {
        sHandler = new Handler(looper);
        sThreadPool = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdown() lets already-queued work finish but accepts no new tasks; both fields are cleared
     * either way.
     */
    public synchronized static void shutdown() {
        if(null != sThreadPool && !sThreadPool.isShutdown()) {
            sThreadPool.shutdown();
        }
        sThreadPool = null;
        sHandler = null;
    }

    public static <T> FutureTask<T> execute(final AsyncWorkTask<T> task) {
        Callable<T> callable = new Callable<T>() {
            @Override
            public T call() throws Exception {
                // onPostExecute is posted from inside call, before the future completes, so it is
                // queued only when doInBackground returns normally.
                return postResult(task, task.doInBackground());
            }
        };
        FutureTask<T> futureTask = new FutureTask<T>(callable) {
            @Override
            protected void done() {
                // get() rethrows a failure from call (wrapped in ExecutionException) or a
                // cancellation, which is what sends errors to onError; after success it returns at
                // once since the task is already done.
                try {
                    get();
                } catch(Exception e) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onError();
                        }
                    });
                    e.printStackTrace();
                }
            }
        };
        // Single-thread executor, so queued tasks run in submission order.
        sThreadPool.execute(futureTask);
        return futureTask;
    }

    private static <T> T postResult(final AsyncWorkTask<T> task, final T result) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onPostExecute(result);
            }
        });
        return result;
    }
}
