/*
 * Shows the manual search layout and, when tv_next is tapped, opens AddDeviceSuccessActivity; the
 * fragment itself is the click listener and loads no data.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.activity.AddDeviceSuccessActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;

public class MamualSearchFragment extends BaseSupportFragment {
    @Override
    public void initView(View view) {
        findView(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void viewClickEvent(View view) {
        // Only tv_next is handled; other ids fall through with no action.
        switch (view.getId()) {
            case R.id.tv_next:
                startActivity(AddDeviceSuccessActivity.class);
                break;
        }

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_mamual_search;
    }

    @Override
    public void initData() {

    }
}
