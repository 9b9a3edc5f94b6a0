/*
 * Creates or edits a scene child made of a name, an area, a list of device actions and an optional
 * picture that is kept only on the device. A SetSceneResultBean in the arguments switches the
 * screen to edit mode, and then initData rebuilds the selected devices from that bean's
 * sceneControl JSON using the application's device view map. The area and the devices are picked
 * in child fragments whose results come back through onFragmentResult, while a picked photo
 * arrives as a type 4 MessageEvent. Each of these paths updates the shared fields and then calls
 * resetUI or refreshes the adapter. submit checks those fields, sends an add or update request,
 * stores the picture path under the scene id on success, and pops back with RESULT_OK.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.SetSceneResultBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.adapter.SelectedDeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.GlideEngine;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneChildAddOrEditFragment extends BaseSupportBackFragment {
    /**
     * 数据
     */
    public static final String KEY_BEAN_SETSCENERESULT = "key_bean_setsceneresultbean";
    /**
     * 日志
     */
    private final static String TAG = "SceneChildAddOrEditFragment";
    /**
     * Request code for the permission flow; selectCivHead passes CODE_SEL_AREA to the gallery
     * instead of this value.
     */
    private static final int CODE_REQUEST_UPLOADIMAGE_PERMISSIONS = 1001;
    /**
     * Request codes for the child fragments, matched in onFragmentResult.
     */
    private static final int CODE_SEL_AREA = 1002;
    private static final int CODE_SEL_DEVICE_LIST = 1003;

    /**
     * 控件
     */
    private MyLoadStateView mMyLoadStateView;
    private View mView_main;
    private EditText mEt_name;
    private ImageView mIv_img;
    private TextView mTv_area, mTv_img;


    /**
     * Holds at most one local image path, because onMoonEvent clears the list before adding. When
     * it is empty, resetUI falls back to the stored scene picture.
     */
    private final ArrayList<String> mList_imgUrl = new ArrayList<>();
    /**
     * Null means add mode. When set, it decides the title, the prefilled name, the decoded device
     * list and the update request.
     */
    private SetSceneResultBean mSetSceneResultBean;
    private ZoneBean mSelZoneBean;
    /**
     * The adapter is built on this same list instance, so every mutation here must be followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<DeviceViewBean> mSelectedDeviceList = new ArrayList<>();
    private SelectedDeviceListAdapter mAdapter;


    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        // Only type 4 events are handled. Their content must be an Intent that PictureSelector can
        // parse, and only the first selected media path is kept.
        if (messageEvent.getType() == 4) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult((Intent) messageEvent.getContent());
            if (list.size() > 0) {
                AppLog.e(TAG, "选择场景图片" + list.get(0).getPath());
                mList_imgUrl.clear();
                mList_imgUrl.add(list.get(0).getPath());
                resetUI();
            }
        }
    }


    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // If the key is missing, the cast yields null and the fragment works in add mode.
        mSetSceneResultBean = (SetSceneResultBean) arguments.getSerializable(KEY_BEAN_SETSCENERESULT);

    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_scene_list_child_add_or_edit;
    }


    @Override
    public void initView(View rootView) {
        MyActionBar myActionBar = findView(R.id.myActionBar);
        // The action bar title shows "add scene" when there is no bean and "edit scene" when there
        // is one. Its right-hand text button runs submit.
        myActionBar.setTitle(mSetSceneResultBean == null ? "新增场景" : "编辑场景");
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                submit();
            }
        });
        mMyLoadStateView = findView(R.id.myLoadStateView);
        mView_main = findView(R.id.view_main);
        // The form stays hidden until initData's handleView has filled the device list.
        mView_main.setVisibility(View.GONE);
        mEt_name = findView(R.id.et_name);
        mTv_area = findView(R.id.tv_area);
        mIv_img = findView(R.id.iv_img);
        mTv_img = findView(R.id.tv_img);
        if (mSetSceneResultBean != null) {
            // The name is filled only here, so later calls to resetUI never overwrite what the
            // user has typed.
            mEt_name.setText(mSetSceneResultBean.getSceneName());
        }


        ListView listView = findView(R.id.listView);
        listView.setDividerHeight(0);
        mAdapter = new SelectedDeviceListAdapter(mActivity, mSelectedDeviceList);
        listView.setAdapter(mAdapter);
        mAdapter.setSlideClickListener(new SelectedDeviceListAdapter.OnSlideItemClickListener() {

            @Override
            public void onDelete(int position) {

                // Removes by adapter position, which matches the list index because the adapter
                // wraps this exact list.
                mSelectedDeviceList.remove(position);
                mAdapter.notifyDataSetChanged();

            }
        });

        findView(R.id.view_img).setOnClickListener(this);
        findView(R.id.view_area).setOnClickListener(this);
        findView(R.id.iv_addDevice).setOnClickListener(this);



        // Runs before initData finishes, so in edit mode the area text is still empty at first and
        // the stored picture, if any, is already shown.
        resetUI();
    }


    @Override
    public void initData() {
        // Shows load state 1 until handleView switches it to state 0.
        mMyLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                Map<String,DeviceViewBean> deviceViewBeanMap = MyApplication.getInstance().getDeviceViewBeanMap();
                MyApplication.getInstance().getDdeviceIBeanMap();

                // In add mode nothing is decoded and the list starts empty.
                if(mSetSceneResultBean != null){
                    // The area is looked up from the bean's area id. If it is not found,
                    // mSelZoneBean stays null and submit will ask for an area.
                    mSelZoneBean= CommonToolUtils.getZoneBeanById(mSetSceneResultBean.getAreaId(),mActivity);
                    String sceneControl = mSetSceneResultBean.getSceneControl();
                    try {
                        // sceneControl is expected to be a JSON array of objects, each holding
                        // string fields epid, oid, val and delay.
                        if(!StringUtils.isEmpty(sceneControl)){
                            JSONArray arrays = new JSONArray(sceneControl);
                            for(int i=0;i<arrays.length();i++){
                                JSONObject json = (JSONObject) arrays.get(i);
                                String  epid = json.getString("epid");
                                String  oid = json.getString("oid");
                                String  val = json.getString("val");
                                // A missing field makes getString throw. The catch below then ends
                                // the whole loop, and devices added before that point stay in the
                                // list.
                                String  delay = json.getString("delay");

                                // The device map is keyed by "map_key_viewbean_" plus epid. For
                                // example, epid "12" gives "map_key_viewbean_12".
                                String deviceViewBeanMapKey= String.format("map_key_viewbean_%1$s",epid);
                                String.format("map_key_ibean_key_%1$s_%2$s_%3$s",epid,oid,val);

                                // Works on the result of CommonUtils.deepCopy rather than on the
                                // map entry. An epid with no entry gives null, and that action is
                                // skipped.
                                DeviceViewBean deviceViewBean= CommonUtils.deepCopy(deviceViewBeanMap.get(deviceViewBeanMapKey));
                                if (deviceViewBean != null){
                                    List<DeviceIBean> mBeanList= deviceViewBean.getDeviceCmdBean().getmDeviceIList();
                                    if(mBeanList!=null && !mBeanList.isEmpty()){
                                        for(DeviceIBean bean:mBeanList){
                                            // The first command whose oid matches is turned into a
                                            // new DeviceIBean that carries the stored val and
                                            // delay.
                                            if(bean.getOid().equals(oid)){
                                                DeviceIBean deviceIBean = new DeviceIBean();
                                                deviceIBean.setId(bean.getId());
                                                deviceIBean.setOname(bean.getOname());
                                                deviceIBean.setName(bean.getName());
                                                deviceIBean.setDtype(bean.getDtype());
                                                deviceIBean.setOid(bean.getOid());
                                                deviceIBean.setId(bean.getId());
                                                deviceIBean.setEtype(bean.getEtype());
                                                deviceIBean.setEpid(bean.getEpid());
                                                // The stored delay is divided by 1000 with integer
                                                // division, so "2500" becomes 2. A non-numeric delay
                                                // throws and also ends the loop.
                                                deviceIBean.setDelay(Integer.parseInt(delay)/1000);
                                                deviceIBean.setVal(val);
                                                deviceViewBean.setCurrentOptDeviceIBean(deviceIBean);
                                                break;
                                            }
                                        }
                                    }
                                    // The device is added even when no oid matched, in which case
                                    // it has no current operation set.
                                    mSelectedDeviceList.add(deviceViewBean);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void handleView() {
                // Reveals the form and refreshes the adapter so the devices added in handleData
                // appear, then resetUI shows the area found there.
                mView_main.setVisibility(View.VISIBLE);
                mMyLoadStateView.showLoadStateView(0);
                mAdapter.notifyDataSetChanged();
                resetUI();
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        // One Bundle is created per click and filled only by the branch that uses it.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.view_img:
                //选取场景图片
                selectCivHead();
                break;
            case R.id.view_area:

                //选取区域
                SupportFragment selectAreaFragment = new SelectAreaFragment();
                // The current area id is passed so the picker can mark it. If no area has been
                // chosen yet, the bundle stays empty.
                if (mSelZoneBean != null) {
                    data.putString("key_selected_area_id", mSelZoneBean.getId());
                }
                selectAreaFragment.setArguments(data);
                startForResult(selectAreaFragment, CODE_SEL_AREA);
                break;
            case R.id.iv_addDevice:
                //   选取设备
                SupportFragment selectDeviceFromAllFragment = new SelectDeviceFromAllFragment();
                // Hands the current selection to the device picker. Whatever it returns is
                // appended in onFragmentResult.
                data.putSerializable("key_selected_devices", mSelectedDeviceList);
                selectDeviceFromAllFragment.setArguments(data);
                startForResult(selectDeviceFromAllFragment, CODE_SEL_DEVICE_LIST);
                break;
        }
    }


    private void selectCivHead() {
        // Chooses the permission set from AppConfig by platform level, using one array from SDK 33
        // onward and another below it.
        final String[] permissions = Build.VERSION.SDK_INT >= 33 ? AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO_13 : AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO;
        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        String message = "选取照片需要允许权限";
                        scope.showRequestReasonDialog(deniedList, message, "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // The gallery opens only when every requested permission was granted; a
                        // partial grant does nothing.
                        if (allGranted) {

                            //全选权限成功
                            PictureSelector.create(mActivity)
                                    .openGallery(PictureMimeType.ofImage())
                                    .theme(R.style.picture_white_style)
                                    .maxSelectNum(1)
                                    .minSelectNum(1)
                                    .imageSpanCount(4)
                                    .selectionMode(1)
                                    .previewImage(true)
                                    .previewVideo(false)
                                    .enablePreviewAudio(false) // 是否可播放音频
                                    .isCamera(true)
                                    .isZoomAnim(true) // 图片列表点击 缩放效果
                                    .enableCrop(false)// 是否裁剪
                                    .compress(false)// 是否压缩
                                    .synOrAsy(true)
                                    .imageEngine(new GlideEngine(160, 160))// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                    .withAspectRatio(1, 1)// 裁剪比例
                                    .hideBottomControls(true)
                                    .isGif(true)// 是否显示gif图片
                                    .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                                    .circleDimmedLayer(false)// 是否圆形裁剪
                                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                    .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                    .openClickSound(true)// 是否开启点击声音
                                    .isDragFrame(true)// 是否可拖动裁剪框(固定)
                                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                                    .rotateEnabled(true)
                                    .scaleEnabled(true)
                                    .forResult(CODE_SEL_AREA);

                        }
                    }
                });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Cancelled or failed child results are ignored and leave the current state unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_SEL_AREA:
                // The picked area replaces the previous one. The result bundle must carry it under
                // "key_zong_bean".
                mSelZoneBean = (ZoneBean) data.getSerializable("key_zong_bean");
                resetUI();
                break;
            case CODE_SEL_DEVICE_LIST:
                List<DeviceViewBean> deviceBeanList = (List<DeviceViewBean>) data.getSerializable("key_device_bean_list");
                // Appends rather than replaces. The bundle must hold the list, because addAll on
                // null throws.
                mSelectedDeviceList.addAll(deviceBeanList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * The name field is not touched here; it is filled once in initView. The image shown
     * is the newly picked one if there is one, otherwise the locally stored picture for the scene
     * id, otherwise none.
     */
    private void resetUI() {
        if (mSelZoneBean == null) {
            mTv_area.setText("");
        } else {
            mTv_area.setText(mSelZoneBean.getName());
        }
        String imgPath = "";
        if (mSetSceneResultBean != null) {
            if (mList_imgUrl.isEmpty()) {
                // In edit mode with no new pick, the picture previously stored on the device for
                // this scene id is used.
                imgPath = StoreAppMember.getInstance().getLocalScenePicUrl(mSetSceneResultBean.getId(), mActivity);
            }
        }
        // A newly picked image always takes priority over the stored one.
        if (mList_imgUrl != null && !mList_imgUrl.isEmpty()) {
            imgPath = mList_imgUrl.get(0);
        }

        // An empty path hides the image view and shows the text placeholder instead. The load call
        // below still runs with that empty path.
        if (!StringUtils.isEmpty(imgPath)) {
            mIv_img.setVisibility(View.VISIBLE);
            mTv_img.setVisibility(View.GONE);
        } else {
            mIv_img.setVisibility(View.GONE);
            mTv_img.setVisibility(View.VISIBLE);
        }
        GlideUtil.loadImage(imgPath, mIv_img);


    }

    private void submit() {
        // The checks run in order (name, then area, then devices), and only the first failure is
        // reported.
        String name = mEt_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            BdToastUtil.show("请输入场景名称");
            return;
        }
        if (mSelZoneBean == null) {
            BdToastUtil.show("请选择区域");
            return;
        }
        if (mSelectedDeviceList == null || mSelectedDeviceList.isEmpty()) {
            BdToastUtil.show("请选择设备");
            return;
        }
        for (DeviceViewBean viewBean : mSelectedDeviceList) {
            DeviceIBean mCurrentOptDeviceIBean = viewBean.getCurrentOptDeviceIBean();
            if (mCurrentOptDeviceIBean != null) {
                mCurrentOptDeviceIBean.setDelay(viewBean.getCurrentOptDeviceIBean().getDelay());
            }
        }
        // The helper returns two strings: index 0 is the control string and index 1 is
        // control_opts, and both are sent as they are.
        String[] strings = CommonToolUtils.getAddOrEditSceneChildControlStr(mSelectedDeviceList);
        String control = strings[0];
        String control_opts = strings[1];
        // The progress dialog is dismissed in each of the three callbacks of both requests.
        BdProgressDialog.show(mActivity);
        if (mSetSceneResultBean == null) {
            // Add mode sends the area's floor id and area id. Edit mode sends only the scene id,
            // so the area picked there is not part of the update call.
            AoogeeApi.getInstance().postAddSceneGroupChild(mSelZoneBean.getFloorId(), mSelZoneBean.getId(), name, control, control_opts, mActivity, new RequestCallBack() {
                @Override
                public void onSuccess(String response, Object tag) throws Exception {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show("添加成功");
                    // The new scene id comes from the callback tag, which is cast to
                    // SetSceneResultBean. The local picture is keyed by that id.
                    SetSceneResultBean mSetSceneResultBean = (SetSceneResultBean) tag;
                    if (mList_imgUrl != null && !mList_imgUrl.isEmpty()) {
                        StoreAppMember.getInstance().setLocalScenePicUrl(mSetSceneResultBean.getId(), mList_imgUrl.get(0), mActivity);
                    }
                    Bundle data = new Bundle();
                    // The empty result with RESULT_OK lets the caller know it should refresh. It
                    // is set only on success, and pop then closes this screen.
                    setFragmentResult(RESULT_OK, data);

                    pop();

                }

                @Override
                public void onFailure(String response, Object tag) {
                    BdProgressDialog.dismiss();
                    // On failure or network error the screen stays open with its input kept, so
                    // the user can submit again.
                    BdToastUtil.show("添加失败");
                }

                @Override
                public void onNetworkError() {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                }
            });
        } else {
            AoogeeApi.getInstance().postUpdateSceneGroupChild(mSetSceneResultBean.getId(), name, control, control_opts, mActivity, new RequestCallBack() {
                @Override
                public void onSuccess(String response, Object tag) throws Exception {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show("修改成功");
                    if (mList_imgUrl != null && !mList_imgUrl.isEmpty()) {
                        // In edit mode the picture is keyed by the existing scene id and saved
                        // only when a new image was picked.
                        StoreAppMember.getInstance().setLocalScenePicUrl(mSetSceneResultBean.getId(), mList_imgUrl.get(0), mActivity);
                    }
                    Bundle data = new Bundle();
                    setFragmentResult(RESULT_OK, data);
                    pop();

                }

                @Override
                public void onFailure(String response, Object tag) {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show("修改失败");
                }

                @Override
                public void onNetworkError() {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                }
            });
        }
    }


}
