/*
 * Shows an inflated layout as a floating window placed bottom-center on the screen through the
 * system WindowManager, rather than drawing this View itself. setLayout() must run before show(),
 * or show() returns without adding anything. The isShowing flag is shared by show(), dismiss() and
 * isShow(), so dismiss() only removes a view that show() added. Tapping the layout's tv_dismiss
 * child calls the listener and then closes the window.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.utils.CommonUtils;

/**
 *  悬浮窗
 */
public class OverlayWindow extends View {

    boolean isShowing = false;
    WindowManager wm = null;
    WindowManager.LayoutParams wmParams = null;
    Context mContext;
    View mContentView ;
    private FloatClickListener mListener;

    public OverlayWindow(Context context) {
        super(context);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wmParams == null){
            wmParams = new WindowManager.LayoutParams();
        }
        mContext = context;
    }


    public void setLayout(int layoutResId){

        // Inflating with a null parent drops the root's own layout params, so the window size
        // comes only from the params set in show().
        mContentView = LayoutInflater.from(mContext).inflate(layoutResId,null);
        // The layout must contain a view with id tv_dismiss; without it findViewById returns null
        // and this call throws.
        mContentView.findViewById(R.id.tv_dismiss).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null)
                    mListener.onFloatClick(view);
                // The listener runs first, so it still sees the content view attached to the
                // window.
                dismiss();
            }
        });
    }


    public void show() {
        if(mContentView == null) return;
        // From API 26 apps can no longer use TYPE_SYSTEM_ALERT, so TYPE_APPLICATION_OVERLAY is
        // used there instead.
        if (Build.VERSION.SDK_INT < 26){
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }else {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        wmParams.format = 1;

        /*
          这里的flags也很关键
          作用是可以随意点击悬浮窗以外的地方，不设置的话，屏幕会一直有一个透明layout在拦截点击事件
         */
        wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.alpha = 1f;
        wmParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;

        wmParams.x = 0;
        // With BOTTOM gravity, y counts up from the bottom edge, so the window sits 60dp above the
        // bottom of the screen.
        wmParams.y = CommonUtils.dip2px(mContext,60);
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wm.addView(mContentView, wmParams);
        isShowing = true;
	}
    
	public void dismiss() {
        if(mContentView != null && isShowing){
            // Does nothing unless show() was called since the last dismiss().
            wm.removeView(mContentView);
            isShowing = false;
        }

	}


    public boolean isShow(){
        return isShowing;
    }


    public void setOnFloatListener(FloatClickListener listener){
        mListener = listener;
    }

    public interface FloatClickListener{
        void onFloatClick(View view);
    }


}
