/*
 * Home tab page that shows one pager page per floor, each a CommonAreaFragment, with a tab strip
 * of floor names. initData works in two phases: handleData rebuilds the floor, zone and page lists
 * from IndexUtil, and handleView then builds the tabs, the pager adapter and the home title.
 * getFloorBean and getListZoneBean expose entries by the same index that each page receives as
 * "key_index". Incoming MessageEvents either rerun initData, refresh the home title or add-button
 * visibility, or tell every page adapter to redraw.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyManagerActivity;
import com.smarthome.aoogee.app.ui.biz.activity.area.AreaManagerActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.TabbarPagerAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.CommonAreaFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MainHomeFragment extends BaseSupportFragment {

  private TabLayout mTabLayout;
  /**
   * Order matches mFloorBeanList, one page per floor. The no-device path of initData replaces this
   * list with an empty one, and handleData clears and refills it.
   */
  private List<Fragment> mFragmentList = new ArrayList<>();
  private TabbarPagerAdapter mAdapter;
  private ViewPager mViewPager;
  private MyLoadStateView mMyLoadStateView;
  private View mView_main;
  private RelativeLayout rlAdd;
  private TextView tvHome;
  private ImageView ivLoading;

  public MainHomeFragment() {
  }

  @Override public int getLayoutResourceId() {
    return R.layout.fragment_main_tab_home;
  }

  protected void initParams(Bundle bundle) {
    super.initParams(bundle);
  }

  @Override public void initView(View view) {

    mActivity.getWindow().addFlags(2);
    TextView tv_title = findView(R.id.tv_title);
    // The title text is the first entry of the home_tab_name string array.
    tv_title.setText(getResources().getStringArray(R.array.home_tab_name)[0]);
    tv_title.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Tapping the title scrolls the current floor page to the top. The size check keeps the
        // index in range while the list is empty or shorter than the pager position. The cast
        // holds because handleData fills the list only with CommonAreaFragment pages.
        if (mFragmentList.size() > mViewPager.getCurrentItem()){
          CommonAreaFragment commonAreaFragment = (CommonAreaFragment)mFragmentList.get(mViewPager.getCurrentItem());
          commonAreaFragment.scrollToTop();
        }

      }
    });
    findView(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The drawer opens only when the host is MainActivity; in any other host the tap does
        // nothing.
        FragmentActivity rootActivity = getActivity();
        if (rootActivity instanceof MainActivity) {
          MainActivity mainActivity = (MainActivity) rootActivity;
          mainActivity.getDrawerLayout().openDrawer(Gravity.LEFT);
        }
      }
    });
    mMyLoadStateView = findView(R.id.myLoadStateView);
    mView_main = findView(R.id.view_main);
    mViewPager = findView(R.id.viewPager);
    mTabLayout = findView(R.id.tabLayout);
    // This uses the list size at the time initView runs. ViewPager raises any limit below 1 to 1.
    mViewPager.setOffscreenPageLimit(mFragmentList.size());
    mTabLayout.setupWithViewPager(mViewPager);
    mTabLayout.setTabsFromPagerAdapter(mAdapter);
    mTabLayout.setMinimumWidth(20);
    tvHome = findView(R.id.tv_home);
    // The fragment itself is the click listener, and viewClickEvent below handles tv_home and
    // view_top_right3.
    tvHome.setOnClickListener(this);
    rlAdd = findView(R.id.view_top_right3);
    rlAdd.setOnClickListener(this);
    ivLoading=findView(R.id.iv_loading);
  }

  @Override public void initData() {
    // With no known device and no BLE connection, the tabs and pages are removed and load state 2
    // is shown. Nothing else is loaded.
    if (!MyApplication.getInstance().isHasDevice() && !CommonToolUtils.isBleConnect()) {
      mFragmentList = new ArrayList<>();
      mTabLayout.removeAllTabs();
      mViewPager.removeAllViews();
      mMyLoadStateView.showLoadStateView(2);
      return;
    }
    // State 1 is shown and the main view is hidden until handleView restores state 0 and makes it
    // visible.
    mMyLoadStateView.showLoadStateView(1);
    mView_main.setVisibility(View.GONE);
    handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
      @Override public void handleData() {
        //楼层处理
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        // The floor, page and zone lists are cleared only when a HomeBean is stored; without one
        // they keep their previous contents.
        if (homeBean != null) {
          mFloorBeanList.clear();
          mFragmentList.clear();
          mListZoneList.clear();
          // Each floor id becomes one FloorBean, in the order IndexUtil returns them.
          List<String> floorList = IndexUtil.getFloorList();
          for (String s : floorList) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(s);
            mFloorBeanList.add(floorBean);
          }

          for (int i = 0; i < mFloorBeanList.size(); i++) {
            List<ZoneBean> listZoneBean = mFloorBeanList.get(i).getmZoneList();
            CommonAreaFragment commonAreaFragment = new CommonAreaFragment();
            ArrayList<ZoneBean> zoneBeans = new ArrayList<>();
            //整理可用分区
            for (int j = 0; j < listZoneBean.size(); j++) {
              // Zone ids that IndexUtil no longer resolves are dropped. For example, a floor
              // listing 3 zones with 1 unknown id yields a list of 2.
              ZoneBean tempZoneBean = IndexUtil.getZoneBeanByZoneId(listZoneBean.get(j).getId());
              if (tempZoneBean != null) {
                zoneBeans.add(tempZoneBean);
              }
            }
            // The zone list is added at index i, so mListZoneList.get(i), mFloorBeanList.get(i)
            // and the page with key_index i all describe the same floor.
            mListZoneList.add(zoneBeans);
            Bundle bundle = new Bundle();
            bundle.putInt("key_index", i);
            commonAreaFragment.setArguments(bundle);
            mFragmentList.add(commonAreaFragment);
          }
        }
        for (int i = 0; i < IndexUtil.getHomeIdList().size(); i++) {
          GetHomeListResBean.HomeListBean homeListBean =
              IndexUtil.getHomeBeanByHomeId(IndexUtil.getHomeIdList().get(i));
          homeList.add(homeListBean);
        }
      }

      @Override public void handleView() {
        mMyLoadStateView.showLoadStateView(0);
        mView_main.setVisibility(View.VISIBLE);
        // The add button is visible only for accounts with edit permission; event type 4405
        // applies the same check.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
          rlAdd.setVisibility(View.VISIBLE);
        } else {
          rlAdd.setVisibility(View.GONE);
        }

        // If the fragment has lost its context, this returns before building tabs, leaving the
        // main view visible and empty.
        if (getContext() == null) {
          return;
        }
        // titles[i] pairs with mFragmentList.get(i) inside TabbarPagerAdapter.
        String[] titles = new String[mFloorBeanList.size()];
        for (int i = 0; i < mFloorBeanList.size(); i++) {
          titles[i] = mFloorBeanList.get(i).getName();
          mTabLayout.addTab(mTabLayout.newTab().setText(mFloorBeanList.get(i).getName()));
        }
        // getChildFragmentManager throws when the fragment is not attached, so the method stops
        // here instead.
        if (!isAdded()) return;
        mAdapter = new TabbarPagerAdapter(getChildFragmentManager(), mFragmentList, titles);
        // Old page views are removed before the new adapter is set, so pages from an earlier load
        // are not kept.
        mViewPager.removeAllViews();
        mViewPager.setAdapter(mAdapter);
        // 只有1个楼层时隐藏tab，多于1个楼层时显示
        floorHideIfSingle();
        updateHomeInfoUI();
      }
    });
  }

  /**
   * 刷新titlebar 并刷新areas.
   */
  private void updateHomeInfoData() {
    // Runs the full reload; the title bar itself is refreshed at the end of handleView.
    initData();
  }

  private void updateHomeInfoUI() {
    // A missing LoginInfo raises NullPointerException, which falls back to the same default title
    // as an unmatched home. For example, an empty homeId makes upSn the lookup key.
    try{
      LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
      String homeId = loginInfo.getHomeId();
      // 主界面显示的名称需要 根据 homeId 是否为空进行显示，为空时按网关号查找home名称
      GetHomeListResBean.HomeListBean homeBeanByHomeId = IndexUtil.getHomeBeanByHomeId(StringUtils.isEmpty(homeId) ? loginInfo.getUpSn() : homeId);
      if (homeBeanByHomeId != null){
        tvHome.setText(homeBeanByHomeId.getHomeName());
      }else {
        tvHome.setText("我的家");
      }
    }catch (NullPointerException e){
      e.printStackTrace();
      tvHome.setText("我的家");
    }
  }

  @Override public void onMoonEvent(MessageEvent messageEvent) {
    // Only type 9 sets this flag, when any endpoint id in the message appears in the sensor id
    // list. The page adapters then redraw just as they do for types 5 and 8.
    boolean isNeed2Refresh = false;
    if (messageEvent.getType() == 9) {
      List<String> list_epidSensor = MyApplication.getInstance().getList_epidSensor();
      if (null != list_epidSensor) {
        MqttResponse message = (MqttResponse) messageEvent.getContent();
        final List<MqttCmd> eps = message.getEps();
        if (eps != null && !eps.isEmpty()) {

          for (MqttCmd mqttCmd : eps) {
            // One matching endpoint is enough, so the loop stops at the first match.
            if (list_epidSensor.contains(mqttCmd.getEpid()) == true) {
              isNeed2Refresh = true;
              break;
            }
          }

        }
      }

    } else if (messageEvent.getType() == 10) {
      initData();
    } else if (messageEvent.getType() == 12545) {
      // Type 12545 reloads only while no floor is loaded. Once floors exist, repeat events of this
      // type do nothing.
      if (mFloorBeanList.size() == 0) {
        initData();
      }
    } else if (messageEvent.getType() == 24) {
      initData();
    } else if (messageEvent.getType() == 23) {
      initData();
    } else if (messageEvent.getType() == 26) {
      // 更新home
      updateHomeInfoUI();
    } else if (messageEvent.getType() == 27) {
      // 更新home
      updateHomeInfoUI();
      updateHomeInfoData();
    } else if (messageEvent.getType() == 4405) {
      if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
        rlAdd.setVisibility(View.VISIBLE);
      } else {
        rlAdd.setVisibility(View.GONE);
      }
    } else if (messageEvent.getType() == 58) {
      ((Boolean) messageEvent.getContent()).booleanValue();
    }

    // This path rebuilds no data. It only notifies each page adapter and skips pages whose adapter
    // is still null.
    if (isNeed2Refresh == true || messageEvent.getType() == 5
        || messageEvent.getType() == 8) {
      if (null != mFragmentList && !mFragmentList.isEmpty()) {
        for (Fragment fragment : mFragmentList) {
          CommonAreaFragment commonFragment = (CommonAreaFragment) fragment;
          BaseAdapter adapter = commonFragment.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  @Override public void viewClickEvent(View v) {
    // The gateway count is read once and used by both buttons.
    int size = IndexUtil.getGatewayEpidList().size();
    switch (v.getId()) {
      case R.id.tv_home:
        // The family manager opens unless there is neither a gateway nor any home.
        if (size == 0 && IndexUtil.getHomeIdList().size() == 0) {
          MyApplication.getInstance().showNoGateway();
          return;
        } else {
          startActivity(FamilyManagerActivity.class);
        }

        break;
      case R.id.view_top_right3:
        // The area manager needs a BLE connection or at least one gateway. It is started from the
        // activity, so its result goes to MainActivity under REQUEST_CODE_AREA.
        if (CommonToolUtils.isBleConnect() == true || size > 0) {
          Intent intent = new Intent(mActivity, AreaManagerActivity.class);
          mActivity.startActivityForResult(intent,MainActivity.REQUEST_CODE_AREA);
        } else {
          MyApplication.getInstance().showNoGateway();
        }

        break;
      default:
        break;
    }
  }

  /**
   * 当楼层只有一个的时候将直接隐藏tablayout,因为只有一个楼层没有需要滑动的必要
   */
  private void floorHideIfSingle() {
    // With zero floors, the tab strip's visibility is left as it was.
    if (mFloorBeanList.size() == 1) {
      mTabLayout.setVisibility(View.GONE);
    } else if (mFloorBeanList.size() > 1){
      mTabLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override public void pop() {
  }

  private final List<FloorBean> mFloorBeanList = new ArrayList<>();

  /**
   * A position at or past the end returns a fresh empty FloorBean instead of throwing.
   */
  public FloorBean getFloorBean(int position) {
    if (position < mFloorBeanList.size()) {
      return mFloorBeanList.get(position);
    } else {
      return new FloorBean();
    }
  }

  private final List<List<ZoneBean>> mListZoneList = new ArrayList<>();
  private final List<GetHomeListResBean.HomeListBean> homeList = new ArrayList<>();

  /**
   * Returns null only while no zone lists exist; once any exist, position must be a valid index.
   */
  public List<ZoneBean> getListZoneBean(int position) {
    return mListZoneList.size() > 0 ? mListZoneList.get(position) : null;
  }

  /**
   * 加载动画
   */
  public void startLoadingAnim(){
    // Shows ivLoading and runs round_rotate on it; stopLoadingAnim clears the animation and hides
    // the view again.
    startAnimation(ivLoading,R.anim.round_rotate);
  }

  /**
   * 停止加载动画
   */
  public void stopLoadingAnim(){
    stopAnimation(ivLoading);
  }

  /**
   * 开始动画
   *
   * @param anim
   */
  public void startAnimation(ImageView iv,int anim) {
    Animation animation = AnimationUtils.loadAnimation(mActivity, anim);
    animation.setRepeatMode(-1);
    iv.setVisibility(View.VISIBLE);
    iv.startAnimation(animation);
  }

  /**
   * 停止动画
   */
  public void stopAnimation(ImageView iv) {
    // The animation is cleared before the view is hidden, so it does not keep running on the
    // hidden view.
    iv.clearAnimation();
    iv.setVisibility(View.GONE);
  }
}
