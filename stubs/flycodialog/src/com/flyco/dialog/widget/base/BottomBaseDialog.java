// Stand-in for FlycoDialog's BottomBaseDialog: a BaseDialog pinned to the bottom of the screen.
package com.flyco.dialog.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public abstract class BottomBaseDialog extends BaseDialog<BottomBaseDialog> {

    /** animateView is accepted for the callers' constructor; nothing behind the dialog is animated. */
    public BottomBaseDialog(Context context, View animateView) {
        super(context);
    }

    @Override
    protected int gravity() {
        // Only the position changes here; the library's BottomBaseDialog also slides its content
        // up from the bottom when shown and back down when dismissed.
        return Gravity.BOTTOM;
    }
}
