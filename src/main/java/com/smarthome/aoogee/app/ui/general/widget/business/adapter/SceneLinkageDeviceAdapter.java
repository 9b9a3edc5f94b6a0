/*
 * Shows rows of LinkageSelectChild, each normally holding a DeviceViewBean, as an icon and a name.
 * It picks a built-in icon for scenes, lights, one remote-controller model and curtains, and
 * otherwise loads an asset icon through Glide. A tap on a row first asks the listener to close the
 * dialog, then opens that device's detail fragment on the given back fragment. Rows of type -1 or
 * -3 are drawn empty and do nothing on tap.
 */
package com.smarthome.aoogee.app.ui.general.widget.business.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.ui.biz.others.Etype;

import java.util.ArrayList;
import java.util.List;

public class SceneLinkageDeviceAdapter extends ABaseAdapter {

    private final List<LinkageSelectChild> mList;
    private AdapterOnClickListener mAdapterOnClickListener;
    private final BaseSupportBackFragment mBackFragment;

    /**
     * The list is kept by reference, so the owner can change it and call notifyDataSetChanged to
     * refresh the rows.
     */
    public SceneLinkageDeviceAdapter(Context context, BaseSupportBackFragment backFragment, ArrayList<LinkageSelectChild> list) {
        super(context);
        mList = list;
        mBackFragment = backFragment;
    }

    @Override
    public int getCount() {
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_scene_linkage_device;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ABaseAdapter.ViewHolder holder) {
        ImageView iv_img = holder.obtainView(convertView, R.id.iv_img);
        TextView tv_name = holder.obtainView(convertView, R.id.tv_name);

        final LinkageSelectChild linkageSelectChild = mList.get(position);
        // An intType of -1 or -3 shows an empty row, so a reused convertView is cleared first.
        int intType = linkageSelectChild.getIntType();

        iv_img.setImageDrawable(null);
        tv_name.setText("");
        if (intType != -1) {
            if (intType == -3) {// 占位符不显示
            } else {
                DeviceViewBean deviceViewBean = (DeviceViewBean) linkageSelectChild.getObject();

                // The etype string is read as hexadecimal, so "0A" gives 10 before it is compared
                // with the Etype constants.
                int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                if (etype == Etype.SCENE) {
                    iv_img.setImageResource(R.mipmap.ic_scene);
                } else if (etype == Etype.LIGHT) {
                    iv_img.setImageResource(CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());
                } else if ("0x010A8601".equals(deviceViewBean.getModel())) {
                    iv_img.setImageResource(CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath());
                } else {
                    // A curtain with this one model skips the curtain icon and falls through to
                    // the asset icon used for all other devices.
                    if (etype == Etype.CURTAIN && !"0x01038601".equals(deviceViewBean.getModel())) {
                        iv_img.setImageResource(CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath());
                    } else {
                        GlideUtil.loadImageFromAssert(mContext, CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), iv_img);
                    }
                }
                tv_name.setText(deviceViewBean.getName());
            }
        }

        // The listener is replaced on each bind, so a recycled row opens the device it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    // The dialog is closed before the detail page is started, and it still closes
                    // for placeholder rows that open nothing.
                    mAdapterOnClickListener.dimissDialog();
                }
                int intType = linkageSelectChild.getIntType();
                if (intType != -1) {
                    if (intType == -3) {// 占位符
                    } else {
                        DeviceViewBean bean = (DeviceViewBean) linkageSelectChild.getObject();
                        goDeviceDetail(bean);
                    }
                }
            }
        });
        return convertView;
    }

    private void goDeviceDetail(DeviceViewBean deviceViewBean) {
        // A missing bean or etype shows a toast instead of trying to route.
        if (deviceViewBean == null || deviceViewBean.getEtype() == null) {
            BdToastUtil.show("暂无该设备详情");
            return;
        }
        // RouterUtil returns null when no detail fragment exists for this device, and a toast is
        // shown in that case.
        BaseSupportBackFragment deviceFragment = RouterUtil.getDeviceFragment(deviceViewBean);
        if (deviceFragment != null) {
            // The detail fragment is pushed from the hosting fragment, not from the dialog, so it
            // stays open after the dialog is dismissed.
            mBackFragment.start(deviceFragment);
        } else {
            BdToastUtil.show("暂无此类型设备详情页");
        }
    }

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        this.mAdapterOnClickListener = listener;
    }

    public interface AdapterOnClickListener {
        void dimissDialog();
    }
}
