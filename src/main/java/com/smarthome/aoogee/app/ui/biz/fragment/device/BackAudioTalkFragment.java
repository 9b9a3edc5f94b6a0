/*
 * Shows a static back-audio talk layout. The back image pops this fragment, and initData loads
 * nothing.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

public class BackAudioTalkFragment extends BaseSupportBackFragment {

    @Override
    public void initView(View view) {

        findView(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_back_audio_talk;
    }

    @Override
    public void viewClickEvent(View v) {
        if (v.getId() == R.id.img_back){
            pop();
        }
    }

    @Override
    public void initData() {

    }
}
