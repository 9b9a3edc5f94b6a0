/*
 * Shows a bottom dialog with a three-column keypad whose keys send command oids. KeyAdapter lists
 * keys in KEY_ORDER, so the grid reads 1 to 9 and then 0, and key d takes the oid at index d of
 * the array passed in. updateUIByState stores the learning flag and the learned oids, then
 * refreshes the grid so learned keys get their own colour. Each key tap calls
 * MyApplication.playBtnBeef and then hands the key's oid to the listener, and the cancel button
 * only dismisses.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.MyApplication;

import java.util.List;

/**
 * Number keypad at the bottom of the screen. Key n sends the n-th oid of the array given to the
 * constructor (keys 1..9, then 0). In infrared learning mode, learned keys are marked.
 */
public class KeyboardDialog extends Dialog {
    /**
     * Grid order of the digits. Position 9, the last cell, is digit 0, so in three columns it sits
     * alone on a fourth row under 1..9.
     */
    private static final int[] KEY_ORDER = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};

    /**
     * Indexed by digit, not by grid position, so index 0 holds the oid for key 0.
     */
    private final String[] mNumberOids;
    private final KeyAdapter mAdapter = new KeyAdapter();
    private boolean mIsInfraredLearning;
    private List<String> mLearnedOids;
    private DialogKeyboardOnClickListener mListener;

    public KeyboardDialog(Context context, String[] numberOids) {
        super(context, R.style.MyDialog);
        mNumberOids = numberOids;
        setContentView(R.layout.dialog_bottom_gridview);
        GridView gridView = findViewById(R.id.gridView);
        gridView.setNumColumns(3);
        gridView.setAdapter(mAdapter);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setDialogKeyboardOnClickListener(DialogKeyboardOnClickListener listener) {
        mListener = listener;
    }

    public void updateUIByState(boolean isInfraredLearning, List<String> learnedOids) {
        mIsInfraredLearning = isInfraredLearning;
        mLearnedOids = learnedOids;
        mAdapter.notifyDataSetChanged();
    }

    private class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // At most ten keys are shown, and none when the array is null.
            return mNumberOids == null ? 0 : Math.min(KEY_ORDER.length, mNumberOids.length);
        }

        @Override
        public Object getItem(int position) {
            return mNumberOids[KEY_ORDER[position]];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are recycled, so everything below, including the click listener, is set
                // again for the current position.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_gridview, parent, false);
            }
            TextView tvKey = convertView.findViewById(R.id.textView);
            final int digit = KEY_ORDER[position];
            final String oid = mNumberOids[digit];
            tvKey.setText(String.valueOf(digit));
            // Learned colouring applies only in learning mode. Outside it, every key uses the
            // normal selector.
            boolean learned = mIsInfraredLearning && mLearnedOids != null && mLearnedOids.contains(oid);
            ColorStateList color = getContext().getResources().getColorStateList(
                    learned ? R.color.selector_text_audio_studied : R.color.selector_text_audio_normal);
            tvKey.setTextColor(color);
            tvKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.playBtnBeef();
                    if (mListener != null) {
                        // The oid is captured when this view is bound, so a recycled view always
                        // sends the oid of its current key.
                        mListener.onClick(oid);
                    }
                }
            });
            return convertView;
        }
    }

    public interface DialogKeyboardOnClickListener {
        void onClick(String oid);
    }
}
