/*
 * Opens a full-screen page for one asset picture, growing it out of the tapped ImageView with a
 * shared-element transition. The picture is loaded with GlideUtil, and any tap closes the page
 * with the reverse transition.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.GlideUtil;

/**
 * Shows a device picture from the assets full screen, grown out of the small picture that was
 * tapped. A tap closes it.
 */
public class ImageShowActivity extends BaseActivity {
    private static final String KEY_IMAGE_PATH = "key_image_path";
    private static final String TRANSITION_NAME = "image_show";

    private String mImagePath;

    /**
     * imagePath is a picture in the assets, as GlideUtil.loadImageFromAssert takes it.
     */
    public static void startImageActivity(Activity activity, ImageView imageView, String imagePath) {
        Intent intent = new Intent(activity, ImageShowActivity.class);
        intent.putExtra(KEY_IMAGE_PATH, imagePath);
        // The source view and this page's ImageView must carry the same transition name, which
        // initView sets again. Otherwise no shared-element animation is matched.
        ViewCompat.setTransitionName(imageView, TRANSITION_NAME);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, TRANSITION_NAME);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // BaseActivity passes an empty Bundle when there are no extras, so a missing path leaves
        // mImagePath null rather than failing here.
        if (bundle != null) {
            mImagePath = bundle.getString(KEY_IMAGE_PATH);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_image_show;
    }

    @Override
    public void initView() {
        ImageView ivImage = findView(R.id.iv_image);
        ViewCompat.setTransitionName(ivImage, TRANSITION_NAME);
        GlideUtil.loadImageFromAssert(mActivity, mImagePath, ivImage);
        ivImage.setOnClickListener(this);
        // Taps on the picture and on the background both reach viewClickEvent through
        // BaseActivity.onClick, which drops taps within 300 ms of the last accepted one.
        findView(R.id.parent).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void viewClickEvent(View v) {
        // Plays the return transition back into the small picture before the page finishes.
        ActivityCompat.finishAfterTransition(this);
    }
}
