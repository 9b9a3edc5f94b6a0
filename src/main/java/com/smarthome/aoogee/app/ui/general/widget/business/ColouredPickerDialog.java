/*
 * Wraps a Dialog that holds a ColorPickerView and forwards its colours to DialogOnClickListener.
 * Picker callbacks marked fromUser go to onChange while the user drags. The cancel and confirm
 * buttons dismiss the dialog and then report the picker's current colour through onCancel or
 * onSelected. show opens the dialog and, in a posted runnable, moves the selector to the given
 * colour or to the centre.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.smarthome.aoogee.R;

/**
 * Colour wheel dialog. Dragging reports each colour through onChange; confirm reports the
 * colour through onSelected, cancel through onCancel.
 */
public class ColouredPickerDialog {
    private final Dialog mDialog;
    private final ColorPickerView mColorPickerView;
    private DialogOnClickListener mListener;

    public ColouredPickerDialog(Context context) {
        mDialog = new Dialog(context, R.style.MyDialog);
        mDialog.setContentView(R.layout.dialog_coloured_picker);
        mColorPickerView = mDialog.findViewById(R.id.colorPickerView);
        // Only fromUser events pass, so the selection made in show does not trigger onChange.
        mColorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                if (fromUser && mListener != null) {
                    mListener.onChange(envelope.getColor());
                }
            }
        });
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mListener != null) {
                    // Cancel still reports the picker's current colour, which may be one the user
                    // dragged to.
                    mListener.onCancel(mColorPickerView.getColor());
                }
            }
        });
        mDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.onSelected(mColorPickerView.getColor());
                }
            }
        });
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setDialogOnClickListener(DialogOnClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the dialog with the given colour selected, or the centre of the wheel when null.
     */
    public void show(final Integer color) {
        mDialog.show();
        // Posted to the picker's message queue, so the selection runs after the dialog's view has
        // been laid out.
        mColorPickerView.post(new Runnable() {
            @Override
            public void run() {
                if (color == null) {
                    mColorPickerView.selectCenter();
                    return;
                }
                try {
                    // selectByHsvColor declares IllegalAccessException. If it throws, the selector
                    // falls back to the centre.
                    mColorPickerView.selectByHsvColor(color);
                } catch (IllegalAccessException e) {
                    mColorPickerView.selectCenter();
                }
            }
        });
    }

    public interface DialogOnClickListener {
        void onSelected(int color);

        void onCancel(int color);

        void onChange(int color);
    }
}
