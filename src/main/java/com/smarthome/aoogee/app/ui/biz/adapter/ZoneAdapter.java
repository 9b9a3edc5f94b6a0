/*
 * Renders each zone of a list as a card showing its name, a picture, and up to six sensor
 * readings, and handles taps on the card. getView first sizes the card from the screen width, then
 * picks a stored picture or a bundled icon for the zone type, then scans the zone's sensor
 * commands to fill one device slot per oid, and finally shows or hides each reading cell from live
 * device state. The field mSettingIndex is shared by all rows: a long press marks one row so its
 * setting overlay shows, and any other tap clears it and redraws the list. Picture changes and
 * moving a zone to the top are passed to the listener set through setAdapterOnListener.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.AreaDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.ui.biz.others.Etype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows are read from mList by position inside getView rather than through getItem.
 */
public class ZoneAdapter extends ABaseAdapter {
    private final List<ZoneBean> mList;
    /**
     * Position of the one row whose setting overlay is visible, or -1 when none is; since it is a
     * single int, at most one row shows its overlay at a time.
     */
    private int mSettingIndex;
    private AdapterOnClickListener mAdapterOnClickListener;
    private final Context context;
    private final Fragment mFragment;
    /**
     * Read once in the constructor, so a permission change takes effect only when a new adapter is
     * built.
     */
    private final boolean hasEditPer;

    /**
     * The host sets this to receive the two overlay actions; both receive the row's ZoneBean.
     */
    public interface AdapterOnClickListener{
        void onClickToTop(ZoneBean bean);
        void modifyPic(Object obj);
    }

    public ZoneAdapter(Context context, Fragment fragment, List<ZoneBean> list) {
        super(context);
        mSettingIndex = -1;
        this.context = context;
        mList = list;
        mFragment = fragment;
        hasEditPer = CommonToolUtils.getAccountHasEditPer(context);
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_area_common;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers must not rely on getItem to reach a
        // ZoneBean.
        return null;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws nothing instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ViewHolder viewHolder) {
        // Each child view is looked up through the holder on the recycled convertView, so every
        // visibility and text set below must be reset for each row to avoid carrying values from
        // another zone.
        RelativeLayout mRelativeLayout = viewHolder.obtainView(convertView, R.id.relativeLayout);
        TextView tv_name = viewHolder.obtainView(convertView, R.id.tv_name);
        ImageView mImageView = viewHolder.obtainView(convertView, R.id.iv_img);
        LinearLayout mOnLongClickLayout = viewHolder.obtainView(convertView, R.id.view_setting);
        TextView tv_modify_pic = viewHolder.obtainView(convertView, R.id.tv_modify_pic);
        TextView tv_set_top = viewHolder.obtainView(convertView, R.id.tv_set_top);
        LinearLayout linearLayout_icon = viewHolder.obtainView(convertView, R.id.linearLayout_icon);

        View view_zhaodu = viewHolder.obtainView(convertView, R.id.view_zhaodu);
        TextView tv_zhaodu = viewHolder.obtainView(convertView, R.id.tv_zhaodu);
        View view_wendu = viewHolder.obtainView(convertView, R.id.view_wendu);
        TextView tv_wendu = viewHolder.obtainView(convertView, R.id.tv_wendu);
        View view_sidu = viewHolder.obtainView(convertView, R.id.view_sidu);
        TextView tv_sidu = viewHolder.obtainView(convertView, R.id.tv_sidu);
        View view_pm25 = viewHolder.obtainView(convertView, R.id.view_pm25);
        TextView tv_pm25 = viewHolder.obtainView(convertView, R.id.tv_pm25);
        View view_co2 = viewHolder.obtainView(convertView, R.id.view_co2);
        TextView tv_co2 = viewHolder.obtainView(convertView, R.id.tv_co2);
        View view_jiaquan = viewHolder.obtainView(convertView, R.id.view_jiaquan);
        TextView tv_jiaquan = viewHolder.obtainView(convertView, R.id.tv_jiaquan);

        // The card and the image get the same width-based size, so the picture fills the whole
        // card.
        setItemHeight(mRelativeLayout);
        setIvHeight(mImageView);

        final ZoneBean zoneBean = mList.get(position);

        tv_name.setText(zoneBean.getName());
        // Only the row whose position matches mSettingIndex shows its overlay; a recycled view at
        // any other position has it hidden again.
        if (position == mSettingIndex) {
            mOnLongClickLayout.setVisibility(View.VISIBLE);
        } else {
            mOnLongClickLayout.setVisibility(View.GONE);
        }

        // A locally saved picture for this zone id takes priority; an empty URL falls back to the
        // asset icon mapped from the zone's atype.
        String url = StoreAppMember.getInstance().getLocalAreaPicUrl(zoneBean.getId(), mContext);
        if (!StringUtils.isEmpty(url)) {
            GlideUtil.loadImage(url, mImageView);
        } else {
            GlideUtil.loadImageFromAssert(mContext, CommonToolUtils.areaIconMap.get(zoneBean.getAtype()), mImageView);
        }

        // Oids to hide for this row; it stays empty unless a sensor setting below lists some.
        List<String> ss = new ArrayList<>();

        DeviceIBean mDeviceIBean_light = null;
        DeviceIBean mDeviceIBean_wendu = null;
        DeviceIBean mDeviceIBean_sidu = null;
        DeviceIBean mDeviceIBean_pm25 = null;
        DeviceIBean mDeviceIBean_co2 = null;
        DeviceIBean mDeviceIBean_jiaquan = null;

        // The ctype of the last accepted sensor command; null means none has been accepted yet, so
        // the first sensor command with a ctype is always accepted.
        Integer ctype_pre = null;
        for (DeviceCmdBean deviceCmdBean : zoneBean.getmDeviceCmdList()) {
            // etype is parsed as hexadecimal, while ctype below is parsed as decimal; a value that
            // does not parse throws NumberFormatException.
            int etype = Integer.parseInt(deviceCmdBean.getEtype(), 16);
            if (etype == Etype.SENSOR) {
                if (StringUtils.isEmpty(deviceCmdBean.getCtype())) {
                    continue;
                }
                if (!CommonToolUtils.showDevice(mContext, deviceCmdBean.getEpid())) {
                    continue;
                }
                int ctype = Integer.parseInt(deviceCmdBean.getCtype());
                // After the first accepted command, a later one is taken only for the steps 25→22,
                // 15→22 or 15→25. For ctypes 15, 25, 22 in that order, all three are taken; for 22
                // then 25, only 22 is taken, because 22→25 is not a listed step.
                boolean is_chulai = (ctype_pre == null)
                        ||
                        (ctype_pre == 25 && ctype == 22)
                        ||
                        (ctype_pre == 15 && ctype == 22)
                        ||
                        (ctype_pre == 15 && ctype == 25);
                if (!is_chulai) {
                    continue;
                }

                // Updated only for accepted commands, so a skipped command does not change what
                // the next one is compared with.
                ctype_pre = ctype;
                // Every device of an accepted command is sorted into a slot by oid; a later device
                // with the same oid replaces the earlier one.
                for (DeviceIBean mDeviceIBean : deviceCmdBean.getmDeviceIList()) {
                    DeviceViewBean mDeviceViewBean = IndexUtil.getDeviceByEpid(mDeviceIBean.getEpid());
                    // Devices not found by epid in IndexUtil, or with either of these two model
                    // strings, never fill a slot.
                    if (mDeviceViewBean == null
                            ||
                            "0x01108601".equals(mDeviceViewBean.getModel())
                            ||
                            "0x01108602".equals(mDeviceViewBean.getModel())) {
                        //不显示
                        continue;
                    }
                    // The oid is trimmed before matching, so padded values such as " 3" still land
                    // in a slot; oids other than 1 to 6 are ignored.
                    switch (mDeviceIBean.getOid().trim()) {
                        case "1":
                            mDeviceIBean_wendu = mDeviceIBean;//1
                            break;
                        case "2":
                            mDeviceIBean_sidu = mDeviceIBean;//2
                            break;
                        case "3":
                            mDeviceIBean_light = mDeviceIBean;//3
                            break;
                        case "4":
                            mDeviceIBean_pm25 = mDeviceIBean;//4
                            break;
                        case "5":
                            mDeviceIBean_co2 = mDeviceIBean;//5
                            break;
                        case "6":
                            mDeviceIBean_jiaquan = mDeviceIBean;//6
                            break;
                        default:

                            break;
                    }
                }


                // Looked up for each accepted sensor command by its epid; a setting with a
                // non-empty hidden list replaces ss entirely, so the last such command decides
                // which oids are hidden for all six cells.
                EntitySensorSetting mSensorSetting = StoreAppMember.getInstance().getDeviceSensorSetting(deviceCmdBean.getEpid(), mContext);
                if (mSensorSetting != null) {
                    String hiddenOids = mSensorSetting.getHiddenOids();
                    if (!StringUtils.isEmpty(hiddenOids)) {
                        String[] s = hiddenOids.split(AppConfig.SEPARATOR_DOTE);
                        // Arrays.asList gives a fixed-size view; ss is only read with contains
                        // afterwards.
                        ss = Arrays.asList(s);
                    }
                }
            }
        }//end for....


        // A reading is shown only when its device exists, its oid is not hidden, and the current
        // state is a plain unsigned integer string (a decimal number for temperature); otherwise the
        // whole cell is hidden rather than left with stale text from a recycled view.
        if (mDeviceIBean_light == null || ss.contains(mDeviceIBean_light.getOid())) {
            view_zhaodu.setVisibility(View.GONE);
        } else {
            view_zhaodu.setVisibility(View.VISIBLE);
            // Live state is looked up per epid and oid at bind time; a cell refreshes only when
            // the list is redrawn.
            String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceIBean_light.getEpid(), mDeviceIBean_light.getOid());
            if (canParseInt(value)) {
                tv_zhaodu.setText(Integer.parseInt(value) + "Lux");
            }else{
                view_zhaodu.setVisibility(View.GONE);
            }
        }
        if (mDeviceIBean_wendu == null || ss.contains(mDeviceIBean_wendu.getOid())) {
            view_wendu.setVisibility(View.GONE);
        } else {
            view_wendu.setVisibility(View.VISIBLE);
            String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceIBean_wendu.getEpid(), mDeviceIBean_wendu.getOid());
            // A decimal state like "23.5" is accepted and shown truncated through parseDouble with
            // an int cast.
            if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
                tv_wendu.setText((int) Double.parseDouble(value) + "°C");
            }else{
                view_wendu.setVisibility(View.GONE);
            }
        }
        if (mDeviceIBean_sidu == null || ss.contains(mDeviceIBean_sidu.getOid())) {
            view_sidu.setVisibility(View.GONE);
        } else {
            view_sidu.setVisibility(View.VISIBLE);
            String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceIBean_sidu.getEpid(), mDeviceIBean_sidu.getOid());
            if (canParseInt(value)) {
                tv_sidu.setText( Integer.parseInt(value) + "%RH");
            }else{
                view_sidu.setVisibility(View.GONE);
            }
        }

        if (mDeviceIBean_pm25 == null || ss.contains(mDeviceIBean_pm25.getOid())) {
            view_pm25.setVisibility(View.GONE);
        } else {
            view_pm25.setVisibility(View.VISIBLE);
            String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceIBean_pm25.getEpid(), mDeviceIBean_pm25.getOid());
            if (canParseInt(value)) {
                tv_pm25.setText(Integer.parseInt(value) + "ug/m³");
            }else{
                view_pm25.setVisibility(View.GONE);
            }
        }
        if (mDeviceIBean_co2 == null || ss.contains(mDeviceIBean_co2.getOid())) {
            view_co2.setVisibility(View.GONE);
        } else {
            view_co2.setVisibility(View.VISIBLE);
            String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceIBean_co2.getEpid(), mDeviceIBean_co2.getOid());
            if (canParseInt(value)) {
                tv_co2.setText(Integer.parseInt(value) + "ppm");
            }else{
                view_co2.setVisibility(View.GONE);
            }
        }
        if (mDeviceIBean_jiaquan == null || ss.contains(mDeviceIBean_jiaquan.getOid())) {
            view_jiaquan.setVisibility(View.GONE);
        } else {
            view_jiaquan.setVisibility(View.VISIBLE);
            String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceIBean_jiaquan.getEpid(), mDeviceIBean_jiaquan.getOid());
            if (canParseInt(value)) {
                tv_jiaquan.setText(Integer.parseInt(value) + "ppb");
            }else{
                view_jiaquan.setVisibility(View.GONE);
            }
        }


        // A tap first closes any open overlay and redraws the list, then opens the zone's device
        // page only when the host fragment is MainHomeFragment; from any other host the tap only
        // closes the overlay.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSettingIndex != -1){
                    mSettingIndex = -1;
                    notifyDataSetChanged();
                }
                if (mFragment instanceof MainHomeFragment) {
                    MainHomeFragment mMainHomeFragment = (MainHomeFragment) mFragment;

                    Bundle bundle = new Bundle();
                    // The zone is read from mList at tap time, under the key "key_zone_bean",
                    // which AreaDeviceFragment receives in its arguments.
                    bundle.putSerializable("key_zone_bean", mList.get(position));
                    AreaDeviceFragment areaDeviceFragment = new AreaDeviceFragment();
                    areaDeviceFragment.setArguments(bundle);

                    mMainHomeFragment.start(areaDeviceFragment);
                }
            }
        });

        // Users without edit permission get no overlay, but the press is still consumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (hasEditPer) {
                    mSettingIndex = position;
                    notifyDataSetChanged();
                }
                // Returning true consumes the long press, so the normal click listener does not
                // also fire for it.
                return true;
            }
        });

        // Tapping the overlay background only hides it; the two buttons inside handle their own
        // actions.
        mOnLongClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSettingIndex = -1;
                notifyDataSetChanged();
            }
        });

        // The overlay is closed before the callback runs, so the listener sees a list with no row
        // marked.
        tv_modify_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSettingIndex = -1;
                notifyDataSetChanged();

                if (mAdapterOnClickListener != null) {
                    // No action is taken when no listener has been set.
                    mAdapterOnClickListener.modifyPic(zoneBean);
                }
            }
        });

        tv_set_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSettingIndex = -1;
                notifyDataSetChanged();

                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.onClickToTop(zoneBean);
                }
            }
        });

        return convertView;
    }

    private void setItemHeight(RelativeLayout relativeLayout) {
        // Height is the screen width divided by 1.877; for a width of 1080 this gives 575.39, cast
        // to 575.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonToolUtils.getWidth(mContext), (int) (CommonToolUtils.getWidth(mContext)/1.877));
        relativeLayout.setLayoutParams(layoutParams);
    }

    private void setIvHeight(ImageView imageView) {
        // Uses the same width and 1.877 ratio as setItemHeight, so the image always matches the
        // card size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonToolUtils.getWidth(mContext), (int) (CommonToolUtils.getWidth(mContext)/1.877));
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Must be called before users tap the overlay buttons for their actions to reach the host.
     */
    public void setAdapterOnListener(AdapterOnClickListener listener) {
        this.mAdapterOnClickListener = listener;
    }

    /**
     * Accepts only strings of ASCII digits: "42" passes, while "-3", "4.5", "" and null fail, and
     * a failing value hides its reading cell.
     */
    public boolean canParseInt(String string) {
        if (string == null) {
            return false;
        }
        String regEx = "\\d+";
        return string.matches(regEx);
    }

    /**
     * The list passed to the constructor is kept by reference and changed here in place, so the
     * caller's list also receives the new contents.
     */
    public void refreshList(List<ZoneBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

}
