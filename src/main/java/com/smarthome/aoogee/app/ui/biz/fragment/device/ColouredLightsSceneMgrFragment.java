/*
 * Lists the coloured light scenes of one device, fetched from the server by the epid in the
 * arguments, and sends each entry to the editor for its type. A tap checks the plan's oid: 5 opens
 * the section editor, 4 the multi-colour editor and 2 the single-colour editor, and each gets the
 * plan as a Serializable argument, while other oids do nothing. Deleting asks for confirmation,
 * calls the server and removes the row locally on success. MessageEvent type 12, which the
 * multi-colour editor posts after saving and this screen posts after deleting, triggers a full
 * reload.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norteren.org.testbean.ColouredLightPlan;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.ColouredSceneVerticalAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 彩灯灯光情景管理
 */
public class ColouredLightsSceneMgrFragment extends BaseSupportBackFragment {

    private static final String OID_FENDUAN = "5";//分段 oid
    private static final String OID_DUOCAI = "4";//多彩 oid
    private static final String OID_DANSE = "2";//单色 oid
    public static final String KEY_DEVICE_EPID = "key_device_epid";
    private MyLoadStateView mMyLoadStateView;
    private ColouredSceneVerticalAdapter mAdapter;
    private final List<ColouredLightPlan> mList = new ArrayList<>();
    /**
     * Device epid from the arguments; every query and delete is scoped to it.
     */
    private String mDeviceEpid;

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        mDeviceEpid = getArguments().getString(KEY_DEVICE_EPID);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_coloured_light_scene_mgr;
    }

    @Override
    public void initView(View mainView) {
        mMyLoadStateView = findView(R.id.myLoadStateView);
        ListView listView = findView(R.id.listView);
        listView.setDividerHeight(0);
        mAdapter = new ColouredSceneVerticalAdapter(mActivity, mList);
        listView.setAdapter(mAdapter);
        mAdapter.setSlideClickListener(new ColouredSceneVerticalAdapter.OnSlideItemClickListener() {
            @Override
            public void onSecondBtnClick(int position) {

            }

            @Override
            public void onContentClick(int position) {
                ColouredLightPlan colouredLightPlan = mList.get(position);
                String oid = colouredLightPlan.getOid();
                Bundle bundle = new Bundle();
                switch (oid) {
                    case OID_FENDUAN:
                        //进入 分段 详情
                        BaseSupportBackFragment temp = new ColouredLightsSectionFragment();
                        // Same key string as ColouredLightsMulityFragment.KEY_COLORED_LIGHT_PLAN,
                        // written out literally; the single-colour branch uses it too.
                        bundle.putSerializable("key_coloredLightPlan", colouredLightPlan);
                        temp.setArguments(bundle);
                        start(temp);
                        break;
                    case OID_DUOCAI:
                        //进入 多彩 详情
                        temp = new ColouredLightsMulityFragment();
                        bundle.putSerializable(ColouredLightsMulityFragment.KEY_COLORED_LIGHT_PLAN, colouredLightPlan);
                        temp.setArguments(bundle);
                        start(temp);
                        break;
                    case OID_DANSE:
                        //进入 单色 详情
                        temp = new ColouredLightsSingleColorFragment();
                        bundle.putSerializable("key_coloredLightPlan", colouredLightPlan);
                        temp.setArguments(bundle);
                        start(temp);
                        break;
                }
            }

            @Override
            public void onDelete(final int position) {
                BdDialogUtil.showNormalTextTipDialog(mActivity, "温馨提醒",
                        "确定要删除该彩灯方案？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                // The position is captured when the dialog opens and used after
                                // confirmation to pick both the pid and the row to remove.
                                deleteColouredPlan(position);
                            }
                        });
            }

        });

    }

    @Override
    public void initData() {
        // State 1 is shown before the request; the callbacks switch to 2 when the result is empty,
        // 0 when it has rows and 3 on failure or network error.
        mMyLoadStateView.showLoadStateView(1);
        AoogeeApi.getInstance().queryColouredLightPlan(mDeviceEpid, mActivity
                , new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) {
                // The list is replaced rather than appended, so reloads after event 12 do not
                // duplicate rows; a null result counts as empty.
                mList.clear();
                List<ColouredLightPlan> temp = (List<ColouredLightPlan>) object;
                if (temp != null) {
                    mList.addAll(temp);
                }
                mAdapter.notifyDataSetChanged();
                if (mList.size() == 0) {
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                BdProgressDialog.dismiss();
                mMyLoadStateView.showLoadStateView(3);
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                mMyLoadStateView.showLoadStateView(3);
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {

        }
    }

    //删除彩灯方案
    private void deleteColouredPlan(final int position) {
        BdProgressDialog.show(mActivity);
        // The pid comes from the row at the confirmed position in the current list.
        AoogeeApi.getInstance().deleteColouredLightPlan(mDeviceEpid, mList.get(position).getPid(), mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                BdProgressDialog.dismiss();
                EntityBase222 entityBase222 = (EntityBase222) object;
                if (entityBase222.getStatus().equals("0")) {
                    //删除成功 更新本地列表
                    mList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    // Posting event 12 lets other screens refresh; it is also the type that
                    // onMoonEvent reloads on.
                    EventBus.getDefault().post(new MessageEvent(12, null));
                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    //前面的页面 执行了保存操作 进行通知 更新
    @Override
    public void onMoonEvent(MessageEvent event) {
        int type = event.getType();
        // Only type 12 is handled; it reruns initData, which fetches the whole list again.
        if (type == 12) {
            initData();
        }
    }
}
