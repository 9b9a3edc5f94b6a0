/*
 * Shows the home's scenes grouped under floor-and-zone headers in a pinned-section list, loaded
 * from the server. initData requests the scene list and groups scenes by floor id and area id. It
 * then turns each group into a header row followed by its scene rows, refills the list the adapter
 * reads, and picks a load state. Tapping the action bar's right text opens
 * SceneChildAddOrEditFragment to add a scene, and tapping a scene opens it to edit. A RESULT_OK
 * from either reloads the list, and a delete calls the server and then reloads.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norteren.org.atest.BeanStickItem;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.SetSceneResultBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.adapter.SceneListAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.ui.general.widget.pinnedsectionlistview.PinnedSectionListView;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SceneListFragment extends BaseSupportBackFragment {
    //request code
    private static final int CODE_REQUEST_ADD_SCENE = 1001;      //添加场景请求code
    /**
     * Both request codes go to startForResult and are matched again in onFragmentResult, so they
     * only need to differ from each other.
     */
    private static final int CODE_REQUEST_EDIT_SCENE = 1002;     //编辑已有场景的请求code

    private MyLoadStateView mMyLoadStateView;
    private PinnedSectionListView mPinnedSectionListView;
    private SceneListAdapter mAdapter;
    /**
     * This list is handed to the adapter when the adapter is built. initData therefore refills it
     * in place with clear and addAll rather than assigning a new list.
     */
    private List<BeanStickItem> mBeanStickItemList = new ArrayList<>();
    /**
     * The lookup keys are built with String.format in handleData. A scene whose floor or zone has
     * no entry in its map never appears in the list.
     */
    private Map<String, FloorBean> mFloorBeanMap;       //key= map_key_floor_楼层id
    private Map<String, ZoneBean> mZoneBeanMap;         //key= map_key_zone_区域id

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_scene_list;
    }

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // Both maps are fetched once here from the application and only read afterwards, so
        // grouping depends on the application having them populated.
        mFloorBeanMap = MyApplication.getInstance().getFloorBeanMap();
        mZoneBeanMap = MyApplication.getInstance().getZoneBeanMap();
    }

    @Override
    public void initView(View view) {
        //初始化:actionBar
        MyActionBar myActionBar = findView(R.id.myActionBar);
        // Opens the add/edit fragment with an empty Bundle. The result returns through
        // onFragmentResult under CODE_REQUEST_ADD_SCENE.
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                SceneChildAddOrEditFragment sceneChildAddOrEditFragment = new SceneChildAddOrEditFragment();
                Bundle bundle = new Bundle();
                sceneChildAddOrEditFragment.setArguments(bundle);
                startForResult(sceneChildAddOrEditFragment, CODE_REQUEST_ADD_SCENE);
            }
        });

        //初始化StateView
        mMyLoadStateView = findView(R.id.myLoadStateView);

        //初始化PinnedSectionListView
        mPinnedSectionListView = findView(R.id.pinnedSectionListView);

        mAdapter = new SceneListAdapter(mActivity, mBeanStickItemList);
        mPinnedSectionListView.setAdapter(mAdapter);

        //adapter回调
        mAdapter.setAdapterOnListener(new SceneListAdapter.AdapterOnClickListener() {
            @Override
            public void onClick(Object object) {
                // The cast assumes the adapter always passes a SetSceneResultBean to this
                // callback.
                final SetSceneResultBean setSceneResultBean2Edit = (SetSceneResultBean) object;
                SceneChildAddOrEditFragment sceneChildAddOrEditFragment = new SceneChildAddOrEditFragment();
                Bundle bundle = new Bundle();
                // The add path passes an empty bundle, so this bean is the only difference between
                // the two launches of SceneChildAddOrEditFragment seen here.
                bundle.putSerializable("key_bean_setsceneresultbean",
                        setSceneResultBean2Edit);
                sceneChildAddOrEditFragment.setArguments(bundle);
                startForResult(sceneChildAddOrEditFragment, CODE_REQUEST_EDIT_SCENE);
            }

            @Override
            public void delete(Object object) {
                final SetSceneResultBean setSceneResultBean = (SetSceneResultBean) object;
                deleteGroupChildScene(setSceneResultBean);
            }
        });
    }

    @Override
    public void initData() {
        // State 1 is shown before the request. The callbacks below switch to 0 when there are
        // rows, 2 when there are none, and 3 on failure or network error.
        mMyLoadStateView.showLoadStateView(1);
        AoogeeApi.getInstance().postGetSceneGroupList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String s, final Object o) throws Exception {
                // Rows are collected in a separate list and copied into the adapter's list only in
                // handleView, so the adapter's data changes in one step.
                final List<BeanStickItem> newItemList = new ArrayList<>();
                handleTimeConsumingOperation(new TimeConsumingOperationListener() {
                    @Override
                    public void handleData() {
                        // Unchecked cast: the request is expected to deliver a List of
                        // SetSceneResultBean in o.
                        List<SetSceneResultBean> setSceneResultBeanList = (List<SetSceneResultBean>) o;
                        //构造 key= 楼层id_区域id，value=scenebean的map
                        Map<String, List<SetSceneResultBean>> map = new HashMap<>();
                        for (SetSceneResultBean setSceneResultBean : setSceneResultBeanList) {
                            // The group key joins floor id and area id, for example floor 3 and
                            // area 5 give "3_5". Scenes sharing both ids land in the same list.
                            String floorZoneId = String.format("%1$s_%2$s",
                                    setSceneResultBean.getFloorId(), setSceneResultBean.getAreaId());
                            List<SetSceneResultBean> sceneResultBeanList = map.get(floorZoneId);
                            if (sceneResultBeanList == null) {
                                sceneResultBeanList = new ArrayList<>();
                            }
                            sceneResultBeanList.add(setSceneResultBean);
                            map.put(floorZoneId, sceneResultBeanList);
                        }

                        //转成listView数据源
                        //数据：（楼层区域title，场景，场景，...,楼层区域title，场景，场景，...）
                        int sectionPosition = -1;
                        for (String str : map.keySet()) {
                            sectionPosition++;
                            List<SetSceneResultBean> sceneResultBeanList = map.get(str);
                            // Every scene in a group shares the same floor id and area id, so the
                            // first one is enough for the floor and zone lookups.
                            SetSceneResultBean setSceneResultBean = sceneResultBeanList.get(0);

                            FloorBean floorBean = mFloorBeanMap.get(String.format("map_key_floor_%1$s", setSceneResultBean.getFloorId()));
                            ZoneBean zoneBean = mZoneBeanMap.get(String.format("map_key_zone_%1$s", setSceneResultBean.getAreaId()));
                            // A group whose floor or zone is missing from the application maps is
                            // dropped entirely, with its scenes.
                            if (floorBean == null || zoneBean == null) {
                                continue;
                            }

                            // Type 1 marks header rows and type 0 scene rows. The third argument
                            // is the index the row will take: a header at 0 with two scenes puts
                            // them at 1 and 2, and the next header at 3. The title joins the floor
                            // name and zone name with no separator.
                            BeanStickItem section = new BeanStickItem(1,
                                    sectionPosition,
                                    newItemList.size(),
                                    String.format("%1$s%2$s",
                                            floorBean.getName(), zoneBean.getName()));
                            newItemList.add(section);

                            for (SetSceneResultBean sceneResultBean : sceneResultBeanList) {
                                BeanStickItem beanStickItem = new BeanStickItem(0,
                                        sectionPosition,
                                        newItemList.size(),
                                        sceneResultBean);
                                newItemList.add(beanStickItem);
                            }
                        }
                    }

                    @Override
                    public void handleView() {
                        //更新界面
                        mBeanStickItemList.clear();
                        mBeanStickItemList.addAll(newItemList);
                        // When no group survived the lookups, the list is empty and state 2 is
                        // shown, even if the server returned scenes.
                        if (mBeanStickItemList.size() == 0) {
                            mMyLoadStateView.showLoadStateView(2, mBeanStickItemList);
                        } else {
                            mMyLoadStateView.showLoadStateView(0, mBeanStickItemList);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(String s, Object o) {
                // On failure the previously shown rows stay in the list, and the list is passed to
                // the state view as it is.
                mMyLoadStateView.showLoadStateView(3, mBeanStickItemList);
            }

            @Override
            public void onNetworkError() {
                mMyLoadStateView.showLoadStateView(3, mBeanStickItemList);
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        view.getId();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the add/edit page without saving,
        // leaves the list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Add and edit are handled the same way: reload from the server, then post EventBus
        // message 7 carrying the returned bundle for any subscriber.
        switch (requestCode) {
            case CODE_REQUEST_ADD_SCENE:
                //刷新
                initData();
                EventBus.getDefault().post(new MessageEvent(7, data));
                break;
            case CODE_REQUEST_EDIT_SCENE:
                //刷新
                initData();
                EventBus.getDefault().post(new MessageEvent(7, data));
                break;
            default:
                break;
        }
    }

    /**
     * 删除场景组成员场景
     *
     * @param setSceneResultBean 要删除的场景
     */
    public void deleteGroupChildScene(final SetSceneResultBean setSceneResultBean) {
        // The progress dialog is shown here and dismissed in each of the three callbacks, so every
        // outcome closes it.
        BdProgressDialog.show(mActivity);
        AoogeeApi.getInstance().postDeleteSceneGroupChild(setSceneResultBean.getId(), mActivity,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String s, Object o) throws Exception {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show("删除成功");
                        // Overwrites the locally stored scene picture URL kept under the deleted
                        // scene's id.
                        StoreAppMember.getInstance().setLocalScenePicUrl(setSceneResultBean.getId(),
                                "", mActivity);
                        // Reloads from the server rather than removing the row locally, so section
                        // and row indices are rebuilt.
                        initData();
                    }

                    @Override
                    public void onFailure(String s, Object o) {
                        BdProgressDialog.dismiss();
                        // On failure or network error only a toast is shown, and the list keeps
                        // the scene.
                        BdToastUtil.show("操作失败");
                    }

                    @Override
                    public void onNetworkError() {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                });
    }
}
