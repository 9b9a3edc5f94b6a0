/*
 * Shows iOS-style loading dialogs held in static fields and closes them on a timer. Two dialogs
 * are kept apart: the one from createIOSLoading, which is also put in a list that cancel() clears,
 * and the one from showXmlLoading, which only cancelXml() closes. Each create call either reuses
 * the dialog that is already showing, changing its text and restarting its timeout, or inflates a
 * new one. The timeout is posted to a shared Handler as delay seconds times 1000 milliseconds;
 * when it fires it closes the dialog and then calls the optional MyDialogListener. Both dialogs
 * write their hint through one shared TextView field, so update() reaches whichever dialog was
 * built last.
 */
package com.smarthome.aoogee.app.ui.general.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 自定义ios风格的加载框
 */

public class BdLoadingUtil {

    //Dialog加载页
    private static TextView textView;
    static ImageView ivCancel;
    /**
     * Created with no Looper argument, so timeouts run on the Looper of the thread that first
     * loads this class, and that thread must have one.
     */
    static Handler mThread = new Handler();
    /**
     * Pending timeout for the createIOSLoading dialog. It is kept so a later call can remove it
     * before posting a new one, which leaves at most one active.
     */
    static Runnable rTimeout;
    /**
     * Pending timeout for the showXmlLoading dialog. It is kept apart from rTimeout so the two
     * timers don't cancel each other.
     */
    static Runnable xmlTimeout;
    /**
     * Every dialog built by createIOSLoading is added here, so cancel() also closes older ones
     * after mDialog has moved on to a newer one.
     */
    private final static List<Dialog> dialogList = new ArrayList<>();
    private static final ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(4);

    private final static ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread() {
                @Override
                public void run() {
                    r.run();
                }
            };
        }
    };
    /**
     * Latest dialog from createIOSLoading. It stays set after cancel(), but isShowing() is then
     * false, so the next create call builds a new one.
     */
    private static MyDialog mDialog = null;
    private static MyDialog xmlDialog = null;

    /**
     * 创建(默认3秒超时)
     */
    public static MyDialog createIOSLoading(Context context, String loadingText) {
        return createIOSLoading(context, loadingText, 3);
    }

    /**
     * 创建
     */
    public static MyDialog createIOSLoading(Context context, String loadingText, int delay) {
        return createIOSLoading(context, loadingText, delay, null);
    }

    /**
     * 创建
     */
    public static MyDialog createIOSLoading(Context context, String loadingText, int delay, DialogInterface.OnCancelListener listener) {
        return createIOSLoading(context, loadingText, delay, listener, null);
    }

    /**
     * 创建
     */
    public static MyDialog createIOSLoading(Context context, String loadingText, int delay, DialogInterface.OnCancelListener onCancelListener, MyDialogListener listener) {
        // isCancel defaults to true, so the back key can cancel the dialog.
        return createIOSLoading(context, loadingText, delay, true, onCancelListener, listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public static MyDialog createIOSLoading(Context context, String loadingText, int delay, boolean isCancel, DialogInterface.OnCancelListener onCancelListener, MyDialogListener listener) {
        // No finish listener is passed, so the close icon keeps the visibility set in its layout.
        return createIOSLoading(context, loadingText, delay, isCancel, onCancelListener, null, listener);
    }

    /**
     * The dialog is returned without being shown, and the caller shows it. Example: delay 3 posts
     * the timeout at 3000 ms, after which cancel() runs and then listener.onTimeout().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public static MyDialog createIOSLoading(Context context, String loadingText, final int delay, boolean isCancel, DialogInterface.OnCancelListener onCancelListener, final View.OnClickListener finishListener, final MyDialogListener listener) {

        // Reuse path: while the dialog is showing, a second call changes its text and restarts the
        // timer instead of stacking another dialog. Here the text is set even when loadingText is
        // empty, unlike the new-dialog path.
        if (mDialog != null && mDialog.isShowing()) {
            if (textView != null) textView.setText(loadingText);
            if (finishListener != null) {
                ivCancel.setVisibility(View.VISIBLE);
                ivCancel.setOnClickListener(finishListener);
            }
            mThread.removeCallbacks(rTimeout);
            // 等待 delay秒
            mThread.postDelayed(rTimeout = new Runnable() {
                @Override
                public void run() {
                    cancel();
                    if (listener != null) listener.onTimeout();
                }
            }, delay * 1000L);
            return mDialog;
        }
        // Falls back to the application context when none is given.
        if (context == null) context = MyApplication.getInstance();
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ios_dialog_loading, null);// 得到加载view
        ivCancel = view.findViewById(R.id.iv_cancel);
        if (finishListener != null) {
            ivCancel.setVisibility(View.VISIBLE);
            ivCancel.setOnClickListener(finishListener);
        }
        textView = view.findViewById(R.id.tv_ios_loading_dialog_hint);// 加载文字
        // Empty text keeps the layout's default hint.
        if (!StringUtils.isEmpty(loadingText)) textView.setText(loadingText);
        mDialog = new MyDialog(context, R.style.TransDialog, view);
        dialogList.add(mDialog);
        mDialog.setContentView(view);// 设置布局
        mDialog.setCanceledOnTouchOutside(false);
        // isCancel only controls back-key cancelling; outside touches never cancel this dialog.
        mDialog.setCancelable(isCancel);
        mDialog.setOnCancelListener(onCancelListener);
        // Drops a timeout left over from an earlier dialog so it can't close this new one early.
        mThread.removeCallbacks(rTimeout);
        mThread.postDelayed(rTimeout = new Runnable() {
            @Override
            public void run() {
                cancel();
                if (listener != null) listener.onTimeout();
            }
        }, delay * 1000L);
        return mDialog;
    }

    /**
     * A dialog must have been created first, since textView is only set there. It writes to the
     * view of whichever dialog, main or xml, was built last.
     */
    public static void update(String content) {
        textView.setText(content);
        Log.i("BdLoadingUtil", "update: "+content);
    }

    public static void updateDelay(int delay) {
        updateDelay(delay, null);
    }

    /**
     * Restarts the main dialog's timer from now, with a new delay and listener. For example,
     * updateDelay(10) closes it 10000 ms later unless cancel() runs first. Any listener passed
     * earlier is dropped.
     */
    public static void updateDelay(final int delay, final MyDialogListener listener) {
        mThread.removeCallbacks(rTimeout);
        // 等待 delay秒
        mThread.postDelayed(rTimeout = new Runnable() {
            @Override
            public void run() {
                cancel();
                if (listener != null) listener.onTimeout();
            }
        }, delay * 1000L);
    }

    /**
     * Closes every dialog in dialogList, not just mDialog, and removes the pending timeout so it
     * can't fire afterwards. The xml dialog is left alone.
     */
    public static void cancel() {
        if (mThread != null) mThread.removeCallbacks(rTimeout);//清除超时任务
        try {
            for (int i = 0; i < dialogList.size(); i++)

            {
                Dialog dialog = dialogList.get(i);
                if (dialog != null) {
                    // cancel() comes first so any OnCancelListener set at creation runs, then
                    // dismiss() follows.
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
            // Emptied so the list only ever holds dialogs that are not yet closed.
            dialogList.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike createIOSLoading, this dialog isn't added to dialogList, so cancel() leaves it open.
     * It has no close-icon listener, is always back-cancelable, and context must not be null here.
     * It is returned without being shown.
     */
    public static MyDialog showXmlLoading(Context context, String loadingText, final int delay, final MyDialogListener listener) {
        if (xmlDialog != null && xmlDialog.isShowing()) {
            if (textView != null) textView.setText(loadingText);
            // When the dialog is reused, this reschedules xmlTimeout, and the runnable calls
            // cancelXml().
            mThread.removeCallbacks(xmlTimeout);
            // 等待 delay秒
            mThread.postDelayed(xmlTimeout = new Runnable() {
                @Override
                public void run() {
                    cancelXml();
                    if (listener != null) listener.onTimeout();
                }
            }, delay * 1000L);
            return xmlDialog;
        }
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ios_dialog_loading, null);// 得到加载view
        ivCancel = view.findViewById(R.id.iv_cancel);
        textView = view.findViewById(R.id.tv_ios_loading_dialog_hint);// 加载文字
        if (!StringUtils.isEmpty(loadingText)) textView.setText(loadingText);
        xmlDialog = new MyDialog(context, R.style.TransDialog, view);
        xmlDialog.setContentView(view);// 设置布局
        xmlDialog.setCanceledOnTouchOutside(false);
        xmlDialog.setCancelable(true);
        mThread.removeCallbacks(xmlTimeout);
        mThread.postDelayed(xmlTimeout = new Runnable() {
            @Override
            public void run() {
                cancelXml();
                if (listener != null) listener.onTimeout();
            }
        }, delay * 1000L);
        return xmlDialog;
    }

    /**
     * Closes only the xml dialog and removes its pending timeout.
     */
    public static void cancelXml() {
        if (mThread != null) mThread.removeCallbacks(xmlTimeout);//清除超时任务
        try {
            if (xmlDialog != null) {
                xmlDialog.cancel();
                xmlDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static View.OnClickListener stopListener;

    /**
     * onTimeout is called after the timed-out dialog has already been closed.
     */
    public interface MyDialogListener {
        void onTimeout();
    }
}
