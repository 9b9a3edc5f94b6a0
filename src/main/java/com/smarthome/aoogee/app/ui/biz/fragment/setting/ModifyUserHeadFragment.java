/*
 * Lets the user view or replace their avatar image. selectCivHead asks for photo permissions
 * through PermissionX and, once every permission is granted, opens the PictureSelector gallery for
 * exactly one image, started with MainActivity's request code. The selection comes back to
 * onMoonEvent as a MessageEvent of type 3 whose content is the result Intent. onMoonEvent keeps
 * the chosen path in mList_imgUrl and previews it. The confirm button writes that path to
 * loginInfo, saves it through StoreAppMember.saveHeadImg, posts a MessageEvent of type 2 and
 * closes the fragment. When Constant.isAppStore is set, both buttons are hidden and the screen
 * only shows the current avatar.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.views.MyActionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideEngine;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * describe：用户修改头像
 */
public class ModifyUserHeadFragment extends BaseSupportBackFragment {

    public static final int CODE_REQUEST_UPLOADIMAGE_PERMISSIONS = 0; //请求权限代码

    private ImageView mIv_head;
    private final boolean mIsUpdateUserInfo = false;
    /**
     * Holds at most one path, because it is cleared before each add. An empty list means nothing
     * has been picked yet, and the confirm button refuses to proceed.
     */
    private final ArrayList<String> mList_imgUrl = new ArrayList<>();
    private LoginInfo loginInfo;
    private MyActionBar myActionBar;

    @Override
    public void onMoonEvent(MessageEvent event) {
        // Only type 3 events are handled, and their content must be the picker's result Intent for
        // the cast to succeed. Other event types are ignored.
        if (event.getType() == 3) {
            List<LocalMedia> lists = PictureSelector.obtainMultipleResult((Intent) event.getContent());
            // An empty selection leaves the earlier choice and its preview unchanged.
            if (lists.size() > 0) {
                AppLog.e("ModifyUserHeadFragment", "选择头像图片" + lists.get(0).getPath());
                mList_imgUrl.clear();
                mList_imgUrl.add(lists.get(0).getPath());
                //显示图片

                GlideUtil.loadAvatarImage(lists.get(0).getPath(), mIv_head);
            }
        }
    }


    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);

        // Loaded during parameter setup, so the record is available before any click handler uses
        // it.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
    }

    @Override
    public void initView(View view) {
        mIv_head = findView(R.id.iv_head);
        // The initial preview comes from the separately saved head image, not from
        // loginInfo.getUserHead().
        GlideUtil.loadAvatarImage(StoreAppMember.getInstance().loadHeadImg(mActivity), mIv_head);

        myActionBar = findView(R.id.myActionBar);
        findView(R.id.btn_select).setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);

        // When the app-store flag is set, both buttons are hidden, so selection and saving cannot
        // be reached from this screen.
        if (Constant.isAppStore) {
            findView(R.id.btn_select).setVisibility(View.GONE);
            findView(R.id.btn_sure).setVisibility(View.GONE);
            myActionBar.setTitle("查看头像");
        }else {
            findView(R.id.btn_select).setVisibility(View.VISIBLE);
            findView(R.id.btn_sure).setVisibility(View.VISIBLE);
            myActionBar.setTitle("修改头像");
        }



    }

    @Override
    public void initData() {
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                selectCivHead();
                break;
            case R.id.btn_sure:
                if (mList_imgUrl.size() == 0) {
                    BdToastUtil.show("请选择头像");
                    return;
                }
                // The path is set on loginInfo and also saved on its own through saveHeadImg,
                // which is the value initView reads back for the preview.
                loginInfo.setUserHead(mList_imgUrl.get(0));
                StoreAppMember.getInstance().saveHeadImg(loginInfo.getUserHead(), mActivity);

                // Posted after the new path is saved, so any subscriber that reads the stored head
                // image already sees the new value.
                EventBus.getDefault().post(new MessageEvent(2, null));

                pop();
                break;
        }
    }

    private void selectCivHead() {

        String[] permissionArr = AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO;
        // API 33 (TIRAMISU) and above use a separate permission list from older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionArr = AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO_13;
        }

        PermissionX.init(this)
                .permissions(permissionArr)
                // 1、必须具备的权限、2、需要给用户解释
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        String message;
                        message = "修改头像为本地图片，需要允许图片权限";
                        scope.showRequestReasonDialog(deniedList, message, "我知道了", "取消");
                    }
                })
                .explainReasonBeforeRequest()
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // The picker opens only when every requested permission is granted, and a
                        // partial grant takes the settings path. The picker is limited to a single
                        // image (min and max 1), allows the camera, and turns off cropping and
                        // compression.
                        if (allGranted) {
                            //跳转选择图片
                            PictureSelector.create(mActivity)
                                    .openGallery(PictureMimeType.ofImage())
                                    .theme(R.style.picture_white_style)
                                    .maxSelectNum(1)
                                    .minSelectNum(1)
                                    .imageSpanCount(4)
                                    .selectionMode(PictureConfig.SINGLE)
                                    .previewImage(true)
                                    .previewVideo(false)
                                    .enablePreviewAudio(false)
                                    .isCamera(true)
                                    .isZoomAnim(true)
                                    .enableCrop(false)
                                    .compress(false)
                                    .synOrAsy(true)
                                    .imageEngine(new GlideEngine(160, 160))
                                    .withAspectRatio(1, 1)
                                    .hideBottomControls(true)
                                    .isGif(true)
                                    .freeStyleCropEnabled(false)
                                    .circleDimmedLayer(true)
                                    .showCropFrame(true)
                                    .showCropGrid(true)
                                    .openClickSound(true)
                                    .isDragFrame(true)
                                    .minimumCompressSize(100)
                                    .rotateEnabled(true)
                                    .scaleEnabled(true)
                                    .forResult(MainActivity.CODE_FRAGMENT_MODIFY_USER_HEAD);

                        } else {

                            // On denial, this dialog's button closes the dialog and opens the
                            // system details page for this app so the user can grant the
                            // permission there.
                            BdDialogUtil.textDialogBlack(mActivity, "上传头像，需要允许图片权限。如需使用该功能，请允许该权限。", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    //打开APP权限设置
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:" URI
                                    // naming the app whose settings page to open.
                                    intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    }
                });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_modify_user_head;
    }


}
