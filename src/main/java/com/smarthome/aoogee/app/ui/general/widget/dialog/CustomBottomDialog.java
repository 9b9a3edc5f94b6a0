/*
 * Shows a view supplied by the caller inside a bottom dialog from the FlycoDialog library, with
 * the width set by widthScale.
 */
package com.smarthome.aoogee.app.ui.general.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.LayoutAnimationController;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.base.BottomBaseDialog;

import java.util.ArrayList;

public class CustomBottomDialog extends BottomBaseDialog {

    /**
     * view is what the dialog displays; CenterView is only passed to the base constructor.
     */
    public CustomBottomDialog(Context context,View view,View CenterView,float widthScale) {
        super(context, CenterView);
        mContext = context;
        widthScale(widthScale);
        mView=view;
    }
    private Context mContext;
    private LayoutAnimationController lac;
    private ArrayList<DialogMenuItem> contents = new ArrayList<>();
    private final View mView;


    /**
     * Returns the view given to the constructor, the same instance on every call.
     */
    @Override
    public View onCreateView() {
        return mView;
    }

    @Override
    public void setUiBeforShow() {

    }
}
