/*
 * Builds navigation Intents and runs a two-step task, work in the background and then in the UI,
 * for the base page classes. It holds no state of its own. handleTimeConsumingOperation emits one
 * value only after handleData returns on a fresh thread, and only that emission triggers
 * handleView on the main thread, so the view step always follows the data step.
 */
package com.smarthome.aoogee.app.ui.general.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * BaseActivity、BaseSupportActivity和BaseFragment共用的跳转和耗时操作
 */
final class PageHelper {

    private PageHelper() {
    }

    /**
     * 跳转到clz的Intent，bundle不为null时作为参数
     */
    static Intent intent(Context context, Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(context, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * handleData在子线程执行，完成后在主线程执行handleView
     */
    static void handleTimeConsumingOperation(final BaseSupportBackFragment.TimeConsumingOperationListener listener) {
        // Each call starts its own new thread through Schedulers.newThread, so calls made one
        // after another run their handleData steps in parallel.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                listener.handleData();
                // The emitted 0 carries no meaning and only signals that handleData finished. If
                // handleData throws, onNext is never reached and the error consumer runs instead,
                // so handleView is skipped.
                emitter.onNext(0);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        listener.handleView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from handleData end here with a printed stack trace, and the
                        // listener is not told.
                        throwable.printStackTrace();
                    }
                });
    }
}
