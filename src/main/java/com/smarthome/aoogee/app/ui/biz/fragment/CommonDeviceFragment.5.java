package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.SLightBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.UpdateDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter2;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.ModifySceneActivity;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.SelectDeviceActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommonDeviceFragment extends BaseFragment {

    public DeviceListAdapter mAdapter_device;

    public DeviceListStickyAreaAdapter2 mDeviceListStickyAreaAdapter2;

    public DeviceListStickyAreaAdapter mAdapter_sticky_device;

    final List<DeviceViewBean> mDeviceTypeList = new ArrayList<>();
    int mDataType;
    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    DeviceViewBean mDeviceViewBean;
    String fromEpid;
    String epid;

    String testVal = "0";


    private void loadListWithCache(List<String> list, List<MySection> deviceViewBeanList) {
        for (MySection mySection : deviceViewBeanList) {
            if (mySection.isHeader()) continue;
            DeviceViewBean deviceViewBean = (DeviceViewBean) mySection.getObject();
            // The sort list is looked up per device, because each section item may carry its own
            // etype and zone.
            List<String> sortMap = IndexUtil.getSortMap(String.format("mean=sort&etype=%s&areaId=%s&targetType=device",
                    deviceViewBean.getEtype(), deviceViewBean.getZoneId()));
            // An epid absent from the sort list gets -1 and lands before every listed device of
            // its zone.
            deviceViewBean.setDeviceSortId(sortMap.indexOf(deviceViewBean.getEpid()));
        }
        //同一区域内的设备按排序号排序
        Collections.sort(deviceViewBeanList, new Comparator<MySection>() {
            @Override
            public int compare(MySection lhs, MySection rhs) {
                // Headers compare equal to everything, so the stable sort never moves them. Only
                // device rows within one zone change places.
                if (lhs.isHeader() || rhs.isHeader()) {
                    return 0;
                }
                DeviceViewBean o1 = (DeviceViewBean) lhs.getObject();
                DeviceViewBean o2 = (DeviceViewBean) rhs.getObject();
                String zoneId1 = o1.getZoneId();
                String zoneId2 = o2.getZoneId();
                int zoneSortId1 = o1.getDeviceSortId();
                int zoneSortId2 = o2.getDeviceSortId();
                // Only devices of the same zone are reordered. Rows of other zones keep their
                // relative order.
                if (zoneId1.equals(zoneId2)) {
                    // Sort ids are small list indexes of -1 or more, so the subtraction cannot
                    // overflow.
                    return zoneSortId1 - zoneSortId2;
                }
                return 0;
            }
        });

    }

    /**
     * 按区域内的排序设置对设备排序
     */
    private void loadListWithCacheSingleZone(String zoneId, List<DeviceViewBean> deviceViewBeanList) {
        // An empty list returns early, because the sort key is built from the etype of the first
        // device.
        if (deviceViewBeanList.size() <= 0) return;
        // One sort list is fetched for the whole zone, on the assumption that every device in the
        // list shares the first device's etype.
        List<String> sortMap = IndexUtil.getSortMap(String.format("mean=sort&etype=%s&areaId=%s&targetType=device",
                deviceViewBeanList.get(0).getEtype(), zoneId));
        for (DeviceViewBean deviceViewBean : deviceViewBeanList) {
            // indexOf gives -1 for an epid missing from the sort list, so unlisted devices sort
            // ahead of listed ones in the same zone.
            deviceViewBean.setDeviceSortId(sortMap.indexOf(deviceViewBean.getEpid()));
        }
        Collections.sort(deviceViewBeanList, new Comparator<DeviceViewBean>() {
            @Override
            public int compare(DeviceViewBean lhs, DeviceViewBean rhs) {
                String zoneId1 = lhs.getZoneId();
                String zoneId2 = rhs.getZoneId();
                int zoneSortId1 = lhs.getDeviceSortId();
                int zoneSortId2 = rhs.getDeviceSortId();
                // Devices in different zones compare as equal. Collections.sort is stable, so
                // their existing relative order is kept.
                if (zoneId1.equals(zoneId2)) {
                    return zoneSortId1 - zoneSortId2;
                }
                return 0;
            }
        });
    }

    private final List<MySection> sectionList = new ArrayList<>();

    private void updateStickyAreaDeviceData() {
        //设备分组的分区
        List<String> list = new ArrayList<>();
        // Zone ids are collected in first-seen order, which fixes the order of the zone sections.
        for (int i = 0; i < mDeviceTypeList.size(); i++) {
            DeviceViewBean deviceViewBean = mDeviceTypeList.get(i);
            if (!list.contains(deviceViewBean.getZoneId())) {
                list.add(deviceViewBean.getZoneId());
            }
            deviceViewBean.getEtype();
        }


        for (String zoneId : list) {
            MySection mySection = new MySection(true, IndexUtil.getZoneBeanByZoneId(zoneId));
            List<MySection> deviceList = new ArrayList<>();
            for (DeviceViewBean deviceViewBean : mDeviceTypeList) {
                // A section item is built for every device, but only those of the current zone are
                // kept.
                MySection deviceMySection = new MySection(false, deviceViewBean);
                if (deviceViewBean.getZoneId().equals(zoneId)) {
                    deviceList.add(deviceMySection);
                }
            }
            // A zone header is added only when the zone has at least one device, so no header is
            // left without rows.
            if (deviceList.size() > 0) {
                sectionList.add(mySection);
                sectionList.addAll(deviceList);
            }
        }
        // The sort runs after every section is appended, so it only reorders devices inside each
        // zone block.
        loadListWithCache(list, sectionList);

    }

    /**
     * 显示设备列表设备的弹窗
     */
    private void showDeviceMenu(final DeviceViewBean deviceViewBean) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_list, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setAnimationStyle((R.style.animUp))
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(menuPw);
        TextView tv_edit_mode = (TextView) contentView.findViewById(R.id.tv_edit_mode);
        TextView tv_update = (TextView) contentView.findViewById(R.id.tv_update);
        TextView tv_device_name = (TextView) contentView.findViewById(R.id.tv_device_name);
        tv_device_name.setText(deviceViewBean.getName());

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });


        tv_edit_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }

                // A repeat tap while edit mode is already on returns before the event is posted,
                // so the event fires only once per switch-on.
                if (DeviceListFragment.isEditMode()) {
                    return;
                }
                //启动编辑模式
                EventBus.getDefault().post(new MessageEvent(17, null));

                // The flag is set after the event is posted. The adapters are then refreshed so
                // they redraw in edit mode.
                DeviceListFragment.setEditMode(true);


                if (mDeviceListStickyAreaAdapter2 != null) {
                    mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                }
                if (mAdapter_device != null) {
                    mAdapter_device.notifyDataSetChanged();
                }

                if (mAdapter_sticky_device != null) {
                    mAdapter_sticky_device.notifyAllWithInterval();
                }


            }
        });
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }

                // groupFlag 不为 0 的属于分组
                if (!"0".equals(deviceViewBean.getGroupFlag())) {
                    List<DeviceViewBean> groupFindMemberList = IndexUtil.getGroupFindMemberList(deviceViewBean.getEpid());
                    List<String> epidList = new ArrayList<>();
                    for (int i = 0; i < groupFindMemberList.size(); i++) {
                        epidList.add(groupFindMemberList.get(i).getEpid());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("key_device_bean", deviceViewBean.getEpid());
                    // The member epid list is passed as a Serializable, and an ArrayList is one.
                    bundle.putSerializable("key_device_list", (Serializable) epidList);
                    startActivityForResult(UpdateDeviceGroupActivity.class, bundle, 102);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, 102);
                }

            }
        });

        //全部删除
        contentView.findViewById(R.id.tv_del_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPw.dismiss();
                BdDialogUtil.textDialogBlack(mActivity, "全部删除后，将无法恢复。确定删除该类型全部设备吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 deletes the typed device list, and types 3 and 8 delete the view
                        // list. Any other type only closes the dialog.
                        switch (mDataType) {
                            case 1:
                                deleteDeviceAff(mDeviceTypeList);
                                break;
                            case 3:
                            case 8:
                                deleteDeviceAff(mDeviceViewBeanList);
                                break;
                        }
                        BdDialogUtil.cancel();
                    }
                }).show();
            }
        });

        // Without edit permission, the edit-mode and update entries are hidden. Delete-all and the
        // other entries stay visible.
        if (!CommonToolUtils.getAccountHasEditPer(mActivity)) {
            tv_edit_mode.setVisibility(View.GONE);
            tv_update.setVisibility(View.GONE);
        }

        //所属设备
        TextView tv_belong_device = (TextView) contentView.findViewById(R.id.tv_belong_device);
        // The parent epid is looked up once. It drives both the visibility of the "belong device"
        // entry and its click target.
        String parentEpid = IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid());
        tv_belong_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPw.dismiss();
                goDeviceDetail(IndexUtil.getDeviceByEpid(parentEpid));
            }
        });

        //所属网关
        TextView tv_belong_gateway = (TextView) contentView.findViewById(R.id.tv_belong_gateway);
        if (IndexUtil.isCascade()) {
            tv_belong_gateway.setVisibility(View.VISIBLE);
            tv_belong_gateway.setText(String.format("所属网关：%s", deviceViewBean.getGwMac()));
        } else {
            tv_belong_gateway.setVisibility(View.GONE);
        }
        // The parent device's name is read only when a parent epid exists.
        if (!StringUtils.isEmpty(parentEpid)) {
            tv_belong_device.setVisibility(View.VISIBLE);
            tv_belong_device.setText(String.format("所属设备：%s", IndexUtil.getDeviceByEpid(parentEpid).getName()));
        } else {
            tv_belong_device.setVisibility(View.GONE);

        }

        menuPw.showAtLocation(findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 显示cp40设备的弹窗
     */
    private void showCP40DeviceMenu(final DeviceViewBean deviceViewBean) {
        // The test state is reset each time the menu opens, so single-light testing always starts
        // from off.
        testVal = "0";
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_cp40_device_list, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setAnimationStyle((R.style.animUp))
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(menuPw);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });

        //单灯测试
        contentView.findViewById(R.id.tv_single_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state between "0" and "1". The label always offers the
                // opposite action of the current state.
                testVal = testVal.equals("1") ? "0" : "1";
                ((TextView) contentView.findViewById(R.id.tv_single_flash)).setText(testVal.equals("1") ? "单灯测试：关" : "单灯测试：开");
                // The command goes through the gateway of mDeviceViewBean, the device the menu
                // belongs to, and targets the selected sub-light.
                sendMqttTest(mDeviceViewBean.getGwMac(), deviceViewBean.getEpid(), testVal);

            }
        });
        contentView.findViewById(R.id.tv_swap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                ArrayList<String> etypeList = new ArrayList<>();
                ArrayList<String> forbidEpidList = new ArrayList<>();
                for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
                    String epid = ((SLightBean) mDeviceViewBean.getSub().getsLightBeanList().get(i)).getEpid();

                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
                    // Sub-lights whose epid has no known device are skipped, not added as swap
                    // candidates.
                    if (deviceByEpid == null) continue;
                    // The etype is parsed as hexadecimal. For example, "02" gives 2 and "0A" gives
                    // 10.
                    int etype = Integer.parseInt(deviceByEpid.getEtype(), 16);
                    // Only sub-lights of etype 2 are offered as swap targets.
                    if (2 == etype) {
                        etypeList.add(epid);
                    }
                }
                //排除自己
                String epid = deviceViewBean.getEpid();

                // The source epid is kept in a field so that the result for request 103 knows
                // which device starts the swap. The same epid is also forbidden as a target.
                fromEpid = epid;
                forbidEpidList.add(fromEpid);
                BdToastUtil.show("请选择要和哪个设备交换地址");

                Bundle bundle = new Bundle();
                bundle.putString("key_gw_mac", mDeviceViewBean.getGwMac());
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                bundle.putBoolean("key_show_group", false);
                bundle.putString("key_etype", String.valueOf(2));
                bundle.putStringArrayList("key_epid_list", etypeList);
                bundle.putStringArrayList("key_forbid_epid_list", forbidEpidList);
                startActivityForResult(SelectDeviceActivity.class, bundle, 103);


            }
        });
        contentView.findViewById(R.id.tv_update_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                BdDialogUtil.createEditTextDialog(mActivity, "请输入设备地址\n请确保不会和现有设备重复", "确定", "取消", "(请填写1~64)", "", true, InputType.TYPE_CLASS_NUMBER,
                        new BdDialogUtil.EditTextListener() {
                            @Override
                            public void onConfirm(String text) {
                                int addr;
                                try {
                                    addr = Integer.parseInt(text.trim());
                                    // Only addresses 1 to 64 are accepted. Any other number shows
                                    // a toast and sends nothing.
                                    if (addr < 1 || addr > 64) {
                                        BdToastUtil.show("输入错误！请输入 1~64的数字");
                                        return;
                                    }
                                } catch (NumberFormatException e) {
                                    BdToastUtil.show("请输入数字");
                                    e.printStackTrace();
                                    return;
                                }
                                // The entered address is offset by 63 before sending. For example,
                                // 1 is sent as 64 and 64 is sent as 127.
                                sendMqttModifySubAddr(deviceViewBean.getEpid(), String.valueOf(addr + 63));
                            }

                            @Override
                            public void onTextEmpty() {
                                BdToastUtil.show("请输入设备的地址");
                            }
                        }).show();

            }
        });
        contentView.findViewById(R.id.tv_del_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                BdDialogUtil.textDialogBlack(mActivity, "确定删除" + deviceViewBean.getName() + "吗？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is closed first. The exit command then goes to the
                                // mesh, and the device is removed from the platform.
                                BdDialogUtil.cancel();

                                // 发送删除指令
                                sendMqttExitMesh(deviceViewBean.getEpid());
                                //服务器移除
                                deleteDeviceFromPlatform(deviceViewBean.getEpid());
                            }
                        }).show();
            }
        });

        ((TextView) contentView.findViewById(R.id.tv_single_flash)).setText(testVal.equals("1") ? "单灯测试：关" : "单灯测试：开");
        menuPw.showAtLocation(findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 场景的弹窗
     */
    private void showSceneMenu(final DeviceIBean deviceIBean, boolean isEdit) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_scene_menu, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setAnimationStyle((R.style.animUp))
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(menuPw);

        TextView tv_edit_mode = (TextView) contentView.findViewById(R.id.tv_edit_mode);
        if (isEdit) {
            tv_edit_mode.setVisibility(View.VISIBLE);

            tv_edit_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuPw != null && menuPw.isShowing()) {
                        menuPw.dismiss();
                    }
                    // A repeat tap while scene edit mode is already on returns before event 4433
                    // is posted.
                    if (MainSceneFragment.isEditMode()) {
                        return;
                    }
                    //启动编辑模式
                    EventBus.getDefault().post(new MessageEvent(4433, null));
                    MainSceneFragment.setEditMode(true);
                }
            });
        } else {
            tv_edit_mode.setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });

        //修改
        contentView.findViewById(R.id.tv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                // The scene is triggered with its own oid and value before the modify screen
                // opens.
                sendMqttControlDevMsg(deviceIBean.getEpid(), deviceIBean.getOid(), deviceIBean.getVal());
                Bundle bundle = new Bundle();
                // The scene is identified to the modify screen as its epid and value joined by
                // "_".
                bundle.putString("ModifySceneActivityscene_epid_val", deviceIBean.getEpid() + "_" + deviceIBean.getVal());
                startActivity(ModifySceneActivity.class, bundle);
            }
        });
        //删除
        contentView.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否删除该场景", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        //开启加载框
                        BdLoadingUtil.createIOSLoading(mActivity, "正在删除该场景", 10, false, null, new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {

                            }
                        }).show();

                        delScene(deviceIBean.getEpid(), deviceIBean.getVal());
                    }
                });
            }
        });

        TextView tv_belong = (TextView) contentView.findViewById(R.id.tv_belong);

        if (IndexUtil.isCascade()) {
            tv_belong.setVisibility(View.VISIBLE);
            // The device lookup can return null, and then "error" is shown in place of the gateway
            // MAC.
            try {
                tv_belong.setText(String.format("所属网关：%s", IndexUtil.getDeviceByEpid(deviceIBean.getEpid()).getGwMac()));
            } catch (NullPointerException e) {
                e.printStackTrace();
                tv_belong.setText("所属网关：error");
            }
        } else {
            tv_belong.setVisibility(View.GONE);
        }

        menuPw.showAtLocation(findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /** 遮罩
     */
    private void popOutShadow(PopupWindow popupWindow) {
        // The activity window is dimmed to half opacity while the popup is shown.
        final WindowManager.LayoutParams wlBackground = mActivity.getWindow().getAttributes();
        wlBackground.alpha = 0.5f;
        mActivity.getWindow().setAttributes(wlBackground);
        // The dismiss listener restores full opacity. It replaces any dismiss listener set on this
        // popup earlier.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wlBackground;
                wlBackground = mActivity.getWindow().getAttributes();
                wlBackground.alpha = 1f;
                mActivity.getWindow().setAttributes(wlBackground);
            }
        });
    }

}
