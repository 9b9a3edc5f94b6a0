/*
 * Shows one guide image. initParams reads its drawable resource id from the arguments under
 * KEY_GUIDE_IMG, and initView applies it to the ImageView.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;

public class GuideFragment extends BaseFragment {

    public static final String KEY_GUIDE_IMG = "key_guide_img";

    /**
     * Drawable resource id of the image to show; 0 until initParams sets it.
     */
    private int mImageResource = 0;


    /**
     * 作用：获取到传递过来的参数
     *
     * @param extras
     */
    @Override
    public void initParams(Bundle extras) {
        super.initParams(extras);
        // The value is 0 when the key is absent.
        mImageResource = extras.getInt(KEY_GUIDE_IMG);
    }

    /**
     * 作用：初始化控件、setAdapter等
     * registerListener等操作
     *
     * @param rootView 用于调用findView()
     */
    @Override
    public void initView(View rootView) {

        ImageView view = findView(R.id.iv_img);
        view.setImageResource(mImageResource);

    }

    /**
     * 作用：初始化数据
     */
    @Override
    public void initData() {

    }

    /**
     * 作用：View的点击事件
     *
     * @param v
     */
    @Override
    public void viewClickEvent(View v) {

    }

    /**
     * 作用：设置布局
     *
     * @return
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_guide;
    }
}
