/*
 * Holds a context and a PickerTimeSelect, and nests SelectorParams, a settings holder for a time
 * picker that defaults to hours, value 0, step 1 and seconds shown.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.content.Context;

class SelectorController {
    private final Context context;
    private final PickerTimeSelect pts;

    SelectorController(Context context, PickerTimeSelect pts) {
        this.context = context;
        this.pts = pts;
    }

    static class SelectorParams {
        public Context context;
        public PickerTimeSelect.TIME_UNIT timeUnit; //默认是实现的小时
        public int timeVal = 0; //结果数值
        /**
         * Both limits are left at 0 until a caller sets them.
         */
        public int lowerLimit;
        public int upperLimit;
        public int interval = 1;//默认间隔为 1
        public boolean hideSecond = false;

        public SelectorParams(Context context) {
            this.context = context;
            this.timeUnit = PickerTimeSelect.TIME_UNIT.HOUR;
        }
    }
}
