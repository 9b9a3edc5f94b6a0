/*
 * Shows a bottom-anchored dialog with a four-column grid of DeviceIBean commands and a cancel
 * button. The adapter reports taps through its own listener, and the dialog dismisses itself
 * before relaying each tap to DialogBottomOnClickListener. Both updateUIByState overloads pass a
 * list to the adapter, turning null into an empty list. The adapter starts empty, so the grid
 * shows nothing until one of them is called.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.widget.business.adapter.BottomGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog at the bottom of the screen with a grid of commands. Tapping one reports it and closes
 * the dialog.
 */
public class BottomGridViewDialog extends Dialog {
    private final BottomGridViewAdapter mAdapter;
    private DialogBottomOnClickListener mListener;

    public BottomGridViewDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_bottom_gridview);
        GridView gridView = findViewById(R.id.gridView);
        gridView.setNumColumns(4);
        mAdapter = new BottomGridViewAdapter(context, new ArrayList<DeviceIBean>());
        mAdapter.setAdapterOnListener(new BottomGridViewAdapter.AdapterOnClickListener() {
            @Override
            public void onClick(int position, DeviceIBean deviceIBean) {
                // Dismiss runs before the callback, so the dialog is already closing when the
                // listener acts.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(position, deviceIBean);
                }
            }
        });
        gridView.setAdapter(mAdapter);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Anchors the window to the bottom at full width, with its height following the content.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setDialogBottomOnClickListener(DialogBottomOnClickListener listener) {
        mListener = listener;
    }

    /**
     * In infrared learning mode, commands whose oid is in learnedOids are marked as learned.
     */
    public void updateUIByState(boolean isInfraredLearning, List<DeviceIBean> list, List<String> learnedOids) {
        // A null list becomes an empty one here. learnedOids is passed to the adapter as given,
        // including null.
        mAdapter.updateData(isInfraredLearning, list == null ? new ArrayList<DeviceIBean>() : list, learnedOids);
    }

    public void updateUIByState(List<DeviceIBean> list) {
        mAdapter.updateData(list == null ? new ArrayList<DeviceIBean>() : list);
    }

    public interface DialogBottomOnClickListener {
        void onClick(int position, DeviceIBean deviceIBean);
    }
}
