/*
 * Shows the zones of one floor in a list and lets the user pin a zone to the top or change its
 * picture. The floor is chosen by the pager index passed in the arguments. initView takes that
 * floor and its zone list from the parent MainHomeFragment. initData builds a ZoneAdapter over the
 * list, sets the load state and applies the saved pin order. sortTopAreaScene reorders
 * mListZoneBean in place from a per-floor pin map kept in StoreAppMember, and both initData and
 * setToTop call it before notifying the adapter. Event-bus messages either swap in updated zones
 * or just redraw the rows.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.ZoneAdapter;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用区域
 */
public class CommonAreaFragment extends BaseFragment {

    private static final int CODE_REQUEST_UPLOADIMAGE_PERMISSIONS = 1001;
    /**
     * Argument key read in initParams. A missing key gives page 0.
     */
    public static final String KEY_INDEX = "key_index";
    /**
     * Selects which floor and zone list this page asks the parent for.
     */
    private int mPagerIndex = 0;

    private MyLoadStateView mMyLoadStateView;
    private ListView mListView;

    private FloorBean mFloorBean;
    /**
     * Reordered in place by sortTopAreaScene, so its order is the displayed pin order.
     */
    private List<ZoneBean> mListZoneBean;
    private ZoneAdapter mAdapter;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        // Type 24 carries an updated ZoneBean, and type 57 only redraws the rows without touching
        // the list.
        if (messageEvent.getType() == 24) {
            Object object = messageEvent.getContent();
            if (object instanceof ZoneBean) {
                ZoneBean zoneBean = (ZoneBean) object;
                // The loop does not stop at the first match, so every entry with that id is
                // replaced.
                for (int i = 0; i < mListZoneBean.size(); i++) {
                    if (mListZoneBean.get(i).getId().equals(zoneBean.getId())) {
                        mListZoneBean.set(i, zoneBean);
                    }
                }
            }
            // The adapter is refreshed even when the content was not a ZoneBean.
            if (mAdapter != null) {
                mAdapter.refreshList(mListZoneBean);
            }
        } else if (messageEvent.getType() == 57) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        // params is dereferenced here, so the fragment must be created with arguments.
        mPagerIndex = params.getInt(KEY_INDEX, 0);
    }

    @Override
    public void initView(View view) {
        // The parent must be a MainHomeFragment; any other parent makes this cast throw
        // ClassCastException.
        MainHomeFragment mainHomeFragment = (MainHomeFragment) getParentFragment();
        mFloorBean = mainHomeFragment.getFloorBean(mPagerIndex);
        mListZoneBean = mainHomeFragment.getListZoneBean(mPagerIndex);
        mMyLoadStateView = findView(R.id.myLoadStateView);
        // State 1 stays up until initData switches to 0 or 2.
        mMyLoadStateView.showLoadStateView(1);
        mListView = findView(R.id.listView);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_listview_no_actionbar;
    }

    @Override
    public void viewClickEvent(View v) {

    }

    @Override
    public void initData() {
        mListView.setDividerHeight(0);
        mAdapter = new ZoneAdapter(this.mActivity, this.getParentFragment(), mListZoneBean);
        mListView.setAdapter(mAdapter);
        mAdapter.setAdapterOnListener(new ZoneAdapter.AdapterOnClickListener() {
            //修改图片
            @Override
            public void modifyPic(Object device) {
                // The chosen zone is kept statically on MainActivity, since the picker result
                // arrives later under request code CODE_FRAGMENT_SEL_AREA_PIC rather than in this callback.
                MainActivity.setCurSelPicZoneBean((ZoneBean) device);
                selectCivHead();
            }

            //置顶
            @Override
            public void onClickToTop(ZoneBean mZoneBean) {
                setToTop(mZoneBean);
            }
        });

        // A null or empty list shows state 2, and any zones show state 0.
        if (mListZoneBean == null || mListZoneBean.isEmpty()) {
            mMyLoadStateView.showLoadStateView(2);
        } else {
            mMyLoadStateView.showLoadStateView(0);
        }
        // The saved pin order is applied before the first notify, so the first draw already shows
        // pinned zones on top. The sort does nothing for a null or empty list.
        sortTopAreaScene(mListZoneBean);
        mAdapter.notifyDataSetChanged();
    }

    private void selectCivHead() {
        String[] permissions = AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO;
        // From API 33 (TIRAMISU) on, the alternative permission set is requested instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO_13;
        }
        // A reason dialog is shown before the request. The gallery opens only when every
        // permission is granted, and nothing happens otherwise.
        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "选择本地图片，需要允许权限", "我知道了", "取消");
                    }
                }).request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allChecked, List<String> grantedList, List<String> deniedList) {
                        if (allChecked) {
                            // Exactly one image is picked, with cropping and compression off.
                            // Because the picker is created on the activity, the result arrives
                            // there under CODE_FRAGMENT_SEL_AREA_PIC.
                            PictureSelector.create(mActivity)
                                    .openGallery(PictureMimeType.ofImage())
                                    .theme(R.style.picture_white_style)
                                    .maxSelectNum(1)
                                    .minSelectNum(1)
                                    .imageSpanCount(4)
                                    .selectionMode(1)
                                    .previewImage(true)
                                    .previewVideo(false)
                                    .enablePreviewAudio(false)
                                    .isCamera(true)
                                    .isZoomAnim(true)
                                    .enableCrop(false)
                                    .compress(false)
                                    .synOrAsy(true)
                                    .imageEngine(new GlideEngine(160, 160))
                                    .withAspectRatio(1, 1)
                                    .hideBottomControls(true)
                                    .isGif(true)
                                    .freeStyleCropEnabled(true)
                                    .circleDimmedLayer(false)
                                    .showCropFrame(true)
                                    .showCropGrid(true)
                                    .openClickSound(false)
                                    .isDragFrame(true)
                                    .minimumCompressSize(100)
                                    .rotateEnabled(true)
                                    .scaleEnabled(true)
                                    .forResult(MainActivity.CODE_FRAGMENT_SEL_AREA_PIC);
                        }
                    }
                });
    }

    /**
     * Lets the outside trigger a refresh. It returns null before initData has run.
     */
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 设置置顶
     */
    private void setToTop(ZoneBean mZoneBean) {
        AppLog.e("setToTop--------------",mZoneBean.getName());
        String id = mZoneBean.getId();
        // The map key is a floor id, and each value is that floor's pinned zone ids with the most
        // recently pinned first.
        Map<String, List<String>> listMap = StoreAppMember.getInstance().getTopAreaFloorMap(mActivity);
        if (listMap == null) {
            listMap = new HashMap<>();
        }
        List<String> listId = listMap.get(mFloorBean.getId());
        // The first pin on a floor creates [id]. Otherwise the id moves to the front: for [B, A],
        // pinning A removes it to give [B], then inserting it at 0 gives [A, B].
        if (listId == null) {
            listId = new ArrayList<>();
            listId.add(id);
        } else {
            listId.remove(id);
            listId.add(0, id);
        }
        listMap.put(mFloorBean.getId(), listId);
        // The whole map is written back, and then the list is re-sorted and redrawn from the saved
        // state.
        StoreAppMember.getInstance().setTopAreaFloorMap(listMap, mActivity);
        sortTopAreaScene(mListZoneBean);
        mAdapter.notifyDataSetChanged();
        BdToastUtil.show("置顶成功");
    }

    /**
     * 位置排序
     */
    private void sortTopAreaScene(List<ZoneBean> listZoneBean) {
        // The map is read again from storage rather than passed in, so this method works alone
        // from initData too.
        Map<String, List<String>> listMap = StoreAppMember.getInstance().getTopAreaFloorMap(mActivity);
        // The list is left unchanged when no map is saved, when the list is null or empty, or when
        // this floor has no entry.
        if (listMap != null && listZoneBean != null && !listZoneBean.isEmpty()) {
            List<String> listId = listMap.get(mFloorBean.getId());
            if (listId != null) {
                Map<String, ZoneBean> zoneBeanMap = new HashMap<>();
                List<ZoneBean> listSortedZoneBean = new ArrayList();
                // Zones are split into pinned zones, held by id, and the rest, which keep their
                // relative order. If two zones share a pinned id, only the later one is kept.
                for (ZoneBean zoneBean : listZoneBean) {
                    String zid = zoneBean.getId();
                    if (listId.contains(zid)) {
                        zoneBeanMap.put(zid, zoneBean);
                    } else {
                        listSortedZoneBean.add(zoneBean);
                    }
                }
                // The caller's list object is cleared and refilled rather than replaced.
                listZoneBean.clear();
                // Pinned zones come first in pin order, and ids missing from this list are
                // skipped. For example, pins [C, A] with zones [A, B, C, D] give [C, A, B, D].
                for (String idToSort : listId) {
                    ZoneBean zoneBeanToSort = zoneBeanMap.get(idToSort);
                    if (zoneBeanToSort != null) {
                        listZoneBean.add(zoneBeanToSort);
                    }
                }
                listZoneBean.addAll(listSortedZoneBean);
            }
        }
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        try {
            // The view scrolls only when there are zones and the list view exists.
            if (mListZoneBean.size() > 0) {
                if (mListView != null) {
                    mListView.smoothScrollToPosition(0);
                }
            }
        } catch (NullPointerException e) {
            if (mListView != null) {
                mListView.scrollTo(0, 0);
            }
        }
    }

}
