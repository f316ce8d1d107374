/*
 * Unit of work: background result, then a callback on the startup looper.
 */
package com.aldaza.teacheredition.network;

/**
 * 异步任务
 *
 */

public abstract class AsyncWorkTask<T> {
    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    protected void onError() {
    }
}
