/*
 * Base fragment for pages embedded in a ViewPager and similar hosts. onCreateView only inflates
 * and keeps the root view; onActivityCreated then calls initParams, initView and initData in order
 * and registers with the default EventBus until onDestroy. Clicks pass a 300 ms debounce before
 * viewClickEvent, and helpers start activities through PageHelper and show a loading dialog.
 */
package com.smarthome.aoogee.app.ui.general.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 普通Fragment基类（ViewPager等内嵌页面使用）
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = this.getClass().getSimpleName();

    public Activity mActivity;

    /**
     * 接口请求,分页所需
     */
    public int mPageNum = 1;

    private View mContainer;

    //避免多次点击
    private long lastClick = 0;

    private MyDialog myLoading;

    public abstract int getLayoutResourceId();

    public abstract void initView(View container);

    public abstract void initData();

    public abstract void viewClickEvent(View view);

    protected void initParams(Bundle arguments) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds it; the root is kept so that
        // findView and initView can use it.
        mContainer = inflater.inflate(getLayoutResourceId(), container, false);
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is null until this point, so hideSoftInput and the loading helpers need this
        // callback to have run.
        mActivity = getActivity();
        // Unlike the activity bases, this passes getArguments() as it is, so initParams gets null
        // when the fragment has no arguments.
        initParams(getArguments());
        initView(mContainer);
        initData();
        // Registration is guarded because EventBus throws on a second register. The fragment keeps
        // receiving events until onDestroy, which can be after its view is gone.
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

    protected <T extends View> T findView(int viewId) {
        return (T) mContainer.findViewById(viewId);
    }

    @Override
    public void onClick(View view) {
        if (fastClick()) {
            viewClickEvent(view);
        }
    }

    protected boolean fastClick() {
        long currentTime = System.currentTimeMillis();
        // Same 300 ms debounce as the activities. The first click always passes because lastClick
        // starts at 0, and rejected clicks do not move the clock.
        if (currentTime - lastClick <= 300) {
            return false;
        }
        lastClick = currentTime;
        return true;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mActivity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        startActivity(PageHelper.intent(mActivity, clz, bundle));
    }

    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        startActivityForResult(PageHelper.intent(mActivity, clz, bundle), requestCode);
    }

    protected void showLoading(String msg) {
        // Shown directly rather than through runOnUiThread, so this must be called on the main
        // thread.
        myLoading = BdLoadingUtil.createIOSLoading(mActivity, msg);
        myLoading.show();
    }

    protected void showLoading(String str, int time) {
        myLoading = BdLoadingUtil.createIOSLoading(mActivity, str, time);
        myLoading.show();
    }

    /**
     * 处理耗时操作：handleData在子线程执行，完成后在主线程执行handleView
     */
    public void handleTimeConsumingOperation(final BaseSupportBackFragment.TimeConsumingOperationListener listener) {
        PageHelper.handleTimeConsumingOperation(listener);
    }

    /**
     * 接收EventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
    }
}
