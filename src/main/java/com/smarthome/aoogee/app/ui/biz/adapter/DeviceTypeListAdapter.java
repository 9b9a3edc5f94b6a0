/*
 * Shows device types as a grid of cards, each with a name and a picture, plus a per-card settings
 * overlay that offers "change picture" and "move to top". ABaseAdapter inflates item_device_type
 * and passes the view and holder into getView. getView fills each card and wires the three overlay
 * buttons. The host opens the overlay on one card with setSettingIndex. Each overlay button resets
 * that index before it reports the chosen bean through AdapterOnClickListener, so at most one card
 * shows the overlay at a time.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norteren.org.testbean.DeviceTypeBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

public class DeviceTypeListAdapter extends ABaseAdapter {

    private final List<DeviceTypeBean> mList;

    /**
     * Position of the card whose settings overlay is shown; -1, or any value that matches no
     * position, hides the overlay on every card.
     */
    private int mSettingIndex = -1;

    private final Fragment mFragment;

    private AdapterOnClickListener mAdapterOnClickListener;

    public DeviceTypeListAdapter(Context context, Fragment fragment, List<DeviceTypeBean> list) {
        super(context);
        this.mList = list;
        this.mFragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent, ViewHolder holder) {
        // Views are looked up before the bounds check, so the holder is populated even for a
        // position that then returns null.
        RelativeLayout relativeLayout = holder.obtainView(convertView, R.id.relativeLayout);
        ImageView iv = holder.obtainView(convertView, R.id.iv_img);
        TextView name_tv = holder.obtainView(convertView, R.id.tv_name);
        View view_setting = holder.obtainView(convertView, R.id.view_setting);
        TextView tv_modify_pic = holder.obtainView(convertView, R.id.tv_modify_pic);
        TextView tv_set_top = holder.obtainView(convertView, R.id.tv_set_top);

        // Guards against a list that shrank since getCount was read; returning null here gives the
        // list no view for that row.
        if (position >= mList.size()) {
            return null;
        }

        final DeviceTypeBean deviceTypeBean = mList.get(position);
        name_tv.setText(deviceTypeBean.getDeviceName());

        // A user-chosen picture stored locally for this device type wins; otherwise a bundled
        // asset is named from the type, e.g. type "12" loads "image/device/12_device_bg.png".
        String picUrl = StoreAppMember.getInstance().getLocalDeviceTypePicUrl(deviceTypeBean.getDeviceType(), mContext);
        if (!StringUtils.isEmpty(picUrl)) {
            GlideUtil.loadImage(picUrl, iv);
        } else {
            GlideUtil.loadImageFromAssert(mContext, "image/device/" + deviceTypeBean.getDeviceType() + "_device_bg.png", iv);
        }

        // Visibility is set in both branches because convert views are recycled and may still show
        // a previous card's overlay.
        if (position == mSettingIndex) {
            view_setting.setVisibility(View.VISIBLE);
        } else {
            view_setting.setVisibility(View.GONE);
        }
        // Tapping the overlay's background only closes it, without calling any listener.
        view_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingIndex = -1;
                notifyDataSetChanged();
            }
        });
        // The overlay is closed before the callback, so the host sees a plain grid even if it
        // refreshes or opens a picker; a missing listener just closes the overlay.
        tv_modify_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingIndex = -1;
                notifyDataSetChanged();
                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.modifyPic(deviceTypeBean);
                }
            }
        });
        tv_set_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingIndex = -1;
                notifyDataSetChanged();
                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.onClickToTop(deviceTypeBean);
                }
            }
        });

        return convertView;
    }

    /**
     * Rows carry no item object and every id is 0; callers must read the bean from their own list
     * by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_device_type;
    }

    /**
     * Redraws every card so the previous overlay hides and the new one shows.
     */
    public void setSettingIndex(int position) {
        this.mSettingIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Sizes a card to half the screen width, with a height of 0.8 of that; a 1080-pixel-wide
     * screen gives 540 by 432.
     */
    private void setItemHeight(RelativeLayout item){
        item.setLayoutParams(new RelativeLayout.LayoutParams(CommonToolUtils.getWidth(mContext) / 2, (int) (CommonToolUtils.getWidth(mContext) * 0.8 / 2)));
    }

    @SuppressWarnings("SameParameterValue")
    private void setIvHeight(ImageView ivBg) {
        // Same sizing as setItemHeight, applied to an image: width/2 by width*0.8/2.
        ivBg.setLayoutParams(new RelativeLayout.LayoutParams(CommonToolUtils.getWidth(mContext) / 2, (int) (CommonToolUtils.getWidth(mContext) * 0.8 / 2)));
    }

    public void setAdapterOnListener(AdapterOnClickListener adapterOnClickListener) {
        this.mAdapterOnClickListener = adapterOnClickListener;
    }

    /**
     * Both callbacks receive the bean captured when the card was bound, not a position.
     */
    public interface AdapterOnClickListener {
        void modifyPic(DeviceTypeBean deviceTypeBean);

        void onClickToTop(DeviceTypeBean deviceTypeBean);
    }
}
