/*
 * Shows the user's scenes as one tab page per permitted floor, and handles adding scenes or device
 * groups and saving a new scene order. initData shows the loading state, reads the single-zone
 * setting and calls getSceneByHttp; its handleData step fills the floor list and its handleView
 * step rebuilds the page fragments, adapter, tab listener and tab titles. onMoonEvent receives
 * numbered EventBus messages that trigger reloads, per-page refreshes and edit-mode changes. Edit
 * mode is a static flag: event 4434 saves the order (only when all scenes share one list per
 * floor) and then posts 4435, which restores the normal header buttons and clears the flag.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.SetSceneResultBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.AddDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyManagerActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.CommonSceneFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.ZoneSceneFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.AddSceneActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Tab fragment that hosts the floor pager, the home name header, the add menu popup and the
 * edit-mode save flow.
 */
public class MainSceneFragment extends BaseSupportFragment {

    public final static String TAG = "MainSceneFragment";
    public static boolean isDeleteScene = false;
    /**
     * true:分区展示
     * false:直接展示全部
     */
    public static boolean singleZone = true;
    /**
     * Menu action codes; AddBean.id holds one of these and the popup's item click switches on it.
     */
    final int ADD_TYPE_SCENE = 1;
    final int ADD_TYPE_DEV_GROUP = 2;
    /**
     * Replaced on every showMoreAddMenu call; the item click handler dismisses whichever popup was
     * built last.
     */
    QuickPopupWindow quickPopupWindow;
    private TextView tvHome;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    /**
     * Replaced with a new list, not cleared, on every rebuild in handleView; the adapter reads
     * this field on each call, so it always sees the newest list.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private MyLoadStateView mMyLoadStateView;
    private View mView_main;
    private ImageView ivLoading;
    private RelativeLayout rlAdd, rlRightText;
    /**
     * 记录选中页面的位置
     */
    private static int currentPage;
    private TabLayoutMediator mediator;
    /**
     * Floors with permission, refilled in handleData; its order gives both the tab titles and the
     * page order.
     */
    private List<FloorBean> mFloorBeanList = new ArrayList<>();
    private final List<List<DeviceIBean>> mList = new ArrayList<>();
    /**
     * Entries of the add popup; initData rebuilds them through initAddData.
     */
    private final List<AddBean> addList = new ArrayList<>();
    /**
     * 当前界面的设备epid
     */
    private final List<String> mListEpid = new ArrayList<>();
    /**
     * Stopped in onDestroy before the fragment is torn down.
     */
    private final AffairManager mAffairManager = new AffairManager();
    /**
     * Created once on the first rebuild and reused afterwards, because its methods read
     * mFragmentList at call time.
     */
    @Nullable
    private FragmentStateAdapter fragmentStateAdapter;
    private List<SetSceneResultBean> mList_setSceneResultBean;
    /**
     * Kept so that each rebuild can remove the previous listener before adding a new one, instead
     * of stacking listeners on the tab layout.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * 编辑模式
     */
    private static boolean isEditModel = false;

    public static boolean isEditMode() {
        return isEditModel;
    }

    public static void setEditMode(boolean deleteMode) {
        isEditModel = deleteMode;
    }

    /**
     * While in edit mode, back is consumed (returns true) and a dialog asks whether to save the
     * order: save posts 4434 and discard posts 4435, so both choices go through the same event
     * handlers as the header buttons. Outside edit mode, the base class handles back.
     */
    public boolean onBackPressedSupport() {
        if (isEditModel) {
            BdDialogUtil.textDialogBlack(mActivity, "提示", "当前未保存，是否保存当前排序？",
                    "保存", "放弃保存",
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            EventBus.getDefault().post(new MessageEvent(4434, null));
                        }
                    },
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            EventBus.getDefault().post(new MessageEvent(4435, null));
                        }
                    });
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_main_tab_scene;
    }

    /**
     * Dispatches on the message type number; each branch below handles one code, and codes not
     * listed are ignored.
     */
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        if (messageEvent.getType() == 9) {
            // Type 9 carries an MQTT response; the pages are refreshed only if at least one
            // reported epid is in mListEpid, and a null or empty eps list does nothing.
            MqttResponse object = (MqttResponse) messageEvent.getContent();
            List<MqttCmd> eps = object.getEps();
            //如果相应epid不在当前界面,就不刷新
            boolean isUpdate = false;
            if (eps != null && !eps.isEmpty()) {
                for (MqttCmd mqttCmd : eps) {
                    if (mListEpid.contains(mqttCmd.getEpid())) {
                        isUpdate = true;
                        break;
                    }
                }
                if (isUpdate) {
                    /**
                     * 先简单粗暴处理,表示有数据更新
                     */
                    for (Fragment fragment : mFragmentList) {
                        // Every page is cast to CommonSceneFragment and asked to redraw its
                        // adapter; no per-page check is made to find which page holds the epid.
                        CommonSceneFragment commonSceneFragment = (CommonSceneFragment) fragment;
                        commonSceneFragment.updateAdapter();
                    }
                }
            }
        } else if (messageEvent.getType() == 7) {
            // Type 7 reloads everything through initData.
            initData();
        } else if (messageEvent.getType() == 10) {
            //刷新各分区的场景列表
            for (int i = 0; i < mFragmentList.size(); i++) {
                // Type 10 asks each CommonSceneFragment page to refetch its scenes and then
                // rebuilds all floor pages with getSceneByHttp; pages of other types are skipped
                // in the loop.
                Fragment frag = mFragmentList.get(i);
                if (frag instanceof CommonSceneFragment) {
                    ((CommonSceneFragment) frag).getSceneListByHttp();
                }
            }
            //更新全部的
            getSceneByHttp();

        } else if (messageEvent.getType() == 26) {
            //刷新home info数据
            updateHomeInfoUI();
        } else if (messageEvent.getType() == 27) {
            // Type 27 reloads the pages and also refreshes the home name, since the current home
            // may have changed.
            initData();
            //更新头部家庭名称
            updateHomeInfoUI();
        } else if (messageEvent.getType() == 4405) {
            //权限改变时返回的事件
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                //有编辑权限
                rlAdd.setVisibility(View.VISIBLE);
            } else {
                //没有编辑
                rlAdd.setVisibility(View.GONE);
            }
        } else if (messageEvent.getType() == 58) {
            // Type 58 carries a Boolean that is read into a local.
            boolean hasData = (Boolean) messageEvent.getContent();
        } else if (messageEvent.getType() == 4433) {
            // Type 4433 switches the header into edit mode: the add button is hidden and the save
            // text is shown in its place.
            rlAdd.setVisibility(View.GONE);
            //编辑
            rlRightText.setVisibility(View.VISIBLE);
        } else if (messageEvent.getType() == 4434) {
            // Type 4434 acts only while edit mode is on. The order is uploaded only in the
            // all-in-one layout, because saveSortForScene reads each page as a
            // CommonSceneFragment, and that is what the pages are when singleZone is false.
            if (isEditModel) {
                if (!singleZone) {
                    saveSortForScene();
                }
                // Ends edit mode by broadcasting 4435 rather than resetting the header here, so
                // this fragment and any other subscriber return to normal state together.
                EventBus.getDefault().post(new MessageEvent(4435, null));
            }
        } else if (messageEvent.getType() == 4435) {
            // Type 4435 shows the add button again only if the account may edit, the same check
            // initData applies.
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                rlAdd.setVisibility(View.VISIBLE);
            } else {
                rlAdd.setVisibility(View.GONE);
            }
            rlRightText.setVisibility(View.GONE);
            // Clears the shared edit flag last, after the header views are restored.
            setEditMode(false);

        } else if (messageEvent.getType() == 4414) {
            // Type 4414 reloads the pages through initData.
            initData();
        }

    }

    @Override
    public void pop() {

    }

    /**
     * 此处接收上层的参数
     */
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
    }

    @Override
    public void initView(View contentView) {
        TextView tvTitle = findView(R.id.tv_title);
        String arr[] = getResources().getStringArray(R.array.home_tab_name);
        // Uses the third entry of the home tab name array as this tab's title.
        tvTitle.setText(arr[2]);
        //回到顶部
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the title scrolls the visible scene list to the top. In single-zone mode
                // each floor page is a ZoneSceneFragment with its own inner pager, so the list is
                // two levels down; otherwise the floor page is the list itself. A cast or index
                // failure, such as tapping before any page exists, is caught and only logged.
                try {
                    if (singleZone) {
                        ZoneSceneFragment frag = (ZoneSceneFragment) mFragmentList.get(mViewPager.getCurrentItem());
                        CommonSceneFragment commonSceneFragment = (CommonSceneFragment) frag.mFragmentList.get(frag.mViewPager.getCurrentItem());
                        commonSceneFragment.scrollToTop();
                    } else {
                        //common模式下，可以直接scroll
                        CommonSceneFragment commonSceneFragment = (CommonSceneFragment) mFragmentList.get(mViewPager.getCurrentItem());
                        commonSceneFragment.scrollToTop();
                    }
                } catch (ClassCastException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        //侧边抽屉栏
        findView(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if ((activity instanceof MainActivity)) {
                    ((MainActivity) activity).getDrawerLayout().openDrawer(Gravity.LEFT);
                }
            }
        });
        mMyLoadStateView = findView(R.id.myLoadStateView);
        // The retry action of the load-state view runs the full initData again.
        mMyLoadStateView.setLoadStateLinstener(new MyLoadStateView.OnLoadStateLinstener() {
            @Override
            public void onLoadData() {
                initData();
            }
        });
        mView_main = findView(R.id.view_main);
        mViewPager = findView(R.id.viewPager);
        mTabLayout = findView(R.id.tabLayout);

        tvHome = findView(R.id.tv_home);
        tvHome.setOnClickListener(this);

        rlAdd = findView(R.id.view_top_right3);
        // Shown at first; initData later hides it if the account lacks edit permission.
        rlAdd.setVisibility(View.VISIBLE);
        rlAdd.setOnClickListener(this);

        ivLoading = findView(R.id.iv_loading);

        rlRightText = findView(R.id.view_top_right4);
        rlRightText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mMyLoadStateView.showLoadStateView(1);
        mView_main.setVisibility(View.GONE);

        // Read before getSceneByHttp, because handleView picks the page fragment type from this
        // flag.
        singleZone = IndexUtil.getAdvanceSetting("key_sp_adv_setting_scene_single_zone").isEnable();
        getSceneByHttp();
        updateHomeInfoUI();
        initAddData();
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            //有编辑权限
            rlAdd.setVisibility(View.VISIBLE);
        } else {
            rlAdd.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the header to the current home's name. If the login info has no home id, the upSn value
     * is used as the key instead; if no home matches, or the login info is null (caught as
     * NullPointerException), the header falls back to the default name.
     */
    private void updateHomeInfoUI() {
        try {
            //赋值家庭名称
            LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
            String homeId = loginInfo.getHomeId();
            if (StringUtils.isEmpty(homeId)) {
                //没有家庭id，按照upsn去找家庭dev
                homeId = loginInfo.getUpSn();
            }
            GetHomeListResBean.HomeListBean homeBean = IndexUtil.getHomeBeanByHomeId(homeId);
            if (homeBean != null) {
                tvHome.setText(homeBean.getHomeName());
            } else {
                tvHome.setText("我的家");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            tvHome.setText("我的家");
        }
    }

    /**
     * When the application reports no device, drops the floor list and switches the load-state
     * view to state 2.
     */
    private void updateHomeInfoData() {
        if (!MyApplication.getInstance().isHasDevice()) {
            mFloorBeanList = new ArrayList<>();
            mMyLoadStateView.showLoadStateView(2);
        }
    }

    /**
     * Collects the displayed order of every area on every page and uploads it, one request per
     * area. Each page adapter holds a map from area id to its ScenePageBean items; scene types 1,
     * 2 and 8 contribute "epid_val", for example epid E with val 5 gives "E_5", type 4 device
     * groups contribute only their epid, and any other type is left out. Pages whose adapter is
     * still null are skipped.
     */
    private void saveSortForScene() {
        if (mFragmentList.size() > 0) {
            for (int i = 0; i < mFragmentList.size(); i++) {
                CommonSceneFragment fragment = (CommonSceneFragment) mFragmentList.get(i);
                if (fragment.mAdapter != null) {
                    Map<String, List<ScenePageBean>> mDataMap = fragment.mAdapter.getData();
                    for (String areaId : mDataMap.keySet()) {
                        // Local list that shadows the field of the same name; a fresh one is built
                        // for each area, so the areas do not mix.
                        List<String> mList = new ArrayList<>();
                        for (int n = 0; n < mDataMap.get(areaId).size(); n++) {
                            ScenePageBean scenePageBean = mDataMap.get(areaId).get(n);
                            //类型
                            int type = scenePageBean.getSceneType();
                            if (type == 1
                                    || type == 2
                            ) {
                                //普通场景和定时场景
                                DeviceIBean scene = (DeviceIBean) scenePageBean.getObject();
                                mList.add(scene.getEpid() + "_" + scene.getVal());
                            } else if (type == 4) {
                                //设备组
                                DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                                mList.add(deviceViewBean.getEpid());
                            } else if (type == 8) {
                                //联动
                                DeviceIBean linkUp = (DeviceIBean) scenePageBean.getObject();
                                mList.add(linkUp.getEpid() + "_" + linkUp.getVal());
                            }
                        }
                        saveSortHttp(areaId, mList);
                    }
                }
            }
        }
    }

    /**
     * 保存排序
     *
     * @param areaId 分区id
     * @param idList 排序列表，设备epid列表
     */
    private void saveSortHttp(final String areaId, final List<String> idList) {
        // Builds the request signature, e.g. area z1 gives "mean=sort&areaId=z1&targetType=scene".
        // The same string is also used as the key for the local sort cache on success.
        final String signStr = String.format("mean=sort&areaId=%s&targetType=scene", areaId);
        AoogeeApi.getInstance().postSeqSave(mActivity, signStr, idList, new RequestCallBack() {
            public void onSuccess(String resCode, Object res) throws Exception {
                EntityBase222 entityBase = (EntityBase222) res;
                // Status "0" means success: a toast is shown and the order is cached; any other
                // status shows the server's message and caches nothing.
                if ("0".equals(entityBase.getStatus())) {
                    BdToastUtil.show("保存成功");
                    //成功后将排序列表缓存到本地
                    IndexUtil.addSortMap(signStr, idList);
                } else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            // Request failures show a generic toast; network errors are ignored without feedback.
            public void onFailure(String appCode, Object error) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * @Description: 加载楼层并构建场景页面
     */
    private void getSceneByHttp() {
        // Rebuilds the floor pages in two steps: handleData refills the floor list, then
        // handleView rebuilds the fragments, adapter, tab listener and tab titles from it.
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            /**
             * 更新楼层数据,此处集合用来作为Adapter绑定数据源
             * */
            @Override
            public void handleData() {
                mFloorBeanList.clear();
                for (String floorId : IndexUtil.getFloorList()) {
                    FloorBean floor = IndexUtil.getFloorBeanByFloorId(floorId);
                    // Only floors the account has permission for get a tab.
                    if (floor.isHasPermission()) {
                        mFloorBeanList.add(floor);
                    }
                }

            }

            /**
             * 更新UI
             * */
            @Override
            public void handleView() {
                // Moves the load-state view to state 0 and reveals the main content that initData
                // hid.
                mMyLoadStateView.showLoadStateView(0);
                mView_main.setVisibility(View.VISIBLE);
                //重新初始化Fragment-List
                mFragmentList = new ArrayList<>();
                /**赋值Tablayout标题和Fragment-List中Fragment数据*/
                final String[] titles = new String[mFloorBeanList.size()];
                for (int index = 0; index < mFloorBeanList.size(); index++) {
                    final FloorBean bean = mFloorBeanList.get(index);
                    titles[index] = mFloorBeanList.get(index).getName();
                    //根据设置改变
                    if (singleZone) {
                        ZoneSceneFragment zoneFragment = new ZoneSceneFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_index", index);
                        //传入获取场景的楼层参数
                        bundle.putString("key_floor_id", bean.getId());
                        zoneFragment.setArguments(bundle);
                        mFragmentList.add(zoneFragment);
                    } else {
                        CommonSceneFragment commonSceneFragment = new CommonSceneFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_index", index);
                        bundle.putString("key_floor_index", bean.getId());
                        commonSceneFragment.setArguments(bundle);
                        mFragmentList.add(commonSceneFragment);
                    }
                }
                // Swiping is disabled, so pages change only through the tabs.
                mViewPager.setUserInputEnabled(false);
                mViewPager.setCurrentItem(currentPage, false);
                // -1 is ViewPager2's default offscreen limit, so pages are not retained beyond
                // what the RecyclerView keeps by default.
                mViewPager.setOffscreenPageLimit(-1);
                /**绑定ViewPager-Fragment-List数据源*/
                if (fragmentStateAdapter == null) {
                    fragmentStateAdapter = new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
                        @Override
                        public Fragment createFragment(int position) {
                            return mFragmentList.get(position);
                        }

                        @Override
                        public int getItemCount() {
                            return mFragmentList.size();
                        }
                    };
                }
                mViewPager.setAdapter(fragmentStateAdapter);
                // Removes the listener from the previous rebuild before adding a new one, so
                // currentPage is written once per selection.
                mTabLayout.removeOnTabSelectedListener(tabSelectedListener);
                mTabLayout.addOnTabSelectedListener(tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Remembers the selected floor so a later rebuild reopens it.
                        currentPage = tab.getPosition();
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Each tab gets a centred 14sp TextView whose colour list shows orange when the
                // tab is selected and white otherwise.
                mediator = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        TextView textView = new TextView(mActivity);
                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_selected},
                                new int[]{}
                        };
                        int[] colors = new int[]{
                                getResources().getColor(R.color.orange),
                                getResources().getColor(R.color.white)
                        };
                        ColorStateList colorStateList = new ColorStateList(states, colors);
                        textView.setText(titles[position]);
                        textView.setTextSize(14f);
                        textView.setTextColor(colorStateList);
                        textView.setGravity(Gravity.CENTER);
                        tab.setCustomView(textView);
                    }
                });
                mediator.attach();
                /**当只有一个楼层时隐藏Tablayout组件*/
                if (mFloorBeanList.size() == 1) {
                    mTabLayout.setVisibility(View.GONE);
                } else if (mFloorBeanList.size() > 1) {
                    mTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        int size = IndexUtil.getGatewayEpidList().size();
        switch (v.getId()) {
            case R.id.tv_home:
                // Only when there is neither a gateway nor any home is the no-gateway prompt shown
                // instead of opening the family manager.
                if (size == 0 && IndexUtil.getHomeIdList().size() == 0) {
                    MyApplication.getInstance().showNoGateway();
                } else {
                    //跳转
                    startActivity(FamilyManagerActivity.class);
                }
                break;
            case R.id.view_top_right3:
                showMoreAddMenu();
                break;
            case R.id.view_top_right4:
                //保存
                EventBus.getDefault().post(new MessageEvent(4434, null));
                break;
            default:
                break;
        }
    }

    /**
     * Clears the list first, so calling initData again does not duplicate the two menu entries.
     */
    private void initAddData() {
        addList.clear();
        AddBean addBean1 = new AddBean(ADD_TYPE_SCENE, "添加场景", "/");
        AddBean addBean2 = new AddBean(ADD_TYPE_DEV_GROUP, "创建组", "/");
        addList.add(addBean1);
        addList.add(addBean2);
    }

    /**
     * 显示更多的添加菜单
     */
    private void showMoreAddMenu() {
        // Builds a fresh popup view on every call; since the RecyclerView is newly inflated, the
        // decoration check below finds none and adds the divider once.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_orange_arrow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        AddAdapter addAdapter = new AddAdapter(R.layout.item_main_page_add, addList);
        recyclerView.setAdapter(addAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine dividerItemDecoration = new RecyclerViewItemLine(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerItemDecoration);

        }
        addAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                AddBean addBean = (AddBean) adapter.getItem(position);
                switch (addBean.id) {
                    case ADD_TYPE_SCENE:
                        // Adding a scene is allowed straight away while Bluetooth is connected;
                        // otherwise the application must report a device, or the no-gateway prompt
                        // is shown.
                        if (CommonToolUtils.isBleConnect()) {
                            startActivity(AddSceneActivity.class);
                        } else {
                            if (MyApplication.getInstance().isHasDevice()) {
                                startActivity(AddSceneActivity.class);
                            } else {
                                MyApplication.getInstance().showNoGateway();
                            }

                        }
                        break;
                    case ADD_TYPE_DEV_GROUP:
                        startActivity(AddDeviceGroupActivity.class);
                        break;
                    default:
                        break;
                }
                // Dismissed after any item, including unknown ids that start nothing.
                quickPopupWindow.dismiss();
            }
        });
        quickPopupWindow = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                //设置弹窗的宽高
                .setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        quickPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Drops the popup below the add button, aligned to its end edge.
        quickPopupWindow.showAsDropDown(findView(R.id.view_top_right3), 0, 0, Gravity.END);
    }

    /**
     * Popup list adapter that shows each AddBean's name in R.id.tv.
     */
    class AddAdapter extends BaseQuickAdapter<AddBean, BaseViewHolder> {

        public AddAdapter(int layoutResId, @Nullable List<AddBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AddBean item) {
            helper.setText(R.id.tv, item.name);
        }
    }

    /**
     * One popup entry; id holds one of the ADD_TYPE codes and decides what a click opens.
     */
    class AddBean {
        int id;
        String name, img;

        public AddBean(int id, String name, String img) {
            this.id = id;
            this.name = name;
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    /**
     * @Description: 发送搜索设备返回状态的包
     */
    private void sendMqttSearchDevStatusMsg(String epid) {
        MqttRequestSearch search = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(epid);
        EventBus.getDefault().post(new MessageEvent(4611, search));
    }

    /**
     * @Description: 开启动画
     */
    public void startAnimation(ImageView iv, int id) {
        // Loads the animation resource id, makes the image visible and starts the animation on it.
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, id);
        operatingAnim.setRepeatMode(Animation.INFINITE);
        iv.setVisibility(View.VISIBLE);
        iv.startAnimation(operatingAnim);
    }

    /**
     * @Description: 关闭动画
     */
    public void stopAnimation(ImageView iv) {
        // Stops any animation on the image and removes the image from the layout.
        iv.clearAnimation();
        iv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Stops the affair manager's work before the base class destroys the fragment.
        mAffairManager.stopAffair();
        super.onDestroy();
    }
}
