package com.smarthome.aoogee.app.ui.biz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter2;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CacheUtils;
import java.util.ArrayList;
import java.util.List;

public class CommonDeviceFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView rvDevice;
    int mDataType;

    String toEpid;
    String fromEpid;

    public DeviceListAdapter mAdapter_device;

    final List<DeviceViewBean> mDeviceTypeList = new ArrayList<>();

    public DeviceListStickyAreaAdapter mAdapter_sticky_device;
    public DeviceListStickyAreaAdapter2 mDeviceListStickyAreaAdapter2;

    ZoneBean mZoneBean;

    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    final List<LinkageBean> mSetLinkageResultBeanList = new ArrayList<>();
    private final List<MySection> sectionList = new ArrayList<>();

    private void modifyDoHidden(final String epid) {
        AoogeeApi.getInstance().modifyIsHidden(mActivity,
                epid, "1",
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String statusCode, Object result) throws Exception {

                        EntityBase222 entity = (EntityBase222) result;

                        // Status "0" means the server accepted the change; on any other status the
                        // local lists and cache are left as they were, but the device info refresh
                        // below still runs.
                        if ("0".equals(entity.getStatus())) {
                            //设置为隐藏
                            IndexUtil.getDeviceByEpid(epid).setHidden("1");

                            //从当前列表移除
                            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                                if (mDeviceViewBeanList.get(i).getEpid().equals(epid)) {
                                    mDeviceViewBeanList.remove(i);
                                    break;
                                }
                            }

                            if (mAdapter_device != null)
                                mAdapter_device.setList(mDeviceViewBeanList);

                            //从分类列表移除
                            for (int i = 0; i < mDeviceTypeList.size(); i++) {
                                if (mDeviceTypeList.get(i).getEpid().equals(epid)) {
                                    mDeviceTypeList.remove(i);
                                    break;
                                }
                            }

                            //移除缓存
                            String key_map = String.format("map_key_viewbean_%1$s", epid);
                            MyApplication.getInstance().getDeviceViewBeanMap().remove(key_map);

                            if (mDeviceListStickyAreaAdapter2 != null) {
                                mDeviceListStickyAreaAdapter2.setList(mDeviceViewBeanList);
                                mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                            }
                        }


                        // This refresh runs for every successful reply, whatever the status.
                        AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, null);
                    }

                    @Override
                    public void onFailure(String statusCode, Object result) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    //闪动动画
    private void startAnimation(ImageView iv) {
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.wink_flash);
        anim.setRepeatMode(Animation.RESTART);
        // A repeat count of 14 plays the flash 15 times in all, the first run plus 14 repeats.
        anim.setRepeatCount(14);

        iv.startAnimation(anim);
    }

    //本地删除指定的设备
    private void refreshAfterDeleteDevice(String epid) {

        // mDataType selects which list and adapter back the screen: 8 uses mDeviceViewBeanList
        // with the sticky adapter 2, 1 uses sectionList with the sticky adapter, 14 uses
        // mDeviceViewBeanList with mAdapter_device. Any other value leaves every list untouched.
        if (mDataType == 8) {

            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                if (epid.equals(mDeviceViewBeanList.get(i).getEpid())) {
                    mDeviceViewBeanList.remove(i);

                    // The global index entry is dropped only when the epid was found in the
                    // current list; an epid not shown here stays in IndexUtil.
                    IndexUtil.removeDeviceByEpid(epid);

                    mDeviceListStickyAreaAdapter2.notifyDataSetChanged();

                    break;
                }
            }

        } else if (mDataType == 1) {

            // Header rows and rows not holding a DeviceViewBean are skipped; only the first match
            // is removed.
            for (int i = 0; i < sectionList.size(); i++) {
                MySection mySection = sectionList.get(i);

                if (!mySection.isHeader() && mySection.getObject() instanceof DeviceViewBean) {
                    if (epid.equals(((DeviceViewBean) mySection.getObject()).getEpid())) {

                        // Removing and then notifying with the same index i keeps the adapter
                        // position in step with sectionList, so no other rows are rebound.
                        sectionList.remove(i);
                        mAdapter_sticky_device.notifyItemRemoved(i);
                        break;
                    }
                }
            }

        } else if (mDataType == 14) {

            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                if (epid.equals(mDeviceViewBeanList.get(i).getEpid())) {
                    mDeviceViewBeanList.remove(i);

                    IndexUtil.removeDeviceByEpid(epid);

                    // notifyItemRemoved(i) assumes mAdapter_device shows mDeviceViewBeanList in
                    // the same order, so list index and adapter position match.
                    mAdapter_device.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    public void scrollToTop() {

        switch (mDataType) {

            case 1:

                if (recyclerView != null && mDeviceTypeList.size() > 0)
                    recyclerView.smoothScrollToPosition(0);

                break;

            case 8:
            case 9:
            case 12:

                if (recyclerView != null && mDeviceViewBeanList.size() > 0) {

                    recyclerView.smoothScrollToPosition(0);

                }
                break;

            case 3:
            case 4:
            case 5:
            case 14:
                if (rvDevice != null && mDeviceViewBeanList.size() > 0)
                    rvDevice.smoothScrollToPosition(0);
                break;

            case 7:
                if (rvDevice != null && mSetLinkageResultBeanList.size() > 0)
                    rvDevice.smoothScrollToPosition(0);
                break;
        }

        // After the per-type scroll, recyclerView is scrolled to the top again whenever it exists,
        // even for types that scroll rvDevice or whose list is empty.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Saves the current order of mAdapter_device. The etype is taken from the first item, so every
     * row is assumed to share one etype. An empty adapter saves nothing, neither to the server nor
     * to the cache.
     */
    private void saveSortBySingle() {
        List<String> list = new ArrayList<>();

        for (DeviceViewBean deviceViewBean : mAdapter_device.getData()) {
            list.add(deviceViewBean.getEpid());
        }

        if (mAdapter_device.getItemCount() > 0) {
            String etype = mAdapter_device.getItem(0).getEtype();

            saveSeqHttp(etype, mZoneBean.getId(), list);

            String[] spisSnArray = list.toArray(new String[0]);
            // The local sort cache is written straight away, before the server replies, so it
            // holds the new order even if the request fails.
            CacheUtils.getDeviceSortInfo(mActivity, etype).put(mZoneBean.getId(), spisSnArray);
        }
    }

    private void saveSeqHttp(String etype, String areaId, final List<String> list) {

        // This key tags the order on the server and is also the key IndexUtil stores the list
        // under once the save succeeds.
        final String key = String.format("mean=sort&etype=%s&areaId=%s&targetType=device",
                etype, areaId);

        AoogeeApi.getInstance().postSeqSave(mActivity,
                key,
                list,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String statusCode, Object result) throws Exception {

                        EntityBase222 entity = (EntityBase222) result;

                        if ("0".equals(entity.getStatus())) {
                            BdToastUtil.show("保存成功");
                            IndexUtil.addSortMap(key, list);
                        } else {
                            BdToastUtil.show(entity.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String statusCode, Object result) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, is ignored.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Request 103 returns the device picked as the swap target; fromEpid must already hold the
        // source device, because its name is read for the dialog text.
        if (requestCode == 103) {
            if (data.getSerializableExtra("key_result_bean") instanceof DeviceViewBean) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) data.getSerializableExtra("key_result_bean");

                if (deviceViewBean != null) {
                    toEpid = deviceViewBean.getEpid();

                    String msg = "确定要交换 " + IndexUtil.getDeviceByEpid(fromEpid).getName() + " 和 " +
                            deviceViewBean.getName() + " 的地址吗？";

                    BdDialogUtil.textDialogBlack(mActivity, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The swap only starts after the user confirms in the dialog; toEpid
                            // is set before the dialog opens.
                            sendMqttSwapSubAddr();
                            BdDialogUtil.cancel();
                        }
                    });

                    Log.i(TAG, "onActivityResult: 交换" + fromEpid + ";" + toEpid);
                }
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_device_common;
    }

    @Override
    public void viewClickEvent(View v) {
    }

    /**
     * Pairs an action with a payload object; the action decides how the object is to be read.
     */
    static class AffairManagerBean {

        enum AMB_ACTION {
            AMB_ACTION_QUEUE,
            AMB_ACTION_DELETE,
            AMB_ACTION_DISSOLVE,
            AMB_ACTION_GET1
        }

        private AMB_ACTION action;
        private Object object;

        public AffairManagerBean(AMB_ACTION action, Object object) {
            this.action = action;
            this.object = object;
        }

        public AMB_ACTION getAction() {
            return action;
        }

        public void setAction(AMB_ACTION action) {
            this.action = action;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }
}
