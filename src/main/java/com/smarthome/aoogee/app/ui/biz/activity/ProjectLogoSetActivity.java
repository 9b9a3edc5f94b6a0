package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideEngine;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick one image, crop it and save its path as the project logo; other screens are
 * told through a 4441 event.
 */
public class ProjectLogoSetActivity extends BaseSupportActivity {
    TextView tvSelectPic;
    ImageView ivLogo;
    TextView tvClean;
    TextView tvSave;

    @Override
    public void initView() {
        tvSelectPic = findView(R.id.tv_pic);
        tvSelectPic.setOnClickListener(this);
        ivLogo = findView(R.id.iv_logo);
        tvClean = findView(R.id.tv_clean);
        tvClean.setOnClickListener(this);
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // An empty saved path means no logo, so the view is cleared and no load is tried.
        String path = StoreAppMember.getInstance().loadLogoImg(mActivity);
        if (StringUtils.isEmpty(path)) {
            ivLogo.setImageDrawable(null);
        } else {
            GlideUtil.loadImage(path, ivLogo);
        }

    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_pic:
                selectPic();
                break;
            case R.id.tv_clean:
                ivLogo.setImageDrawable(null);
                imgCutPath = null;
                // Clearing saves "" as the path, which initData reads back as no logo.
                StoreAppMember.getInstance().saveLogoImg("", mActivity);
                EventBus.getDefault().post(new MessageEvent(4441, null));
                BdToastUtil.show("已清空");
                break;
            case R.id.tv_save:
                // Saving before any image is chosen keeps the old path but still sends the event
                // and toast.
                if (!StringUtils.isEmpty(imgCutPath)) {
                    StoreAppMember.getInstance().saveLogoImg(imgCutPath, mActivity);
                }
                EventBus.getDefault().post(new MessageEvent(4441, null));
                BdToastUtil.show("保存成功");
                break;
        }
    }

    private void selectPic() {
        // Result comes back in onActivityResult with request code REQUEST_CODE_FRAGMENT_MODIFY_LOGO.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)//主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
                .maxSelectNum(1)// 最大图片选择张数 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(1)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 ture or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .imageFormat(".png")//拍照保存图片格式后缀,默认jpeg  用法：PictureMimeType.PNG
                .enableCrop(true)// 是否裁剪 true or false
                .compress(false)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .imageEngine(new GlideEngine(150, 100))// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(15, 3)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .isDragFrame(true)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(MainActivity.REQUEST_CODE_FRAGMENT_MODIFY_LOGO);//结果回调onActivityResult code

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is only logged; cancel is handled because the result list is then empty
        // and the size check skips it.
        if (requestCode == MainActivity.REQUEST_CODE_FRAGMENT_MODIFY_LOGO) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            if (result.size() > 0) {
                Log.e(TAG, "onActivityResult: 选择图片" + result.get(0).getPath());
                Log.i(TAG, "onActivityResult: " + resultCode);
                // The cropped path is kept, not the original, since crop is on; it is only stored
                // when tv_save is tapped.
                imgCutPath = result.get(0).getCutPath();
                GlideUtil.loadImage(result.get(0).getCutPath(), ivLogo);
            }
        }
    }

    String imgCutPath;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_family_logo_set;
    }

}
