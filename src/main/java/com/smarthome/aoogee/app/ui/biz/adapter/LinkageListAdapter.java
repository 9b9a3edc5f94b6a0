/*
 * Lists linkage rules, each with a scrolling name, its area in brackets and a dot that is online
 * when the rule is enabled. BaseQuickAdapter calls convert once per bound row.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.LinkageBean;
import com.smarthome.aoogee.R;

import java.util.List;

public class LinkageListAdapter extends BaseQuickAdapter<LinkageBean, BaseViewHolder> {

    public LinkageListAdapter(int layoutResId, List<LinkageBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LinkageBean item) {

        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.getName());
        // A marquee only runs on a single-line, focusable TextView; together these settings make a
        // long name scroll without end instead of being cut off.
        tvName.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        tvName.setFocusable(true);
        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvName.setSingleLine();
        tvName.setFocusableInTouchMode(true);
        tvName.setHorizontallyScrolling(true);
        // For example, area "Kitchen" displays as "(Kitchen)"; a null area shows "(null)".
        helper.setText(R.id.tv_location, "(" + item.getAreaName() + ")");

        String status = item.getEnable();
        // Only the exact string "1" counts as enabled; null or any other value shows the offline
        // dot.
        if ("1".equals(status)) {
            helper.setImageResource(R.id.iv_point, R.mipmap.ic_point_online);
        } else {
            helper.setImageResource(R.id.iv_point, R.mipmap.ic_point_offline);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
