/*
 * Lists floors as pinned type 1 headers and zones as type 0 rows, and marks the zone whose id
 * equals mSelectedAreaId with a check image. Tapping a zone stores its id as the new selection and
 * redraws every row, so only that zone keeps the mark. The ZoneBean is then passed to the
 * listener. Header rows only show the floor name and ignore taps.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.atest.BeanStickItem;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.widget.pinnedsectionlistview.PinnedSectionListView;

import java.util.List;

public class SelectAreaAdapter extends BaseAdapter implements
    PinnedSectionListView.PinnedSectionListAdapter {
    private final Context mContext;
    /**
     * Starting selection comes from the constructor. If it is null, equals never matches, so no
     * zone is marked until one is tapped.
     */
    private String mSelectedAreaId;
    private List<BeanStickItem> mList;

    public SelectAreaAdapter(Context ctx, String selectedAreaId, List<BeanStickItem> list) {
        mContext = ctx;
        mList = list;
        mSelectedAreaId = selectedAreaId;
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
        // On a fresh inflate the holder is filled by hand and stored in the tag; recycled views
        // reuse it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_stick_textview, null);
            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            viewHolder.view_content = view.findViewById(R.id.view_content);
            viewHolder.iv_sel = view.findViewById(R.id.iv_sel);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ZoneBean zoneBean;
        final BeanStickItem beanStickItem = mList.get(position);
        // Header: grey background, darker text and a hidden check, so a recycled zone row loses
        // its mark.
        if (beanStickItem.getType() == 1) {//1 是 section布局，0为 place布局。最好通过此设置两个类型的布局
            viewHolder.view_content.setBackgroundColor(
                mContext.getResources().getColor(R.color.gray_f5f5f5));
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_333));
            FloorBean floorBean = (FloorBean) beanStickItem.getObject();
            viewHolder.tv_name.setText(floorBean.getName());

            zoneBean = null;
            viewHolder.iv_sel.setVisibility(View.GONE);
        } else {
            viewHolder.view_content.setBackgroundColor(
                mContext.getResources().getColor(R.color.white));
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_666));
            // Any non-1 type is treated as a zone, so its object must be a ZoneBean.
            zoneBean = (ZoneBean) beanStickItem.getObject();
            viewHolder.tv_name.setText(zoneBean.getName());

            // Example: with selection "5", only the zone whose id is "5" shows the check. Every
            // other zone hides it, which clears marks left on recycled views.
            if (zoneBean.getId().equals(mSelectedAreaId)) {
                viewHolder.iv_sel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_sel.setVisibility(View.GONE);
            }
        }

        // The whole row is clickable, but header rows do nothing when tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (beanStickItem.getType() == 0) {//只有 place 才有此点击事件
                    // The id is stored before notifyDataSetChanged, so the redraw moves the check
                    // to this zone. The listener is told only afterwards.
                    mSelectedAreaId = zoneBean.getId();
                    notifyDataSetChanged();

                    if (mAdapterOnClickListener != null)
                        mAdapterOnClickListener.onClick(zoneBean);
                }
            }
        });

        return view;
    }

    @Override public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * ListView needs a value in the range 0 to getViewTypeCount() - 1, so each item type must be 0
     * or 1.
     */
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
        private TextView tv_name;
        private View view_content;
        private ImageView iv_sel;
    }

    private AdapterOnClickListener mAdapterOnClickListener;

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        mAdapterOnClickListener = listener;
    }

    public interface AdapterOnClickListener {
        void onClick(Object zoneBean);
    }
}
