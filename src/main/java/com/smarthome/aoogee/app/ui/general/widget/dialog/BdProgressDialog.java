/*
 * Shows one progress dialog at a time, kept in static fields. Each show call first closes the
 * current dialog, builds a new one from the layout with the given message or a default text, and
 * shows it at once; dismiss() closes it later. Both steps are skipped when the stored context is
 * an Activity that has been destroyed.
 */
package com.smarthome.aoogee.app.ui.general.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.utils.StringUtils;

/**
 * Description: ProgressDialog 加载框
 */
public class BdProgressDialog {


    /**
     * Context of the last show call. dismiss() checks it so it doesn't touch a dialog whose
     * Activity is gone.
     */
    private static Context mContext;

    private static Dialog mDialog;


    public static void dismiss() {
        if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
            return;
        }

        if (mDialog != null && mDialog.isShowing()) {
            if (mContext != null) {
                try{
                    mDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    public static void show(Context context) {
        show(context,true,true,null);
    }

    public static void show(Context context,String lodingTipMessage) {
        show(context,true,true, lodingTipMessage);
    }

    public static void showEnableClose(Context context) {
        show(context,true,true, null);
    }

    public static void show(Context context,boolean isable, boolean isOutAble, String lodingTipMessage) {
        // Closes the previous dialog before its context is replaced below.
        dismiss();
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_loading, null);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        if(!StringUtils.isEmpty(lodingTipMessage)){
            tvTitle.setText(lodingTipMessage);
        }else{
            tvTitle.setText("加载中...");
        }
        // Checked after inflating. A destroyed Activity gets no dialog, and mDialog keeps the old
        // one, which is already dismissed.
        if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
            return;
        }
        mDialog = new MyDialog(mContext, R.style.progressLoding, contentView);
        // Overridden two lines below by isOutAble.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(isable);
        mDialog.setCanceledOnTouchOutside(isOutAble);
        mDialog.show();
    }
}
