/*
 * Base page for activities hosting Fragmentation fragments. onCreate sets the layout, calls
 * initParams, initView and initData in order, and registers with the default EventBus until
 * onDestroy; clicks pass a 300 ms debounce before viewClickEvent. Helpers cover starting pages,
 * status bar colouring, the soft keyboard, delayed finish, simple view animations, dialogs, one
 * tracked loading dialog with request-failure handling, and background work with a main-thread
 * network step.
 */
package com.smarthome.aoogee.app.ui.general.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 承载SupportFragment的页面基类：子类提供布局、参数、视图初始化、数据加载和点击处理
 */
public abstract class BaseSupportActivity extends SupportActivity implements View.OnClickListener {

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Set to this in onCreate; the dialog helpers pass it as their context.
     */
    public Activity mActivity;

    private boolean mSwipeBackEnable = true;

    //避免多次点击
    private long lastClick = 0;

    /**
     * Only the newest loading dialog is tracked, so loadingDismiss and isLoadingShowing ignore
     * earlier ones.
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
        // The layout is set before the hooks so that findView works in initView and initData.
        setContentView(getLayoutResourceId());
        // initParams always gets a Bundle, which is empty when the Intent has no extras.
        initParams(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        initView();
        initData();
        // Guarded because EventBus throws on a second register of the same subscriber.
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

    protected boolean fastClick() {
        long currentTime = System.currentTimeMillis();
        // Only clicks more than 300 ms after the last accepted one are handled, and only those
        // reset lastClick. For example, clicks at 1000, 1200 and 1400 ms pass, fail and pass.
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

    /**
     * 设置状态栏颜色，lightMode为true时状态栏文字为深色
     */
    public void setStatus(Activity activity, int color, boolean lightMode) {
        // Acts on the window of the given activity, which need not be this one.
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds for setStatusBarColor to have any
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        // The existing flags are read and only the light-status-bar bit is changed, so other
        // system UI flags survive.
        int flags = decorView.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public void hideSoftInput() {
        // Nothing happens when no view has focus.
        if (getCurrentFocus() != null) {
            hideSoftInput(getCurrentFocus());
        }
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window works, since only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showInputMethod(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void delayFinish() {
        delayFinish(1000);
    }

    /**
     * 延时关闭页面
     */
    public void delayFinish(int delay) {
        // Posted to the main looper, so finish runs after delay ms whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }

    /**
     * 控件闪烁一次
     */
    public void animateFlickerOnce(View view) {
        // Fades alpha from 1 to 0.3 and back to 1, taking 300 ms in total.
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f, 1f).setDuration(300).start();
    }

    protected void startAnimation(ImageView iv, int animRes) {
        iv.startAnimation(AnimationUtils.loadAnimation(this, animRes));
    }

    protected void stopAnimation(ImageView iv) {
        iv.clearAnimation();
    }

    public void showDialog(String title, String content, View.OnClickListener listenerConfirm) {
        BdDialogUtil.textDialogBlack(mActivity, title, content, listenerConfirm);
    }

    protected void showLoading() {
        showLoading("加载中");
    }

    protected void showLoading(int time) {
        showLoading("加载中", time);
    }

    protected void showLoading(String msg) {
        myLoading = BdLoadingUtil.createIOSLoading(mActivity, msg);
        // runOnUiThread shows the dialog at once on the UI thread and posts it from other threads.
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

    /**
     * 带关闭按钮的加载框，点击关闭按钮时回调finishListener
     */
    protected void showLoading(String str, int time, View.OnClickListener finishListener) {
        myLoading = BdLoadingUtil.createIOSLoading(mActivity, str, time, true, null, finishListener, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myLoading.show();
            }
        });
    }

    /**
     * 关闭加载框
     */
    public void dialogDismiss() {
        loadingDismiss();
        BdLoadingUtil.cancel();
    }

    public boolean isLoadingShowing() {
        // False before any showLoading call and after the dialog has been closed.
        return myLoading != null && myLoading.isShowing();
    }

    public void loadingDismiss() {
        if (isLoadingShowing()) {
            // cancel runs the dialog's cancel listener, if any, and dismiss follows.
            myLoading.cancel();
            myLoading.dismiss();
        }
    }

    /**
     * 请求失败：关闭加载框并提示
     */
    protected void httpFailedShowMsg(String msg) {
        // Dismisses only the tracked loading dialog; unlike dialogDismiss, this does not call
        // BdLoadingUtil.cancel.
        loadingDismiss();
        BdToastUtil.show(msg);
    }

    protected void httpFailedShowDefaultMsg() {
        // Uses the app-wide default error text from AppConfig.
        httpFailedShowMsg(AppConfig.LODING_ERROR_TIP);
    }

    /**
     * 处理耗时操作：handleData在子线程执行，完成后在主线程依次执行handleNetwork和handleView
     */
    public void handleTimeConsumingOperation(final TimeConsumingOperationListener listener) {
        // Adapts the three-step listener to the two-step one that PageHelper takes. handleNetwork
        // runs inside the handleView callback, so the order is handleData, then handleNetwork,
        // then handleView, with the last two back to back on the same thread.
        PageHelper.handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                listener.handleData();
            }

            @Override
            public void handleView() {
                listener.handleNetwork();
                listener.handleView();
            }
        });
    }

    /**
     * Adds handleNetwork to the base contract. Nothing is passed between the steps, so results
     * must travel through fields of the page.
     */
    public interface TimeConsumingOperationListener extends BaseSupportBackFragment.TimeConsumingOperationListener {
        /**
         * 网络请求，在主线程执行
         */
        void handleNetwork();
    }

    /**
     * 接收EventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
    }
}
