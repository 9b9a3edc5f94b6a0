/*
 * Fills a grid with one cell per DeviceIBean that shows the bean's name. In infrared learning
 * mode, a name whose oid is in the learned list gets the "studied" colour and every other name
 * gets the normal colour; outside that mode all names use the normal colour. A tap plays the
 * button sound and passes the position and bean to the listener. updateData replaces the contents
 * of the list given to the constructor in place and redraws.
 */
package com.smarthome.aoogee.app.ui.general.widget.business.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BottomGridViewAdapter extends ABaseAdapter {
    private final List<DeviceIBean> mList_deviceIBean;
    private AdapterOnClickListener mAdapterOnClickListener;

    private List<String> mListOid_infrared;
    private boolean mIsInfraredLearning;

    public BottomGridViewAdapter(Context context, List<DeviceIBean> list) {
        super(context);
        // The caller's list is kept by reference, not copied. updateData later clears and refills
        // it, so it must be a mutable list, and the caller sees those changes.
        mList_deviceIBean = list;
    }

    @Override
    public int getCount() {
        return null == mList_deviceIBean ? 0 : mList_deviceIBean.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed; a tapped device reaches code only through the listener's
        // bean argument.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_bottom_gridview;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
        TextView tv_name = holder.obtainView(convertView, R.id.textView);

        final DeviceIBean bean = mList_deviceIBean.get(position);
        tv_name.setText(bean.getName());

        ColorStateList color_normal = mContext.getResources().getColorStateList(R.color.selector_text_audio_normal);
        ColorStateList color_studied = mContext.getResources().getColorStateList(R.color.selector_text_audio_studied);

        // A null learned list counts as empty, so in learning mode every name then gets the normal
        // colour.
        if (mIsInfraredLearning) {
            tv_name.setTextColor(mListOid_infrared != null && mListOid_infrared.contains(bean.getOid()) ? color_studied : color_normal);
        } else {
            tv_name.setTextColor(color_normal);
        }

        // A new listener is set on each bind, so a recycled cell reports the position and bean of
        // its current row.
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.playBtnBeef();
                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.onClick(position, bean);
                }
            }
        });
        return convertView;
    }

    public void updateData(boolean isInfraredLearning, List<DeviceIBean> list, List<String> listOid_infrared) {
        // The list passed in must not be the adapter's own list: clear would empty it before
        // addAll, leaving the grid blank.
        this.mList_deviceIBean.clear();
        this.mList_deviceIBean.addAll(list);
        this.mIsInfraredLearning = isInfraredLearning;
        this.mListOid_infrared = listOid_infrared;
        notifyDataSetChanged();
    }

    public void updateData(List<DeviceIBean> list) {
        // Turns learning mode off and uses an empty learned list, so all names get the normal
        // colour.
        updateData(false, list, new ArrayList<String>());
    }

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        this.mAdapterOnClickListener = listener;
    }

    public interface AdapterOnClickListener {
        void onClick(int position, DeviceIBean deviceIBean);
    }
}
