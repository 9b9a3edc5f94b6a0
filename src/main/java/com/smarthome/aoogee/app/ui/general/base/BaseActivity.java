/*
 * Base page for activities that do not use Fragmentation. onCreate sets the layout, calls the
 * subclass hooks initParams, initView and initData in that order, then registers the page with the
 * default EventBus until onDestroy. Clicks pass a 300 ms debounce before viewClickEvent. Helpers
 * cover starting pages through PageHelper, the soft keyboard, a delayed finish and a single
 * tracked loading dialog.
 */
package com.smarthome.aoogee.app.ui.general.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 不使用Fragmentation的页面基类：子类提供布局、参数、视图初始化、数据加载和点击处理
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Set to this in onCreate, so it is null only before that.
     */
    public Activity mActivity;

    /**
     * 侧滑返回页，未接入侧滑返回时为null
     */
    protected SwipeBackPage mSwipeBackPage;

    private boolean mSwipeBackEnable = true;

    //避免多次点击
    private long lastClick = 0;

    /**
     * Holds the last loading dialog created. Each showLoading replaces it, so loadingDismiss
     * closes only the newest one.
     */
    private MyDialog myLoading;

    public abstract int getLayoutResourceId();

    public abstract void initView();

    public abstract void initData();

    public abstract void viewClickEvent(View view);

    /**
     * 绑定Intent传递的参数，没有参数时为空Bundle
     */
    protected void initParams(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The content view is set before the hooks so that findView works in initView and
        // initData.
        setContentView(getLayoutResourceId());
        // initParams never receives null.
        initParams(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        initView();
        initData();
        // The check is needed because EventBus throws when the same subscriber is registered
        // twice, and events posted during the init hooks are not received yet. Registering needs a
        // @Subscribe method, which onMoonEvent provides for every page; subclasses override it to
        // react on the main thread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 在super.onCreate之前调用
     */
    public void setSwipeBackHelper(boolean enable) {
        mSwipeBackEnable = enable;
    }

    protected <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    public void onClick(View view) {
        if (fastClick()) {
            viewClickEvent(view);
        }
    }

    /**
     * Accepts a click only if more than 300 ms have passed since the last accepted one, and only
     * accepted clicks reset the clock. For example, clicks at 1000, 1200 and 1400 ms pass, fail
     * and pass. The clock is shared by every view of the page.
     */
    protected boolean fastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClick <= 300) {
            return false;
        }
        lastClick = currentTime;
        return true;
    }

    public void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        startActivity(PageHelper.intent(this, clz, bundle));
    }

    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        startActivityForResult(PageHelper.intent(this, clz, bundle), requestCode);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so the keyboard is left as it is.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showInputMethod(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 延时关闭页面
     */
    public void delayFinish() {
        // Posts to the main looper, so the page finishes one second later whichever thread calls
        // this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    protected void showLoading() {
        myLoading = BdLoadingUtil.createIOSLoading(mActivity, "加载中");
        // runOnUiThread shows the dialog at once when already on the UI thread and posts it from
        // any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myLoading.show();
            }
        });
    }

    protected void showLoading(String str, int time) {
        myLoading = BdLoadingUtil.createIOSLoading(mActivity, str, time);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myLoading.show();
            }
        });
    }

    public void loadingDismiss() {
        if (myLoading != null && myLoading.isShowing()) {
            // cancel triggers the dialog's cancel listener, if any, before dismiss.
            myLoading.cancel();
            myLoading.dismiss();
        }
    }

    /**
     * 处理耗时操作：handleData在子线程执行，完成后在主线程执行handleView
     */
    public void handleTimeConsumingOperation(final TimeConsumingOperationListener listener) {
        PageHelper.handleTimeConsumingOperation(listener);
    }

    public interface TimeConsumingOperationListener extends BaseSupportBackFragment.TimeConsumingOperationListener {
    }

    /**
     * 接收EventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
    }

    /**
     * 侧滑返回页
     */
    public interface SwipeBackPage {
        void setSwipeEdge(int swipeEdge);

        void setSwipeBackEnable(boolean enable);
    }
}
