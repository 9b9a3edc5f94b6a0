/*
 * Binds a list of ReminderBean records to list rows, one row per element, through the ABaseAdapter
 * base, which supplies the row layout and the ViewHolder. Each row shows the message text and only
 * the time part of the creation date. Fixed placeholder text is shown when either value is empty.
 * The list is kept by reference, so getCount and getView see later changes made to it by the
 * owner.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.ReminderBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;

public class ReminderMsgAdapter extends ABaseAdapter {
  private final ArrayList<ReminderBean> mList;
  private AdapterOnClickListener mAdapterOnClickListener;

  public ReminderMsgAdapter(Context context, ArrayList<ReminderBean> list) {
    super(context);
    this.mList = list;
  }

  @Override public int getCount() {
    // A null list counts as empty, so no rows are requested and getView never reads it.
    return mList == null ? 0 : mList.size();
  }

  @Override public Object getItem(int position) {
    return null;
  }

  @Override public long getItemId(int position) {
    return 0;
  }

  @Override public int itemLayoutRes() {
    return R.layout.item_reminder_msg;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent,
      ViewHolder holder) {

    TextView tvName = holder.obtainView(convertView, R.id.tv_name);
    TextView tvDate = holder.obtainView(convertView, R.id.tv_date);
    // position runs from 0 to getCount() - 1, so the list is non-null and the index is in range
    // here.
    ReminderBean reminderBean = mList.get(position);
    tvName.setText((StringUtils.isEmpty(reminderBean.getMsg()) ? "msg为空"
        : reminderBean.getMsg()));
    if (!StringUtils.isEmpty(reminderBean.getCreateDate())) {
      //只显示空格后的时间部分
      String[] dateParts = reminderBean.getCreateDate().split(AppConfig.SEPARATOR_BLANK);
      // If the split yields only one part, because the separator is missing, the whole stored
      // value is shown. When there are several separators, only the second part is shown and any
      // later parts are dropped.
      tvDate.setText((dateParts.length > 1 ? dateParts[1] : reminderBean.getCreateDate()) + "");
    } else {
      tvDate.setText("暂无日期");
    }
    return convertView;
  }

  public void setAdapterOnListener(AdapterOnClickListener adapterOnListener) {
    this.mAdapterOnClickListener = adapterOnListener;
  }

  public interface AdapterOnClickListener {
    void onClick(DeviceIBean deviceBean);
  }
}
