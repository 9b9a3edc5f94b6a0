/*
 * Dialog that sets the view passed in as its content on construction and returns that same view
 * from getView for later lookups of its children.
 */
package com.smarthome.aoogee.app.ui.general.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog with the given theme whose content is the given view.
 */
public class MyDialog extends Dialog {
    private final View mView;

    public MyDialog(Context context, int theme, View view) {
        super(context, theme);
        mView = view;
        setContentView(view);
    }

    public View getView() {
        return mView;
    }
}
