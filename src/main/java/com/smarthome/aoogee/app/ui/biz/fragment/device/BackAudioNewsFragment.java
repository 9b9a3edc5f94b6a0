/*
 * Shows the news-radio layout with a back button that pops the fragment; initData does nothing.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

/**
 * 新闻电台
 */
public class BackAudioNewsFragment extends BaseSupportBackFragment {



    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_back_audio_news;
    }

    @Override
    public void initView(View container) {
        // Registering the fragment as the listener sends back-button clicks to viewClickEvent.
        findView(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                pop();
                break;
        }
    }

}
