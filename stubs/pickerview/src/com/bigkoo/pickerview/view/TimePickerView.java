// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A bottom dialog with year, month and day NumberPickers that hands the chosen day back as a Date.
 */
public class TimePickerView {
    private final Dialog mDialog;
    private final NumberPicker mYear, mMonth, mDay;
    private final Calendar mStart, mEnd;

    public TimePickerView(Context context, final OnTimeSelectListener listener, Calendar date,
                          Calendar start, Calendar end) {
        Calendar now = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        mStart = start;
        mEnd = end;
        // This stub shows a bottom Dialog, while the library by default adds its picker to the
        // activity's decor view.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        final Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        mYear = new NumberPicker(context);
        mMonth = new NumberPicker(context);
        mDay = new NumberPicker(context);
        for (NumberPicker p : new NumberPicker[]{mYear, mMonth, mDay}) {
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        mYear.setMinValue(start != null ? start.get(Calendar.YEAR) : 1900);
        mYear.setMaxValue(end != null ? end.get(Calendar.YEAR) : 2100);
        mYear.setValue(now.get(Calendar.YEAR));
        updateRanges();
        mMonth.setValue(now.get(Calendar.MONTH) + 1);
        updateRanges();
        mDay.setValue(now.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        mYear.setOnValueChangedListener(rangeUpdater);
        mMonth.setOnValueChangedListener(rangeUpdater);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
                if (listener != null) {
                    listener.onTimeSelect(c.getTime(), ok);
                }
                mDialog.dismiss();
            }
        });

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    /** Keeps month and day inside the range and inside the chosen month. */
    private void updateRanges() {
        int year = mYear.getValue();
        boolean first = mStart != null && year == mStart.get(Calendar.YEAR);
        boolean last = mEnd != null && year == mEnd.get(Calendar.YEAR);
        mMonth.setMinValue(first ? mStart.get(Calendar.MONTH) + 1 : 1);
        mMonth.setMaxValue(last ? mEnd.get(Calendar.MONTH) + 1 : 12);
        int month = mMonth.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        boolean firstMonth = first && month == mStart.get(Calendar.MONTH) + 1;
        boolean lastMonth = last && month == mEnd.get(Calendar.MONTH) + 1;
        mDay.setMinValue(firstMonth ? mStart.get(Calendar.DAY_OF_MONTH) : 1);
        mDay.setMaxValue(lastMonth ? mEnd.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * This stub returns nothing, while the library's setter returns the picker for chaining.
     */
    public void setOnDismissListener(final OnDismissListener listener) {
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss(TimePickerView.this);
            }
        });
    }

    public void show() {
        mDialog.show();
    }
}
