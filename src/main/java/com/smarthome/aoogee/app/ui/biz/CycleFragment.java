/*
 * A fragment whose two buttons each open a fresh CycleFragment: tv_next passes it to start, and
 * tv_next_with_close passes it to startWithPop.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

public class CycleFragment extends BaseSupportBackFragment {
    private static final String ARG_NUMBER = "arg_number";

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_circle;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View container) {
        findView(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new instance, so repeated taps open one new screen per tap.
                CycleFragment fragment=new CycleFragment();
                start(fragment);
            }
        });

        findView(R.id.tv_next_with_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CycleFragment fragment=new CycleFragment();
                startWithPop(fragment);
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {

    }
}
