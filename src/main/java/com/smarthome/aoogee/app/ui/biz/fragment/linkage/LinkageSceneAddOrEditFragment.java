/*
 * Builds or edits one linkage made of a trigger device passed in the arguments plus a list of
 * chosen results shown in a ListView. When a trigger device is given, the server's linkage list is
 * fetched, and the linkage whose type-"01" condition matches the device's epid and val is kept in
 * mLinkageBean. initDataStep2 then rebuilds the result list from that linkage's eps using the
 * application's device maps. The add button hands mList_result to LinkageSceneSelectResultFragment
 * and replaces it with what comes back. The action bar's right text turns the trigger and results
 * into JSON and text, then either saves a new linkage or modifies the found one.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.IPCBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.LinkageDeviceTempBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.SelectedResultDeviceListAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

/*编辑或新增联动或情景*/
public class LinkageSceneAddOrEditFragment extends BaseSupportBackFragment {

    /**
     * Editing passes a DeviceIBean under this key; without it the screen opens empty but has no
     * trigger device to save a linkage with.
     */
    public static final String KEY_DEVICEIBEAN = "key_deviceibean";
    /**
     * Carries the ZoneBean whose floor id and zone id are sent on save. addOrEditLinkage reads
     * them without a null check, so saving needs this argument.
     */
    public static final String KEY_ZONE_BEAN = "key_zone_bean";
    /**
     * Request code for the result selector; onFragmentResult ignores results under any other code.
     */
    private static final int CODE_REQUEST_SEL_RESULT = 101;
    private ZoneBean mZoneBean;
    private DeviceIBean mDeviceIBean;
    /**
     * Set only by postGetLinkageList when a matching linkage is found. When it is non-null,
     * initDataStep2 loads its eps, and saving sends a modify request with its id instead of a new
     * save.
     */
    private LinkageBean mLinkageBean;// 当只是编辑情景时，则采用此对象。
    /**
     * Backs mAdapter_result, so every change here is followed by adapterNotifyDataSetChanged. The
     * order of entries fixes the opid values and the numbering of the result text sent on save.
     */
    private ArrayList<LinkageSelectChild> mList_result = new ArrayList<>();
    private SelectedResultDeviceListAdapter mAdapter_result;
    private MyLoadStateView mMyLoadStateView;
    private View mView_main;


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_linkage_scene_add_or_edit;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mZoneBean = (ZoneBean) bundle.getSerializable(KEY_ZONE_BEAN);
        mDeviceIBean = (DeviceIBean) bundle.getSerializable(KEY_DEVICEIBEAN);
    }

    @Override
    public void initView(View view) {
        MyActionBar myActionBar = (MyActionBar) findView(R.id.myActionBar);
        // The right text of the action bar is the save action.
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                addOrEditLinkage();
            }
        });
        mMyLoadStateView = (MyLoadStateView) findView(R.id.myLoadStateView);
        mView_main = findView(R.id.view_main);
        findView(R.id.btn_add).setOnClickListener(this);
        ListView lv_result = (ListView) findView(R.id.myListView);
        lv_result.setDividerHeight(0);
        mAdapter_result = new SelectedResultDeviceListAdapter(mActivity, mList_result);
        lv_result.setAdapter(mAdapter_result);
        mAdapter_result.setSlideClickListener(new SelectedResultDeviceListAdapter.OnSlideItemClickListener() {
            @Override
            public void onDelete(int position) {
                // Removes the swiped entry by its position from the list the adapter shows.
                mList_result.remove(position);
                adapterNotifyDataSetChanged();
            }

            // System message clicks are accepted but do nothing on this screen.
            @Override
            public void onClickSystemMsg(int position) {

            }
        });
    }


    @Override
    public void initData() {

        // The main view stays hidden behind the load state until initDataStep2's handleView shows
        // it.
        mMyLoadStateView.showLoadStateView(1);
        mView_main.setVisibility(View.GONE);
        // A device bean means edit mode, where the linkage must be fetched before the result list
        // can be built. Without one, the list starts as it is.
        if (mDeviceIBean != null) {// 编辑状态
            // 根据设备信息寻找对应的联动，取出标签。
            postGetLinkageList();

        } else {// 新增状态
            initDataStep2();
        }
    }

    private void initDataStep2() {
        // handleData fills mList_result from the found linkage, and handleView shows the main view
        // and redraws the list. Any exception in handleData is printed, and the screen still
        // opens.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                try {
                    Map<String, DeviceViewBean> map_key_viewbean = MyApplication.getInstance().getDeviceViewBeanMap();
                    Map<String, DeviceIBean> map_key_ibean = MyApplication.getInstance().getDdeviceIBeanMap();
                    if (mLinkageBean != null) {// 编辑
                        String strEps = mLinkageBean.getEps();
                        // Eps holds the linkage's results as a JSON array of
                        // LinkageDeviceTempBean.
                        if (!StringUtils.isEmpty(strEps)) {
                            List<LinkageDeviceTempBean> listTemp = JSON.parseArray(strEps, LinkageDeviceTempBean.class);
                            if (listTemp != null && !listTemp.isEmpty()) {
                                List<LinkageSelectChild> listAdd = new ArrayList<>();
                                for (LinkageDeviceTempBean tempBean : listTemp) {
                                    // Both maps are keyed by strings built from the stored ids.
                                    // For epid "12", oid "3" and val "1", the keys are
                                    // map_key_viewbean_12 and map_key_ibean_key_12_3_1.
                                    String key_viewBean = String.format("map_key_viewbean_%1$s", tempBean.getEpid());
                                    String key_iBean = String.format("map_key_ibean_key_%1$s_%2$s_%3$s", tempBean.getEpid(), tempBean.getOid(), tempBean.getVal());
                                    DeviceViewBean deviceViewBean = map_key_viewbean.get(key_viewBean);
                                    DeviceIBean iBean = map_key_ibean.get(key_iBean);
                                    // Results whose device is missing from the view-bean map are
                                    // dropped. When only the operation bean is missing, the device
                                    // is still listed with whatever current operation it already
                                    // holds.
                                    if (deviceViewBean != null) {
                                        // Delay is stored in milliseconds and kept here in whole
                                        // seconds by integer division, so "2500" becomes 2 and
                                        // saving sends "2000". A non-numeric delay throws, and
                                        // because mList_result.addAll runs only after the loop,
                                        // none of the entries are added.
                                        if (iBean != null) {
                                            // 延时时间
                                            iBean.setDelay(Integer.parseInt(tempBean.getDelay()) / 1000);
                                            deviceViewBean.setCurrentOptDeviceIBean(iBean);
                                        }
                                        LinkageSelectChild lsc = new LinkageSelectChild();
                                        lsc.setObject(deviceViewBean);
                                        // The description joins the floor name and zone name with
                                        // no separator.
                                        lsc.setDes(deviceViewBean.getFloorBean().getName() + deviceViewBean.getZoneBean().getName());
                                        listAdd.add(lsc);
                                    }
                                }
                                mList_result.addAll(listAdd);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleView() {
                mMyLoadStateView.showLoadStateView(0);
                mView_main.setVisibility(View.VISIBLE);
                adapterNotifyDataSetChanged();
            }
        });
    }


    /*获取联动列表*/
    private void postGetLinkageList() {
        AoogeeApi.getInstance().postGetLinkageList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object data) throws Exception {
                // The callback's data is cast to a list of LinkageBean. Only entries with element
                // type "01" and a non-empty ifCt are searched.
                List<LinkageBean> list = (List<LinkageBean>) data;
                if (list != null && !list.isEmpty()) {
                    for (LinkageBean linkageBean : list) {
                        if (!StringUtils.isEmpty(linkageBean.getElemType()) && linkageBean.getElemType().equals("01")) {
                            String ifCt = linkageBean.getIfCt();
                            if (!StringUtils.isEmpty(ifCt)) {
                                // ifCt holds the conditions as JSON. A condition matches when its
                                // epid and val equal the trigger device's; oid is only logged.
                                List<LinkageDeviceTempBean> listTempBean = JSON.parseArray(ifCt, LinkageDeviceTempBean.class);
                                for (LinkageDeviceTempBean tempBean : listTempBean) {
                                    if (tempBean.getEpid().equals(mDeviceIBean.getEpid())
                                            && tempBean.getVal().equals(mDeviceIBean.getVal())
                                            ) {// 找到了对应的联动
                                        mLinkageBean = linkageBean;
                                        AppLog.e("onSuccess()", mDeviceIBean.getEpid() + ":" + tempBean.getEpid()
                                                + " " + mDeviceIBean.getOid() + ":" + tempBean.getOid()
                                                + " " + mDeviceIBean.getVal() + ":" + tempBean.getVal()
                                        );
                                        // The break leaves only the condition loop, so later
                                        // linkages are still checked and the last match in the
                                        // list is the one kept.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The result list is built whether or not a linkage matched. With no match, the
                // load state is set to 3 and the main view hidden, as in onFailure and
                // onNetworkError.
                initDataStep2();
                if (mLinkageBean == null) {
                    mMyLoadStateView.showLoadStateView(3);
                    mView_main.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String error, Object ex) {
                mMyLoadStateView.showLoadStateView(3);
                mView_main.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError() {
                mMyLoadStateView.showLoadStateView(3);
                mView_main.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {

        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btn_add:
                // The current selections go to LinkageSceneSelectResultFragment under
                // key_linkageselectchild, and the chosen list comes back under the same key.
                SupportFragment fragment = new LinkageSceneSelectResultFragment();
                bundle.putSerializable("key_linkageselectchild", mList_result);
                fragment.setArguments(bundle);
                startForResult(fragment, CODE_REQUEST_SEL_RESULT);
                break;
        }
    }

    private void adapterNotifyDataSetChanged() {
        mAdapter_result.notifyDataSetChanged();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A selection that does not return RESULT_OK leaves mList_result as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CODE_REQUEST_SEL_RESULT) {
            // The returned entries are copied before mList_result is cleared, so they survive even
            // if the returned list is mList_result itself. A null result leaves the list unchanged
            // and only refreshes the adapter.
            List<LinkageSelectChild> list = new ArrayList<>();
            List<LinkageSelectChild> lastList = (List<LinkageSelectChild>) data.getSerializable("key_linkageselectchild");
            if (lastList != null) {
                list.addAll(lastList);
                mList_result.clear();
                mList_result.addAll(list);
            }
            adapterNotifyDataSetChanged();
        }
    }

    private void addOrEditLinkage() {
        // Saving needs at least one target and the trigger device; without a device bean there is none.
        if (mDeviceIBean == null || mList_result.isEmpty()) {
            BdToastUtil.show("请选择设备");
            return;
        }
        // epIdKeys gathers one "ep_<epid>_id" key for the trigger and one for each device result,
        // joined later into epIdKeyValues.
        List<String> epIdKeys = new ArrayList<>();
        StringBuffer epIdKeyValues = new StringBuffer();
        List<LinkageDeviceTempBean> listTempBean = new ArrayList<>();
        StringBuffer ifSb = new StringBuffer();
        // The trigger becomes the single condition entry: opid is "0" because the list is still
        // empty, copid is the device bean's id, and delay is "0".
        LinkageDeviceTempBean bean = new LinkageDeviceTempBean();
        bean.setOpid("" + listTempBean.size());
        bean.setEpid(mDeviceIBean.getEpid());
        bean.setCopid(mDeviceIBean.getId());
        bean.setOid(mDeviceIBean.getOid());
        bean.setVal(mDeviceIBean.getVal());
        bean.setDelay("0");
        listTempBean.add(bean);
        epIdKeys.add(String.format("ep_%1$s_id", mDeviceIBean.getEpid()));
        // The condition text numbers the trigger as 1 and uses the device name as both subject and
        // command; each line ends with <br>.
        ifSb.append("1:" + mDeviceIBean.getName() + ",执行【" + mDeviceIBean.getName() + "】命令;<br>");
        // sysAlarm starts as an empty alarm bean and is sent as JSON even when no message or
        // monitor entry is selected.
        LinkageAlarmBean sysAlarm = new LinkageAlarmBean();

        List<LinkageDeviceTempBean> listTempBean_then = new ArrayList<>();
        StringBuffer thenSb = new StringBuffer();
        // Defaults to "00". Each message or monitor entry overwrites it, so the last such entry in
        // list order decides the value.
        String sysMsgType = "00";
        int index = 0;
        for (int i = 0; i < mList_result.size(); i++) {
            LinkageSelectChild linkageSelectChild = mList_result.get(i);
            if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MSG_All) {// 当前选中的是否有‘系统报警消息’

                // A message entry replaces sysAlarm with its own bean, which may be null and drops
                // any IPC that a monitor earlier in the list had set.
                sysMsgType = linkageSelectChild.getSysMsgType();
                sysAlarm = linkageSelectChild.getSysAlarm();

            } else if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MONITOR) {// 当前选中的是监控

                sysMsgType = linkageSelectChild.getSysMsgType();
                IPCBean ipcBean = linkageSelectChild.getIpcBean();
                // Guards against a null bean left by a message entry before attaching the
                // monitor's IPC bean.
                if (sysAlarm == null) sysAlarm = new LinkageAlarmBean();
                sysAlarm.setIpc(ipcBean);

            } else if (linkageSelectChild.getObject() instanceof DeviceViewBean) {
                // Entries of other types that hold no DeviceViewBean add nothing to the request.
                DeviceViewBean deviceViewBean = (DeviceViewBean) linkageSelectChild.getObject();
                int an = Integer.parseInt(deviceViewBean.getEtype(), 16);
                //场景特出处理
                if (an == 0x0001) {
                    // For a scene (etype parsing to 1), oid is forced to "0" on its current
                    // operation bean before it is copied below. Each device result must already
                    // have a current operation bean.
                    DeviceIBean deviceIBean = deviceViewBean.getCurrentOptDeviceIBean();
                    deviceIBean.setOid("0");
                }

                LinkageDeviceTempBean bean_then = new LinkageDeviceTempBean();
                // opid counts the results from 0, so three device results get "0", "1" and "2".
                bean_then.setOpid("" + listTempBean_then.size());
                bean_then.setEpid(deviceViewBean.getEpid());
                bean_then.setCopid(deviceViewBean.getCurrentOptDeviceIBean().getId());
                bean_then.setOid(deviceViewBean.getCurrentOptDeviceIBean().getOid());
                bean_then.setVal(deviceViewBean.getCurrentOptDeviceIBean().getVal());
                // The delay is kept in seconds and sent in milliseconds, so 3 becomes "3000".
                bean_then.setDelay((deviceViewBean.getCurrentOptDeviceIBean().getDelay() * 1000) + "");
                listTempBean_then.add(bean_then);
                epIdKeys.add(String.format("ep_%1$s_id", deviceViewBean.getEpid()));
                // index counts only device results and starts the text at 1, so message and
                // monitor entries take no numbers.
                index++;
                thenSb.append(index + ":" + deviceViewBean.getName() + ",执行【" + deviceViewBean.getCurrentOptDeviceIBean().getName() + "】命令;<br>");
            }
        }
        // Keys are joined with AppConfig.SEPARATOR_DOTE between them and none after the last.
        // Trigger epid 5 with results 7 and 9 gives ep_5_id, separator, ep_7_id, separator,
        // ep_9_id.
        for (int i = 0; i < epIdKeys.size(); i++) {
            epIdKeyValues.append(epIdKeys.get(i));
            if (i != epIdKeys.size() - 1) {
                epIdKeyValues.append(AppConfig.SEPARATOR_DOTE);
            }
        }
        // The progress dialog is shown before the request, and each callback path dismisses it.
        BdProgressDialog.show(mActivity);
        RequestCallBack callBack = new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object data) throws Exception {
                BdProgressDialog.dismiss();
                EntityBase222 entityBase222 = (EntityBase222) data;
                // Status "0" counts as saved. RESULT_OK is set before pop, so the opening fragment
                // receives it in its result callback.
                if ("0".equals(entityBase222.getStatus())) {
                    BdToastUtil.show("保存成功");
                    Bundle bundle = new Bundle();
                    setFragmentResult(RESULT_OK, bundle);
                    pop();
                } else {
                    BdToastUtil.show("保存失败，请重试");
                }
            }

            @Override
            public void onFailure(String error, Object ex) {
                BdProgressDialog.dismiss();
                BdToastUtil.show("保存失败，请重试");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        };

        // Both requests send the same fields built above, with the trigger's name as the linkage
        // name; editing also sends the found linkage's id.
        if (mLinkageBean == null) {// 新增
            AoogeeApi.getInstance().postSaveLinkage(mDeviceIBean.getName(), mZoneBean.getFloorId(), mZoneBean.getId(),
                    JSON.toJSONString(listTempBean), ifSb.toString(), JSON.toJSONString(listTempBean_then),
                    thenSb.toString(), sysMsgType, JSON.toJSONString(sysAlarm), epIdKeyValues.toString(),
                    true, "0", mDeviceIBean.getVal(), mDeviceIBean.getEpid(),
                    mActivity, callBack);
        } else {// 编辑
            AoogeeApi.getInstance().postModifyLinkage(mLinkageBean.getId(), mDeviceIBean.getName(), mZoneBean.getFloorId(), mZoneBean.getId(),
                    JSON.toJSONString(listTempBean), ifSb.toString(), JSON.toJSONString(listTempBean_then),
                    thenSb.toString(), sysMsgType, JSON.toJSONString(sysAlarm), epIdKeyValues.toString(),
                    true, "0", mDeviceIBean.getVal(), mDeviceIBean.getEpid(),
                    mActivity, callBack);
        }
    }

}
