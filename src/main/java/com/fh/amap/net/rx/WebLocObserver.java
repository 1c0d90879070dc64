/*
 * Base RxJava observer whose subclasses supply only onNext; errors are logged by message and
 * completion does nothing.
 */
package com.fh.amap.net.rx;

import android.util.Log;

import io.reactivex.observers.DisposableObserver;

public abstract class WebLocObserver<T> extends DisposableObserver<T> {
    private static final String TAG = "WebLocObserver";

    @Override
    public abstract void onNext(T t);

    /**
     * 错误处理
     * @param e
     */
    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError: " + e.getMessage());

    }

    @Override
    public void onComplete() {

    }

}
