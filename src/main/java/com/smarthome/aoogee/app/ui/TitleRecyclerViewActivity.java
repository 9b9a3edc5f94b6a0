/*
 * Lets the user pick device epids from a list passed in the launching extras and returns the
 * choice through setResult. initParams reads the title, device bean, mode flag, the candidate
 * epids and the preselected epids. initData then sets the title, builds mList and binds it to the
 * adapter, in that order, using the views found by initView. The adapter and the save handler
 * share mList: clicks flip the beans' isSelected in place, and save reads those flags back. In
 * single mode the result under KEY_RESULT is one String; otherwise it is a Serializable List of
 * Strings.
 */
package com.smarthome.aoogee.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TitleRecyclerViewActivity extends BaseActivity {

    //传递过来的参数
    public static final String KEY_LIST = "key_list";
    public static final String KEY_TITLE_BEAN = "key_title_bean";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * The type under this key depends on the mode: a String in single-choice mode and a List of
     * Strings in multi-choice mode.
     */
    public static final String KEY_RESULT = "key_result_list";
    public static final String KEY_SELECTED_LIST = "key_selected_list";
    public static final String KEY_SIMPLE_CHOOSE = "key_simple_choose";


    //控件
    MyActionBar myActionBar;
    RecyclerView recyclerView;

    //传递过来的参数
    String title;
    DeviceViewBean mDeviceViewBean;
    boolean isSimple;

    //定义变量
    List<String> epidList = new ArrayList<>();
    List<String> selectedList = new ArrayList<>();
    List<InnerBean> mList = new ArrayList<>();

    @Override
    protected void initParams(Bundle extras) {
        super.initParams(extras);
        title = extras.getString(KEY_TITLE_BEAN, "");
        mDeviceViewBean = (DeviceViewBean) extras.getSerializable(KEY_DEVICE_BEAN);
        // A missing flag means single-choice mode.
        isSimple = extras.getBoolean(KEY_SIMPLE_CHOOSE,true);

        // A missing list becomes an empty list, so the loops in initListData never see null.
        epidList = (List<String>) extras.getSerializable(KEY_LIST);
        if (epidList == null) epidList = new ArrayList<>();

        selectedList = (List<String>) extras.getSerializable(KEY_SELECTED_LIST);
        if (selectedList == null) selectedList = new ArrayList<>();

    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        recyclerView = findView(R.id.recyclerView);

        findView(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void initData() {

        initTitle();
        initListData();
        initAdapter();
    }

    private void initTitle() {
        String titleStr = "";
        // An explicit title wins, then the device name, and otherwise the bar shows an empty
        // string.
        if (!StringUtils.isEmpty(title)) {
            titleStr = title;
        } else if (!StringUtils.isEmpty(mDeviceViewBean.getName())) {
            titleStr = mDeviceViewBean.getName();
        }
        myActionBar.setTitle(titleStr);
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                finish();
            }
        });

    }

    private void initListData() {
        // Every row starts unselected, and the next loop marks only the preselected ones.
        mList = new ArrayList<>();
        for (int i = 0; i < epidList.size(); i++) {
            InnerBean innerBean = new InnerBean(epidList.get(i), false);
            mList.add(innerBean);
        }

        //给选中的设置成已选状态
        for (int i = 0; i < selectedList.size(); i++) {
            String epid = selectedList.get(i);
            checkSame(mList, epid);
        }
    }

    /**
     * Marks only the first row whose epid equals the given one. For candidates [a, b, a] and
     * selection [a], row 0 is selected and row 2 is not.
     */
    private void checkSame(List<InnerBean> list, String epid) {
        for (int i = 0; i < list.size(); i++) {
            InnerBean bean = list.get(i);
            if (epid.equals(bean.epid)) {
                bean.isSelected = true;
                break;
            }
        }
    }

    private void initAdapter() {
        // The adapter holds the same mList instance, so changes to the beans made in the click
        // handler are what viewClickEvent later reads.
        InnerAdapter adapter = new InnerAdapter(R.layout.item_device_checkicon, mList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                InnerBean innerBean = (InnerBean) adapter.getItem(position);
                if (isSimple) {
                    //简单模式，单选
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        InnerBean bean = (InnerBean) adapter.getItem(i);
                        if (!innerBean.epid.equals(bean.epid)) {
                            bean.isSelected = false;
                        }
                    }
                    // Tapping the row that is already selected deselects it, so single mode can
                    // end with nothing selected.
                    if(innerBean.isSelected){
                        innerBean.isSelected=false;
                    }else {
                        innerBean.isSelected=true;
                    }

                } else {
                    innerBean.isSelected = !innerBean.isSelected;
                }
                // A full refresh is needed because a single-mode click can change several rows at
                // once.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Returns the first selected epid in list order, or "" when nothing is selected.
                if (isSimple) {
                    String resultStr = "";
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).isSelected) {
                            resultStr = mList.get(i).epid;
                            break;
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra(KEY_RESULT, resultStr);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    // Collects the selected epids in display order, so an empty list is returned
                    // if nothing is selected.
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).isSelected) {
                            list.add(mList.get(i).epid);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra(KEY_RESULT, (Serializable) list);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_title_recyclerview;
    }

    //=====================================================================================================================
    //内部类

    /**
     * 内部适配器
     */
    class InnerAdapter extends BaseQuickAdapter<InnerBean, BaseViewHolder> {

        public InnerAdapter(int layoutResId, List<InnerBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, InnerBean item) {
            // The device is looked up again each time a row is bound, so rows always show the
            // current name and area for their epid.
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(item.epid);
            // Rows whose epid resolves to no known device show a blank name and area.
            if (deviceByEpid == null) {
                helper.setText(R.id.tv_device, "");
                helper.setText(R.id.tv_area, "");
                helper.setGone(R.id.iv, !item.isSelected);
                return;
            }
            //设置设备名称
            helper.setText(R.id.tv_device, deviceByEpid.getName());

            //设置区域名称
            String area = CommonToolUtils.getDeviceCompleteName(deviceByEpid);
            helper.setText(R.id.tv_area, area);
            // An unselected row uses gone rather than invisible for the check icon.
            if (item.isSelected) {
                helper.setVisible(R.id.iv, true);
            } else {
                helper.setGone(R.id.iv, true);
            }

        }
    }

    /**
     * 内部数据对象
     */
    class InnerBean {
        /**
         * Row model: one candidate epid and whether it is currently chosen.
         */
        String epid;
        boolean isSelected;

        public InnerBean(String epid, boolean isSelected) {
            this.epid = epid;
            this.isSelected = isSelected;
        }
    }
}
