/*
 * Lists floors as pinned headers and devices as rows, and keeps a multi-selection of devices
 * matched by epid. Each device row picks an icon from its hex etype and its model, shows its name
 * and floor plus zone text, and shows a pressed or normal switch image depending on whether its
 * epid is selected. Tapping a device adds it to or removes it from the selection and redraws the
 * list. getSelectedDeviceList hands out that same list object.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.atest.BeanStickItem;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.widget.pinnedsectionlistview.PinnedSectionListView;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceFromAllAdapter extends BaseAdapter implements
    PinnedSectionListView.PinnedSectionListAdapter {
    private final Context mContext;
    private final List<BeanStickItem> mList;
    /**
     * Starts as an empty list, so taps can add to it even when the constructor gets null.
     */
    private List<DeviceViewBean> mSelectedDeviceList = new ArrayList<>();

    public SelectDeviceFromAllAdapter(Context ctx, List<DeviceViewBean> seletedList,
        List<BeanStickItem> list) {
        mContext = ctx;
        mList = list;
        // A non-null list is stored by reference, so taps change the caller's list in place.
        if (seletedList != null) {
            mSelectedDeviceList = seletedList;
        }
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final View view;
        // Every child view is looked up once on inflate; the layout holds both a section part and
        // a content part.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_select_device_from_all, null);
            viewHolder.view_section = view.findViewById(R.id.view_section);
            viewHolder.tv_section_title = view.findViewById(R.id.tv_section_title);

            viewHolder.view_content = view.findViewById(R.id.view_content);
            viewHolder.iv_img = view.findViewById(R.id.iv_img);
            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            viewHolder.tv_des = view.findViewById(R.id.tv_des);
            viewHolder.iv_sel = view.findViewById(R.id.iv_sel);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DeviceViewBean deviceViewBean;
        final BeanStickItem beanStickItem = mList.get(position);
        // Header: the section part is shown and the device part hidden, since both live in the
        // same layout.
        if (beanStickItem.getType() == 1) {//1 是 section布局，0为 place布局。最好通过此设置两个类型的布局
            viewHolder.view_section.setVisibility(View.VISIBLE);
            viewHolder.view_content.setVisibility(View.GONE);
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_333));
            FloorBean floorBean = (FloorBean) beanStickItem.getObject();
            viewHolder.tv_section_title.setText(floorBean.getName());

            deviceViewBean = null;
        } else {
            viewHolder.view_section.setVisibility(View.GONE);
            viewHolder.view_content.setVisibility(View.VISIBLE);

            // Any non-1 type is treated as a device, so its object must be a DeviceViewBean.
            deviceViewBean = (DeviceViewBean) beanStickItem.getObject();

            // etype is parsed as hexadecimal, e.g. "02" gives 2 and "1A" gives 26. A string that
            // is not hex throws NumberFormatException.
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            // The order of checks matters. etype 2 wins over the model test, the remote-controller
            // model is checked before curtains, etype 3 excludes one model, and everything else
            // loads an asset file through Glide.
            if (etype == 2) {//开关
                int img = CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath();
                viewHolder.iv_img.setImageResource(img);
            } else if ("0x010A8601".equals(deviceViewBean.getModel())) {//遥控器
                int iconBeanByDev = CommonToolUtils.getRemoteControllerIconBeanByDev(
                    deviceViewBean).getImgPath();
                viewHolder.iv_img.setImageResource(iconBeanByDev);
            } else if (etype == 3 && !"0x01038601".equals(deviceViewBean.getModel())) {
                //窗帘，且不是逍遥电机
                int img_err = CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath();
                viewHolder.iv_img.setImageResource(img_err);
            } else {
                String fileName = CommonToolUtils.getIconByEtypeModelWhite(
                    deviceViewBean.getEtype(), deviceViewBean.getModel());
                GlideUtil.loadImageFromAssert(mContext, fileName, viewHolder.iv_img);
            }

            viewHolder.tv_name.setText(deviceViewBean.getName());

            // Linear scan of the selection by epid for every bound row; each selected bean's epid
            // must be non-null for equals.
            boolean selFlag = false;
            if (mSelectedDeviceList != null && !mSelectedDeviceList.isEmpty()) {
                for (DeviceViewBean bean : mSelectedDeviceList) {
                    if (bean.getEpid().equals(deviceViewBean.getEpid())) {
                        selFlag = true;
                        break;
                    }
                }
            }
            // Both branches set the image, so a recycled row never keeps a stale switch state.
            viewHolder.iv_sel.setImageResource(
                selFlag ? R.mipmap.list_btn_switch_press : R.mipmap.list_btn_switch_normal);

            // Floor and zone names are joined with no separator.
            String des = deviceViewBean.getFloorName() + deviceViewBean.getZoneName();
            viewHolder.tv_des.setText(des);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Toggle by epid. Example: with selection [A, B], tapping B finds index 1 and
                // removes it; tapping C finds nothing and appends it, giving [A, C].
                if (beanStickItem.getType() == 0) {//只有 place 才有此点击事件
                    int removeIndex = -1;
                    if (mSelectedDeviceList != null && !mSelectedDeviceList.isEmpty()) {
                        for (int i = 0; i < mSelectedDeviceList.size(); i++) {
                            DeviceViewBean selectedD = mSelectedDeviceList.get(i);
                            if (selectedD.getEpid().equals(deviceViewBean.getEpid())) {
                                removeIndex = i;
                                break;
                            }
                        }
                    }

                    if (removeIndex >= 0) {
                        mSelectedDeviceList.remove(removeIndex);
                    } else {
                        mSelectedDeviceList.add(deviceViewBean);
                    }

                    // Redraw so every row's switch image follows the new selection.
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    /**
     * Returns the live selection list, which the taps above keep changing.
     */
    public List<DeviceViewBean> getSelectedDeviceList() {
        return mSelectedDeviceList;
    }

    @Override public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override public int getItemViewType(int position) {
        // 因为是多布局，所以此方法，必须返回正确的布局数据，adapter中getViewItmeType只是激活了stick需要此接口实现
        return mList.get(position).getType();//section返回 1，其它返回 0
    }

    @Override public int getViewTypeCount() {
        return 2;//section 和 非section 俩部分。
    }

    @Override public boolean isItemViewTypePinned(int viewType) {
        //注意这里，只有为 1 的时候，才是section！
        return viewType == 1;
    }

    public static class ViewHolder {
        private View view_section;
        private TextView tv_section_title;

        private View view_content;
        private ImageView iv_img;
        private TextView tv_name;
        private TextView tv_des;
        private ImageView iv_sel;
    }

    private AdapterOnClickListener mAdapterOnClickListener;

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        mAdapterOnClickListener = listener;
    }

    public interface AdapterOnClickListener {
        void onClick(Object object);
    }
}
