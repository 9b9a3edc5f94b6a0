/*
 * Base class for swipe-back fragments: it inflates the subclass's layout, wires an optional action
 * bar's back button to pop(), and wraps the view so a swipe returns to the previous screen. Once
 * the host activity exists, it passes the arguments to initParams, builds the view through
 * initView, posts a delayed initData and registers with EventBus; onDestroy unregisters. Taps go
 * through a 300 ms debounce before reaching viewClickEvent. It also offers helpers for launching
 * activities with a slide animation, running work off the main thread, styling buttons by state,
 * showing a loading dialog, and opening a parent device's page when a child screen returns
 * RESULT_JUMP_PARENT.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.SelectorUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the layout id, initView, initData and viewClickEvent; setting `this` as a
 * view's click listener sends its taps through onClick and the debounce.
 */
public abstract class BaseSupportBackFragment
        extends SwipeBackFragment
        implements View.OnClickListener {


    /**
     * Fully qualified class name, unlike the simple name used by BaseSupportFragment.
     */
    protected final String TAG = this.getClass().getName();
    protected long mClickCurrent = 0;

    /**
     * 按钮状态：正常、不可用、灯光开
     */
    public static final int NORMAL = 0, UNABLE = 1, STUDIED = 2;
    /**
     * Message code for the delayed first initData call; only the handler below reacts to it.
     */
    private static final int BASE_WHAT_HANDLE_INIT_DATA = 0xfff001;
    /**
     * activity
     */
    public Activity mActivity;
    //避免多次点击
    private long lastClick = 0;
    /**
     * 视图容器
     */
    private View mContainer;
    /**
     * Stays null when the layout has no view with id myActionBar, so the back-button wiring is
     * skipped.
     */
    private MyActionBar mMyActionBar;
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
    public boolean mIsVisibleToUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置转场动画
        setFragmentAnimator(new DefaultHorizontalAnimator());
    }

    public abstract int getLayoutResourceId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, and the later attachToSwipeBack wraps it so the
        // swipe gesture can pop this fragment.
        mContainer = inflater.inflate(getLayoutResourceId(), null);
        //获取actionBar并设置UI
        mMyActionBar = mContainer.findViewById(R.id.myActionBar);
        if (mMyActionBar != null) {
            mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    pop();
                }
            });
        }
        //添加滑动返回操作
        return attachToSwipeBack(mContainer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity must be set before the hooks run, because subclasses and helpers such as
        // findView, hideSoftInput and showLoading read it.
        mActivity = getActivity();
        initParams(getArguments());
        initView(mContainer);

        // The 100 ms delay lets this lifecycle step finish before initData runs; this path does
        // not set mLoaded, only setUserVisibleHint does.
        if (!mLoaded) {
            Message message = new Message();
            message.what = BASE_WHAT_HANDLE_INIT_DATA;
            handler.sendMessageDelayed(message, 100);
        }

        // onActivityCreated can run more than once for one instance, and EventBus throws when the
        // same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 绑定传递的参数
     *
     * @param arguments
     */
    protected void initParams(Bundle arguments) {
    }

    /**
     * 加载数据
     */
    public abstract void initData();



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated; registration lasts until the fragment
        // is destroyed, not just until its view goes away.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * 视图初始化
     */
    public abstract void initView(View container);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // Loads at most once through this path: mLoaded is set before initData, and mActivity
        // being non-null means onActivityCreated has already run.
        if (isVisibleToUser && mActivity != null && !mLoaded) {
                mLoaded = true;
            initData();
        }
    }


    /**
     * 切换activity控制跳转动画
     *
     * @param intent
     */
    public void startActivity(Intent intent) {
        // When the fragment is not visible, the intent is dropped without any error; the
        // Class-based overloads below share this check and the slide animation.
        if (isVisible()) {
            super.startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * 查找控件
     *
     * @param viewId
     * @param <T>
     * @return
     */
    protected <T extends View> T findView(int viewId) {
        // Unchecked cast to the caller's expected type, so a mismatch fails with
        // ClassCastException where the result is used; valid only after onCreateView.
        return (T) mContainer.findViewById(viewId);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        // Does nothing when no view in the activity has focus, since there is then no window token
        // to hide the keyboard from.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mActivity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 打开软键盘
     */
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

    /**
     * 按钮点击操作
     *
     * @param view
     */
    public abstract void viewClickEvent(View view);

    /**
     * Example: with lastClick 0, a tap at 1000 passes and stores 1000; a tap at 1250 (gap 250 ≤
     * 300) is rejected and leaves lastClick unchanged; a tap at 1301 passes.
     */
    protected boolean fastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClick <= 300) {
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
     * A null bundle adds no extras; the intent then goes through the visibility-checked
     * startActivity(Intent) above.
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
        // Passes an empty Bundle, so the launched activity gets no extras.
        startActivityForResult(clz, new Bundle(), requestCode);
    }

    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(mActivity, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Goes straight to the framework method, so there is no visibility check and no slide
        // animation here.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment; returning
     * false lets Handler.handleMessage also run.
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
    public void handleTimeConsumingOperation(final TimeConsumingOperationListener timeConsumingOperationListener) {
        // handleData runs on a new thread; its single emitted value is delivered on the main
        // thread, where handleView runs. If handleData throws, handleView is skipped and the error
        // goes to the second consumer.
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
     * 设置按钮灯效果
     *
     * @param textBtn 按钮
     * @param type    0：正常 1：不可用 2：灯光开
     */
    public void setTextBtn(TextView textBtn, int type) {
        // NORMAL gives full opacity and the normal text color selector, UNABLE gives white text at
        // 30% alpha, and STUDIED gives full opacity and the studied selector; any other type
        // leaves the button unchanged.
        if (type == NORMAL) {
            textBtn.setTextColor(getResources().getColor(R.color.white));
            textBtn.setAlpha(1.0f);
            textBtn.setTextColor(mActivity.getResources().getColorStateList(R.color.selector_text_audio_normal));
        } else if (type == UNABLE) {
            textBtn.setTextColor(getResources().getColor(R.color.white));
            textBtn.setAlpha(0.3f);
        } else if (type == STUDIED) {
            textBtn.setAlpha(1.0f);
            textBtn.setTextColor(mActivity.getResources().getColorStateList(R.color.selector_text_audio_studied));
        }
    }

    /**
     * 设置按钮灯效果
     *
     * @param imgBtn 按钮
     * @param type   0：正常 1：不可用 2：灯光开
     */
    public void setImageBtn(ImageView imgBtn, int type, int resIdNormal, int resIdStudied) {
        // Same three states as setTextBtn: UNABLE shows resIdNormal at 30% alpha with no tint
        // selector, and NORMAL and STUDIED differ in the image shown and the boolean passed to
        // SelectorUtil.
        if (type == NORMAL) {
            imgBtn.setImageResource(resIdNormal);
            imgBtn.setAlpha(1.0f);
            SelectorUtil.addImageTintSelector(mActivity, false, imgBtn,
                    resIdNormal, resIdStudied);
        } else if (type == UNABLE) {
            imgBtn.setImageResource(resIdNormal);
            imgBtn.setAlpha(0.3f);
        } else if (type == STUDIED) {
            imgBtn.setImageResource(resIdStudied);
            imgBtn.setAlpha(1.0f);
            SelectorUtil.addImageTintSelector(mActivity, true, imgBtn,
                    resIdNormal, resIdStudied);
        }
    }

    /**
     * 该设备没有该功能
     *
     * @param optStr 操作名称
     */
    public void showNoneOptMsg(String optStr) {
        // Shows a toast with the operation name inside quotes.
        BdToastUtil.show("该设备没有\"" + optStr + "\"功能");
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
        // Always returns 0 in this class.
        return 0;
    }

    /**
     * Holds only the most recent loading dialog; loadingDismiss can close only this one.
     */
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
        // The dialog is built on the calling thread, but show() is posted to the UI thread, so the
        // dialog can appear after this method returns.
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

    protected void showLoading(String str, int time) throws NoClassDefFoundError {
        // The time argument is passed on to BdLoadingUtil with the message; show() is posted only
        // when mActivity is non-null.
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

    protected void loadingDismiss() {
        // Only a dialog that is showing is cancelled and then dismissed; calling this with no
        // dialog, or again, does nothing.
        if (myLoading != null && myLoading.isShowing()) {
            myLoading.cancel();
            myLoading.dismiss();
        }
    }

    /**
     * The parent bean read from the last RESULT_JUMP_PARENT result.
     */
    protected Object parent;
    protected static final String KEY_PARENT_BEAN = "key_parent_bean";
    protected static final int
            REQUEST_CODE_UPDATE_DEVICE = 101,
            RESULT_JUMP_PARENT = 1;

    /**
     * 跳转到父设备详情页
     *
     * @param parent 父设备
     */
    protected void jumpParent(final Object parent) {
        // Arguments that are not a DeviceViewBean are ignored. A null etype, or no detail fragment
        // from RouterUtil, only shows a toast.
        if (parent instanceof DeviceViewBean) {
            DeviceViewBean par = (DeviceViewBean) parent;
            if (par.getEtype() == null) {
                BdToastUtil.show("暂无该设备详情");
            } else {
                BaseSupportBackFragment parentFragment = RouterUtil.getDeviceFragment(par);
                if (parentFragment != null) {
                    // In MainActivity the fragment is pushed onto this stack. In
                    // FullFrameLayoutActivity a new instance of that activity is launched with the
                    // bean instead, and the resolved fragment only confirms that a detail page
                    // exists; any other host does nothing.
                    if (mActivity instanceof MainActivity) {
                        start(parentFragment);
                    } else if (mActivity instanceof FullFrameLayoutActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_device_bean", par);
                        bundle.putBoolean("is_pop", false);
                        startActivity(FullFrameLayoutActivity.class, bundle);
                    }
                } else {
                    BdToastUtil.show("暂无此类型设备详情页");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code. A RESULT_JUMP_PARENT result must carry an intent with a
        // KEY_PARENT_BEAN extra, which is stored in parent before the jump; RESULT_DELETE_SUCCESS
        // pops this fragment.
        if (resultCode == RESULT_JUMP_PARENT) {
            jumpParent(parent = data.getSerializableExtra(KEY_PARENT_BEAN));
        } else if (resultCode == RESULT_DELETE_SUCCESS) {
            pop();
        }
    }

    public static final int RESULT_DELETE_SUCCESS = 12;

}
