/*
 * Base class for plain, non-swipe fragments with the same lifecycle as BaseSupportBackFragment: it
 * passes the arguments to initParams, builds the view through initView, posts a delayed initData
 * and registers with EventBus until onDestroy. Unlike that class, it keeps its inflated view and
 * reuses it when the view is recreated, debounces taps for 1000 ms, and always animates activity
 * launches. It has no action bar, swipe-back or result routing. It shares the threading, keyboard
 * and loading-dialog helpers, and reuses the listener interface declared in
 * BaseSupportBackFragment.
 */
package com.smarthome.aoogee.app.ui.general.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSupportFragment
        extends SupportFragment
        implements View.OnClickListener {

    /**
     * Simple class name, unlike the fully qualified name used by BaseSupportBackFragment.
     */
    protected final String TAG = this.getClass().getSimpleName();

    private static final int BASE_WHAT_HANDLE_INIT_DATA = 0xfff001;

    public Activity mActivity;

    //避免多次点击
    private long lastClick = 0;

    /**
     * 视图容器
     */
    private View mContainer;

    /**
     * 初次可见时加载数据
     */
    public boolean mLoaded;
    /**
     * 接口请求,分页所需
     */
    public int mPageStart = 1, mPageNum = 1, mPageNumTemp = 1, mTotalPage = 1;


    /**
     * 是否可见
     */
    public boolean
            mIsVisibleToUser;

    /**
     * Called from onActivityCreated with getArguments(), which is null when no arguments were set;
     * the default does nothing.
     */
    protected void initParams(Bundle arguments) {
    }

    public abstract int getLayoutResourceId();

    public abstract void initView(View container);

    public abstract void initData();

    public abstract void viewClickEvent(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls reuse the same view, detaching it from
        // its old parent first, because a view with a parent cannot be added to another container.
        // initView then runs again on the reused view.
        if (mContainer == null) {
            mContainer = inflater.inflate(getLayoutResourceId(), null);
        } else {
            ViewGroup parent = (ViewGroup) mContainer.getParent();
            if (parent != null) {
                parent.removeView(mContainer);
            }
        }
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before initParams and initView, which may use it through findView and the
        // helpers.
        mActivity = getActivity();
        initParams(getArguments());
        initView(mContainer);
        // This class only reads mLoaded and never sets it, so every time onActivityCreated runs
        // while mLoaded is false, another delayed initData is posted.
        if (!mLoaded) {
            Message message = new Message();
            message.what = BASE_WHAT_HANDLE_INIT_DATA;
            handler.sendMessageDelayed(message, 100);
        }

        // Guarded because the reused view lets onActivityCreated repeat for one instance, and
        // EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // Calls initData each time the fragment becomes visible while mLoaded is false and the
        // activity is attached.
        if (isVisibleToUser && mActivity != null) {
            if (!mLoaded) {
                initData();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // No visibility check here, unlike BaseSupportBackFragment; every launch gets the slide
        // animation, including launches from the Class-based overloads.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected <T extends View> T findView(int viewId) {
        // Unchecked cast; the reused container keeps the results stable across view recreation.
        return (T) mContainer.findViewById(viewId);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mActivity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showInputMethod() {
        if (mActivity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = mActivity.getCurrentFocus();
            inputManager.showSoftInput(currentFocus, 0);
        }

    }

    @Override
    public void onClick(View view) {
        if (fastClick()) {
            viewClickEvent(view);
        }
    }

    protected boolean fastClick() {
        long currentTime = System.currentTimeMillis();
        // Wider window than BaseSupportBackFragment: after an accepted tap at 1000, any tap up to
        // 2000 is rejected, and one at 2001 passes.
        if (currentTime - lastClick <= 1000) {
            return false;
        } else {
            lastClick = System.currentTimeMillis();
            return true;
        }
    }

    public void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    /**
     * A null bundle adds no extras; the launch goes through the animated startActivity(Intent)
     * above.
     */
    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(mActivity, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> clz, int requestCode) {
        // An empty Bundle is attached, so the target gets no extras.
        startActivityForResult(clz, new Bundle(), requestCode);
    }

    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(mActivity, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Bypasses the animated override, so result launches have no slide transition.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Bound to the Looper of the constructing thread; it turns the delayed message from
     * onActivityCreated into an initData call.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BASE_WHAT_HANDLE_INIT_DATA:
                    initData();
                    break;
            }
            return false;
        }
    });


    /**
     * 处理耗时操作，通知view进行UI更新
     */
    public void handleTimeConsumingOperation(final BaseSupportBackFragment.TimeConsumingOperationListener timeConsumingOperationListener) {
        // Takes the listener type declared in BaseSupportBackFragment, not the same-named
        // interface nested in this class. handleData runs on a new thread and handleView on the
        // main thread; an exception skips handleView.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                //处理数据
                timeConsumingOperationListener.handleData();
                emitter.onNext(0);
            }
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull Integer integer) throws Exception {
                        //处理视图
                        timeConsumingOperationListener.handleView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.rxjava3.annotations.NonNull Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 耗时操作处理接口
     */
    public interface TimeConsumingOperationListener {
        /**
         * 耗时操作，在子线程执行
         */
        void handleData();

        /**
         * 对handleData数据的处理结果进行UI的处理
         */
        void handleView();
    }

    /**
     * 接收EventBus事件
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
    }

    /**
     * 获取App账号Uid
     *
     * @return
     */
    public int getUid() {
        return 0;
    }

    MyDialog myLoading;

    /**
     * 设置倒计时加载
     *
     * @param time
     */
    protected void showLoading(int time) {
        showLoading("加载中", time);
    }

    protected void showLoading(String msg) {
        // Each call replaces myLoading, so an earlier dialog can no longer be closed by
        // loadingDismiss.
        myLoading = BdLoadingUtil.createIOSLoading(mActivity, msg);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myLoading.show();
            }
        });
    }

    /**
     * 显示加载框
     */
    protected void showLoading() {
        showLoading("加载中");
    }

    protected void showLoading(String str, int time) throws WindowManager.BadTokenException {
        myLoading = BdLoadingUtil.createIOSLoading(mActivity, str, time);
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myLoading.show();
                }
            });
        }
    }

    public void loadingDismiss() {
        // Public here, unlike the protected version in BaseSupportBackFragment; it closes only a
        // showing dialog.
        if (myLoading != null && myLoading.isShowing()) {
            myLoading.cancel();
            myLoading.dismiss();
        }
    }
}
