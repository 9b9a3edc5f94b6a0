/*
 * Lets the user pick one zone from a list in which each floor header is followed by that floor's
 * zones. The list is built from the home data stored on the device, not from a network request.
 * The id of the already-selected area comes in through the arguments and is handed to the adapter.
 * Tapping a zone returns it to the caller with RESULT_OK and closes the page.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norteren.org.atest.BeanStickItem;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.adapter.SelectAreaAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.pinnedsectionlistview.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaFragment extends BaseSupportBackFragment {
    //intent extras key
    public static final String KEY_SELECTED_AREA_ID = "key_selected_area_id";   //已经被选中的区域id
    //fragmentResult key
    public static final String KEY_ZONG_BEAN = "key_zong_bean";                 //选中的区域

    /**
     * This field is overwritten in initParams. Bundle.getString returns null when
     * KEY_SELECTED_AREA_ID is absent, so the adapter may receive null.
     */
    private String mSelectedAreaId = "";
    private MyLoadStateView mMyLoadStateView;
    private PinnedSectionListView mPinnedSectionListView;
    private List<BeanStickItem> mBeanStickItemList = new ArrayList<>();
    private SelectAreaAdapter mAdapter;

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        this.mSelectedAreaId = arguments.getString(KEY_SELECTED_AREA_ID);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_select_area;
    }

    @Override
    public void initView(View view) {
        //初始化myLoadStateView
        mMyLoadStateView = findView(R.id.myLoadStateView);

        //初始化PinnedSectionListView
        mPinnedSectionListView = findView(R.id.pinnedSectionListView);
        mPinnedSectionListView.setDividerHeight(0);

        //adapter初始化
        mAdapter = new SelectAreaAdapter(mActivity, mSelectedAreaId, mBeanStickItemList);
        mPinnedSectionListView.setAdapter(mAdapter);
        // The adapter passes the tapped ZoneBean back to this callback.
        mAdapter.setAdapterOnListener(new SelectAreaAdapter.AdapterOnClickListener() {
            @Override
            public void onClick(Object object) {
                ZoneBean zoneBean = (ZoneBean) object;
                Bundle bundle = new Bundle();
                bundle.putSerializable(SelectAreaFragment.KEY_ZONG_BEAN, zoneBean);
                // setFragmentResult must come before pop so that the caller's onFragmentResult
                // receives the bundle under KEY_ZONG_BEAN.
                setFragmentResult(Activity.RESULT_OK, bundle);
                pop();
            }
        });
    }

    @Override
    public void initData() {
        hideSoftInput();
        mMyLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                //构造数据源
                List<FloorBean> floorBeanList = StoreAppMember.getInstance().getHomeBean(mActivity).getFloorBeanList();
                // bigPosition is the floor's index and serves as the section number. Type 1 rows
                // are floors and type 0 rows are zones. The third argument is the row's index, for
                // example floor 0 at 0 and its zones at 1 and 2.
                for (int bigPosition = 0; bigPosition < floorBeanList.size(); bigPosition++) {
                    FloorBean floorBean = floorBeanList.get(bigPosition);
                    BeanStickItem beanStickItem1 = new BeanStickItem(1, bigPosition,
                            mBeanStickItemList.size(), floorBean);
                    // Rows are appended to the adapter's list without clearing it first, so the
                    // list starts from its current contents.
                    mBeanStickItemList.add(beanStickItem1);
                    List<ZoneBean> zoneList = floorBean.getmZoneList();
                    for (ZoneBean zoneBean : zoneList) {
                        BeanStickItem beanStickItem2 = new BeanStickItem(0, bigPosition,
                                mBeanStickItemList.size(), zoneBean);
                        mBeanStickItemList.add(beanStickItem2);
                    }
                }
            }

            @Override
            public void handleView() {
                //刷新界面
                mAdapter.notifyDataSetChanged();
                // State 2 is shown when the home has no floors at all; otherwise state 0 is shown.
                if (mBeanStickItemList.size() == 0) {
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                }
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        view.getId();
    }
}
