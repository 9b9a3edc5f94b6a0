/*
 * Lets the user manage a home's floors and rooms. It loads the floor list and then every floor's
 * rooms from the server, shows floors as a horizontal strip and the selected floor's rooms as a
 * vertical list that can be reordered by dragging, and offers add, rename and delete for both.
 * initData chains getFloorList and then getAreaList, and only afterwards builds both adapters
 * through initAdapter, which every success or failure path reaches. roomMap caches each floor's
 * rooms by floor index, while areaList is a deep copy of the selected floor's entry and is what
 * the room list displays, so each room edit must patch both. Successful changes call
 * setResult(RESULT_OK), and room renames also rename the matching ZoneBean and post a MessageEvent
 * with code 24 on EventBus.
 */
package com.smarthome.aoogee.app.ui.biz.activity.area;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.AreaManagerAddFloorBean;
import com.norteren.org.testbean.AreaManagerAddRoomBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.GetAreaListResBean;
import com.norteren.org.testbean.GetFloorListResBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间管理
 */
public class AreaManagerActivity extends BaseSupportActivity {

    /**
     * Request code used when opening AreaDetailActivity; onActivityResult checks it before copying
     * a renamed room back into the lists.
     */
    public static final int REQUEST_CODE_AREA_DETAIL = 101;
    /**
     * Index of the selected floor, used as the roomMap key and as the floor for new rooms. It
     * starts at "1" and is replaced by the first floor's index when the floor list loads, by the
     * clicked floor's index, and by the first remaining floor after a deletion.
     */
    String floorId = "1";
    /**
     * Home data read from StoreAppMember in initData; when it is null no request is made and both
     * lists start empty.
     */
    HomeBean homeBean;


    /**
     * Floors returned by the server. getFloorList replaces this reference, so initAdapter, which
     * hands this exact list to FloorAdapter, runs only after that request ends; later adds and
     * removals go into the same instance and are shown through notifyDataSetChanged.
     */
    List<GetFloorListResBean.FloorListBean> floorList = new ArrayList<>();
    /**
     * Rooms of the selected floor as shown in rvArea. updateAreaAdapter and initData fill it with
     * a deep copy of the roomMap entry, so changing it does not change roomMap; that is why
     * modifyRoom and delRoom patch both lists.
     */
    List<GetAreaListResBean.FloorListBean.AreaListBean> areaList = new ArrayList<>();
    /**
     * Floor index to room list, filled by getAreaList from the server response. Each load
     * overwrites the entries for the floors it returns and leaves any other entries in place.
     */
    Map<String, List<GetAreaListResBean.FloorListBean.AreaListBean>> roomMap = new HashMap<>();

    /**
     * floorDialog is the add-floor dialog, closed by addFloor only on success; mDialog is the
     * add-room dialog, closed by addRoom on success or by cancel.
     */
    MyDialog floorDialog, mDialog;
    RecyclerView rvArea, rvFloor;
    FloorAdapter mFAdapter;
    AreaAdapter mAAdapter;
    MyLoadStateView myLoadStateView;
    TextView tvTitle;
    /**
     * Floors and zones taken from the locally held home data. The floor click handler picks
     * homeFloorList by the same position as the clicked server floor, and homeZoneList holds the
     * selected floor's zones so renames can update them.
     */
    List<FloorBean> homeFloorList = new ArrayList<>();
    List<ZoneBean> homeZoneList = new ArrayList<>();

    /*添加房间时房间类型*/
    int areaType = 0;
    /**
     * The area-type picker popup, kept in a field so the item click listener built in
     * showAddRoomDialog can dismiss it after a choice.
     */
    QuickPopupWindow pwAreaType;

    /*长按拖拽排序房间*/
    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        // Drag directions follow the layout manager: all four for a grid, only up and down for a
        // linear list (rvArea uses a linear one), none otherwise. Swipe flags are 0, so rows
        // cannot be swiped away.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                dragFlags = 0;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Moves the dragged item by adjacent swaps so the items between shift by one. For
            // example, from 1 to 4 it swaps (1,2), (2,3), (3,4): the item ends at 4 and the old
            // items 2 to 4 move up to 1 to 3. Dragging upward walks the other way.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(areaList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(areaList, i, i - 1);
                }
            }
            // Tells the adapter about a single move so only the two rows animate instead of
            // rebinding the whole list.
            mAAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state (drag start) paints the picked row red and vibrates for 70 ms as
            // feedback; the colour is reset in clearView when the drag ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.RED);
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70L);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // After the drop the row goes back to transparent and all rows rebind, so each view
            // holder matches its final position in areaList.
            mAAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drag starts on long press. The room adapter also has a long-click listener that
            // opens showAreaMenu, so a long press on a room triggers both.
            return true;
        }

        // Left empty: swipe flags are 0, so no swipe is ever reported.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    });

    /**
     * Callback used to chain the floor and room loads in initData; onSuccess passes the raw
     * response object, onFail carries no details.
     */
    interface LocalListener {
        void onSuccess(Object result);

        void onFail();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_area_manager;
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        tvTitle = findView(R.id.tv_title);
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The four buttons below register the activity as their click listener; their ids are
        // matched in viewClickEvent.
        rvFloor = (RecyclerView) findView(R.id.rv_floor);
        rvArea = findView(R.id.rv_area);
        myLoadStateView = findView(R.id.myLoadStateView);

        findView(R.id.ll_sort).setOnClickListener(this);
        findView(R.id.ll_add_floor).setOnClickListener(this);
        findView(R.id.ll_add_area).setOnClickListener(this);
        findView(R.id.ll_delete).setOnClickListener(this);
    }

    @Override
    public void initData() {
        tvTitle.setText("区域管理");
        homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);

        // Without home data, the adapters are built over the empty lists and no request is sent.
        if (homeBean == null) {
            initAdapter();
        } else {
            homeFloorList = homeBean.getFloorBeanList();
            // Starts with the first floor's zones, which matches the first floor being selected
            // after loading; the size check keeps get(0) off an empty list.
            if (homeFloorList.size() > 0) homeZoneList = homeFloorList.get(0).getmZoneList();
            // The room request is sent only after the floor request succeeds, so floorId already
            // holds the first server floor's index when roomMap is read.
            getFloorList(new LocalListener() {
                @Override
                public void onSuccess(Object result) {
                    getAreaList(new LocalListener() {
                        @Override
                        public void onSuccess(Object result) {
                            // Shows the first floor's rooms as a deep copy, so drags and edits on
                            // areaList do not reorder or change the cached roomMap entry.
                            areaList = CommonUtils.deepCopy(roomMap.get(floorId));
                            initAdapter();
                        }

                        @Override
                        public void onFail() {
                            // If either request fails, the adapters are built over the lists
                            // already held, which also hides the loading view.
                            initAdapter();
                        }
                    });
                }

                @Override
                public void onFail() {
                    initAdapter();
                }
            });
        }

    }

    private void getFloorList(final LocalListener listener) {
        // Shows the loading state (1) while the request runs; initAdapter or getAreaList sets
        // state 0 again.
        myLoadStateView.showLoadStateView(1);
        AoogeeApi.getInstance().getFloorList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String headers, Object responseObject) throws Exception {
                GetFloorListResBean resBean = (GetFloorListResBean) responseObject;
                // Replaces the floor list reference with the server's list; any adapter built
                // earlier would keep the old one.
                floorList = resBean.getFloorList();
                // Selects the first floor by default; with an empty list floorId keeps its
                // previous value.
                if (floorList.size() > 0) floorId = floorList.get(0).getFloorIndex();
                // The floor strip is shown only with two or more floors, and then the first floor
                // is marked checked; with one floor nothing is checked and the strip is hidden.
                if (floorList.size() > 1) {
                    floorList.get(0).setChecked(true);
                    rvFloor.setVisibility(View.VISIBLE);
                } else {
                    rvFloor.setVisibility(View.GONE);
                }
                // The listener may be null; with null the result is only stored.
                if (listener != null) listener.onSuccess(responseObject);
            }

            @Override
            public void onFailure(String headers, Object responseObject) {
                if (listener != null) listener.onFail();
            }

            @Override
            public void onNetworkError() {
                if (listener != null) listener.onFail();
            }
        });
    }

    private void getAreaList(final LocalListener listener) {
        myLoadStateView.showLoadStateView(1);
        AoogeeApi.getInstance().getAreaList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String headers, Object responseObject) throws Exception {
                // Clears the loading state before the response is parsed.
                myLoadStateView.showLoadStateView(0);
                GetAreaListResBean resBean = (GetAreaListResBean) responseObject;
                // Stores each floor's rooms under its floor index; if two floors share an index
                // the later one wins, and floors absent from the response keep their older entry.
                for (int i = 0; i < resBean.getFloorList().size(); i++) {
                    GetAreaListResBean.FloorListBean listBean = resBean.getFloorList().get(i);
                    roomMap.put(listBean.getFloorIndex(), listBean.getAreaList());
                }
                if (listener != null) listener.onSuccess(responseObject);
            }

            @Override
            public void onFailure(String headers, Object responseObject) {
                if (listener != null) listener.onFail();
            }

            @Override
            public void onNetworkError() {
                if (listener != null) listener.onFail();
            }
        });
    }

    private void initAdapter() {
        /*楼层*/
        mFAdapter = new FloorAdapter(R.layout.item_area_manager_floor, floorList);
        // A floor click sets floorId, switches homeZoneList to the home floor at the same position
        // (the catch leaves it unchanged when homeFloorList is shorter), marks only the clicked
        // floor checked, then replaces the room list with that floor's rooms.
        mFAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (adapter.getItem(position) != null) {
                    List<GetFloorListResBean.FloorListBean> datas = mFAdapter.getData();
                    floorId = datas.get(position).getFloorIndex();
                    try {
                        homeZoneList = homeFloorList.get(position).getmZoneList();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).setChecked(false);
                    }
                    datas.get(position).setChecked(true);
                    adapter.notifyDataSetChanged();
                    // Both checks return false, so when updateAreaAdapter diffs the lists every
                    // old row counts as removed and every new row as inserted, and the whole room
                    // list is animated as replaced.
                    mAAdapter.setDiffCallback(new DiffUtil.ItemCallback<GetAreaListResBean.FloorListBean.AreaListBean>() {
                        @Override
                        public boolean areItemsTheSame(@NonNull GetAreaListResBean.FloorListBean.AreaListBean oldItem, @NonNull GetAreaListResBean.FloorListBean.AreaListBean newItem) {
                            return false;
                        }

                        @Override
                        public boolean areContentsTheSame(@NonNull GetAreaListResBean.FloorListBean.AreaListBean oldItem, @NonNull GetAreaListResBean.FloorListBean.AreaListBean newItem) {
                            return false;
                        }
                    });
                    updateAreaAdapter(floorId);
                }
            }
        });
        // Long-pressing a floor opens the rename/delete menu for it and consumes the event.
        mFAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                GetFloorListResBean.FloorListBean item = (GetFloorListResBean.FloorListBean) adapter.getItem(position);
                showFloorMenu(item);
                return true;
            }
        });
        // The decoration count check keeps a repeated initAdapter call from stacking another
        // 8-unit spacing on the floor strip; the same guard is used for rvArea.
        rvFloor.setAdapter(mFAdapter);
        if (rvFloor.getItemDecorationCount() == 0) {
            rvFloor.addItemDecoration(new SpaceItemDecoration(8));
        }
        rvFloor.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        /*房间*/
        mAAdapter = new AreaAdapter(R.layout.item_area_manager_area, areaList);
        // Opening a room passes its bean under "areaDetailBean"; the result comes back in
        // onActivityResult with REQUEST_CODE_AREA_DETAIL.
        mAAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                GetAreaListResBean.FloorListBean.AreaListBean bean = (GetAreaListResBean.FloorListBean.AreaListBean) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("areaDetailBean", bean);
                startActivityForResult(AreaDetailActivity.class, bundle, REQUEST_CODE_AREA_DETAIL);
            }
        });
        mAAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // adapter.getItem can throw for a position outside the list; the exception is
                // logged and the long press still counts as handled.
                try {
                    GetAreaListResBean.FloorListBean.AreaListBean item = (GetAreaListResBean.FloorListBean.AreaListBean) adapter.getItem(position);
                    showAreaMenu(item);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        rvArea.setAdapter(mAAdapter);
        if (rvArea.getItemDecorationCount() == 0) {
            rvArea.addItemDecoration(new SpaceItemDecoration(8));
        }
        rvArea.setLayoutManager(new LinearLayoutManager(this));
        // Attaches the drag helper to the room list, enabling long-press reordering.
        helper.attachToRecyclerView(rvArea);
        // Hides the loading state, which also covers the paths where a request failed.
        myLoadStateView.showLoadStateView(0);
    }

    /**
     * Bottom popup with cancel, rename and delete for one room; popOutShadow dims the activity
     * window until the popup is dismissed.
     */
    private void showAreaMenu(final GetAreaListResBean.FloorListBean.AreaListBean bean) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_area_manager_editor, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(-1, -2)
                .create();
        popOutShadow(menuPw);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) menuPw.dismiss();
            }
        });
        view.findViewById(R.id.tv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens prefilled with the current name; onTextEmpty runs instead of
                // onConfirm when the text is empty, so modifyRoom never gets an empty name.
                MyDialog dialog = BdDialogUtil.createEditTextDialog(mActivity, "修改房间名称", "确定", "取消", "请输入房间名称", bean.getAreaName(), new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        BdDialogUtil.cancel();
                        // Uses the room's own floor index rather than the floorId field.
                        modifyRoom(bean.getFloorIndex(), bean.getAreaIndex(), content);
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入房间名称");
                    }
                });
                if (menuPw.isShowing()) menuPw.dismiss();
                dialog.show();
            }
        });
        view.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) menuPw.dismiss();
                final String floorId = bean.getFloorIndex();
                final String areaId = bean.getAreaIndex();
                // Deletion is refused when the room still has devices; otherwise each scene in the
                // room whose device list is not empty also blocks it with a toast, and only a room
                // passing both checks gets the confirmation dialog.
                List<DeviceViewBean> deviceListByZoneId = IndexUtil.getDeviceListByZoneId(areaId);
                if (deviceListByZoneId.size() > 0) {
                    BdToastUtil.show("请先移动/删除 " + bean.getAreaName() + "下的设备");
                } else {
                    List<DeviceViewBean> sceneListByZoneId = IndexUtil.getSceneListByZoneId(areaId);
                    for (int i = 0; i < IndexUtil.getSceneListByZoneId(areaId).size(); i++) {
                        DeviceViewBean sceneViewBean = sceneListByZoneId.get(i);
                        if (sceneViewBean.getDeviceCmdBean().getmDeviceIList().size() > 0) {
                            BdToastUtil.show("请先删除 " + bean.getAreaName() + "下的场景");
                            return;
                        }
                    }
                    BdDialogUtil.textDialogBlack(mActivity, "删除房间", "是否删除该房间？请确认房间内无设备", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            delRoom(floorId, areaId);
                        }
                    });

                }
            }
        });
        // The popup is anchored at the bottom of the view with id parent, offset 0,0.
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same bottom popup as showAreaMenu but for a floor; delete goes straight to a confirmation
     * dialog, with no check for rooms inside.
     */
    private void showFloorMenu(final GetFloorListResBean.FloorListBean bean) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_floor_manager_editor, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(-1, -2)
                .create();
        popOutShadow(menuPw);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) menuPw.dismiss();
            }
        });
        view.findViewById(R.id.tv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MyDialog dialog = BdDialogUtil.createEditTextDialog(mActivity, "修改楼层名称", "确定", "取消", "请输入楼层名称", bean.getFloorName(), new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        BdDialogUtil.cancel();
                        modifyFloor(bean.getFloorIndex(), content);
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入楼层名称");
                    }
                });
                if (menuPw.isShowing()) menuPw.dismiss();
                dialog.show();
            }
        });
        view.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) menuPw.dismiss();
                BdDialogUtil.textDialogBlack(mActivity, "删除该楼层", "是否删除该楼层？请确认楼层内无房间", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        delFloor(bean.getFloorIndex());
                    }
                });
            }
        });
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * pop弹窗的背景阴影出现
     *
     * @param quickPopupWindow
     */
    private void popOutShadow(PopupWindow quickPopupWindow) {
        // Sets the activity window's alpha to 0.5 while the popup is open; the dismiss listener
        // resets it to 1. This replaces any dismiss listener already set on that popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;    //设置透明度
        getWindow().setAttributes(lp);
        quickPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 添加楼层
     *
     * @param floorName
     */
    private void addFloor(String floorName) {
        // On success a new FloorListBean is built from the floor index and name in the response
        // and appended to floorList, the room cache is reloaded so roomMap gains the new floor's
        // entry, strip visibility is updated and the add dialog is closed; on failure the dialog
        // stays open for another try.
        showLoading();
        AoogeeApi.getInstance().addFloor(mActivity, floorName, new RequestCallBack() {
            @Override
            public void onSuccess(String headers, Object responseObject) throws Exception {
                AreaManagerAddFloorBean bean = (AreaManagerAddFloorBean) responseObject;
                GetFloorListResBean.FloorListBean addBean = new GetFloorListResBean.FloorListBean();
                addBean.setFloorIndex(bean.getFloor().getFloorIndex());
                addBean.setFloorName(bean.getFloor().getFloorName());
                floorList.add(addBean);
                mFAdapter.notifyDataSetChanged();
                getAreaList(null);
                // Adding a second floor makes the strip visible and, as it was hidden, checks the
                // first floor.
                floorHideIfSingle();
                loadingDismiss();
                floorDialog.dismiss();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String headers, Object responseObject) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    /**
     * 删除楼层
     *
     * @param oldFloorId
     */
    private void delFloor(final String oldFloorId) {
        // Removes only the first floor whose index matches the deleted one, then updates strip
        // visibility before rebinding.
        showLoading();
        AoogeeApi.getInstance().delFloor(mActivity, oldFloorId, new RequestCallBack() {
            @Override
            public void onSuccess(String headers, Object responseObject) throws Exception {
                EntityBase222 base = (EntityBase222) responseObject;

                for (int i = 0; i < floorList.size(); i++) {
                    if (oldFloorId.equals(floorList.get(i).getFloorIndex())) {
                        floorList.remove(i);
                        break;
                    }
                }
                floorHideIfSingle();
                mFAdapter.notifyDataSetChanged();

                // After a deletion the area list shows the first remaining floor. floorId and the
                // checked flags move to that floor.
                if (floorList.size() > 0) {
                    floorId = floorList.get(0).getFloorIndex();
                    for (int i = 0; i < floorList.size(); i++) {
                        floorList.get(i).setChecked(i == 0);
                    }
                    mFAdapter.notifyDataSetChanged();
                    updateAreaAdapter(floorId);
                }
                // When the last floor is deleted the block above is skipped, so floorId and the
                // room list keep the deleted floor's values.
                loadingDismiss();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String headers, Object responseObject) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    /**
     * 修改楼层
     *
     * @param floorId
     * @param floorName
     */
    private void modifyFloor(final String floorId, final String floorName) {
        // On success renames the first matching floor in floorList and every home FloorBean whose
        // id equals the floor index, so the strip and the local home data agree.
        showLoading();
        AoogeeApi.getInstance().modifyFloor(mActivity, floorId, floorName, new RequestCallBack() {
            @Override
            public void onSuccess(String headers, Object responseObject) throws Exception {
                EntityBase222 base = (EntityBase222) responseObject;

                for (int i = 0; i < floorList.size(); i++) {
                    GetFloorListResBean.FloorListBean floorListBean = floorList.get(i);
                    if (floorId.equals(floorListBean.getFloorIndex())) {
                        floorList.get(i).setFloorIndex(floorId);
                        floorList.get(i).setFloorName(floorName);
                        break;
                    }
                }

                for (int i = 0; i < homeFloorList.size(); i++) {
                    FloorBean floorBean = homeFloorList.get(i);
                    if (floorId.equals(floorBean.getId())) {
                        homeFloorList.get(i).setName(floorName);
                    }
                }

                mFAdapter.notifyDataSetChanged();
                loadingDismiss();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String headers, Object responseObject) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    /**
     * 修改房间
     *
     * @param roomId
     * @param roomName
     */
    private void modifyRoom(final String roomId, final String roomName) {
        modifyRoom("1", roomId, roomName);
    }

    /**
     * On success renames the room in the displayed areaList, in roomMap's list for that floor
     * (areaList is a copy, so without this switching floors back would show the old name), and in
     * every zone of that floor with the same id.
     */
    private void modifyRoom(final String floorId, final String roomId, final String roomName) {
        showLoading();
        AoogeeApi.getInstance().modifyRoom(mActivity, floorId, roomId, roomName, new RequestCallBack() {
            @Override
            public void onSuccess(String headers, Object responseObject) throws Exception {
                for (int i = 0; i < areaList.size(); i++) {
                    GetAreaListResBean.FloorListBean.AreaListBean areaListBean = areaList.get(i);
                    if (roomId.equals(areaListBean.getAreaIndex())) {
                        areaList.get(i).setFloorIndex(floorId);
                        areaList.get(i).setAreaName(roomName);
                        break;
                    }
                }
                List<GetAreaListResBean.FloorListBean.AreaListBean> cachedAreas = roomMap.get(floorId);
                if (cachedAreas != null) {
                    for (int i = 0; i < cachedAreas.size(); i++) {
                        if (roomId.equals(cachedAreas.get(i).getAreaIndex())) {
                            cachedAreas.get(i).setAreaName(roomName);
                            break;
                        }
                    }
                }

                for (int i = 0; i < homeZoneList.size(); i++) {
                    ZoneBean zoneBean = homeZoneList.get(i);
                    // Zones are matched by floor as well as id, so a zone with the same id on
                    // another floor keeps its name.
                    if (!floorId.equals(zoneBean.getFloorId())) continue;
                    if (roomId.equals(zoneBean.getId())) {
                        zoneBean.setName(roomName);
                        // Each renamed zone is posted with event code 24 so other listeners can
                        // pick up the new name.
                        EventBus.getDefault().post(new MessageEvent(24, zoneBean));
                    }
                }

                mAAdapter.notifyDataSetChanged();
                loadingDismiss();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String headers, Object responseObject) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    /**
     * 删除房间
     *
     * @param oldRoomId
     */
    private void delRoom(final String floorId, final String oldRoomId) {
        // On success removes the room from both the displayed list and the cached list, then
        // rebinds; on failure both lists stay as they were.
        showLoading();
        AoogeeApi.getInstance().delRoom(mActivity, floorId, oldRoomId, new RequestCallBack() {
            @Override
            public void onSuccess(String headers, Object responseObject) throws Exception {
                for (int i = 0; i < areaList.size(); i++) {
                    if (oldRoomId.equals(areaList.get(i).getAreaIndex())) {
                        // Removes the room from areaList and from the cached roomMap list.
                        areaList.remove(i);
                        break;
                    }
                }
                List<GetAreaListResBean.FloorListBean.AreaListBean> cachedAreas = roomMap.get(floorId);
                if (cachedAreas != null) {
                    for (int i = 0; i < cachedAreas.size(); i++) {
                        if (oldRoomId.equals(cachedAreas.get(i).getAreaIndex())) {
                            cachedAreas.remove(i);
                            break;
                        }
                    }
                }
                mAAdapter.notifyDataSetChanged();
                setResult(RESULT_OK);
                loadingDismiss();
            }

            @Override
            public void onFailure(String headers, Object responseObject) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    private void delRoom(final String oldRoomId) {
        delRoom("1", oldRoomId);
    }

    /**
     * 添加房间
     */
    private void addRoom(String floorId, String areaIndex, String areaName) {
        // The areaIndex argument carries the chosen room type number from showAddRoomDialog. On
        // success the new room built from the response is appended to areaList at once, and the
        // cache is reloaded in the background.
        showLoading();
        AoogeeApi.getInstance().addRoom(mActivity, floorId, areaIndex, areaName, new RequestCallBack() {
            @Override
            public void onSuccess(String headers, Object responseObject) throws Exception {
                AreaManagerAddRoomBean bean = (AreaManagerAddRoomBean) responseObject;
                GetAreaListResBean.FloorListBean.AreaListBean addBean = new GetAreaListResBean.FloorListBean.AreaListBean();
                addBean.setFloorIndex(bean.getArea().getFloorIndex());
                addBean.setAreaIndex(bean.getArea().getAreaIndex());
                addBean.setAreaName(bean.getArea().getAreaName());
                areaList.add(addBean);
                // Reloading the rooms puts the new room into roomMap's entry for its floor; it
                // does not replace areaList, which already has the appended item.
                getAreaList(null);
                mAAdapter.notifyDataSetChanged();
                loadingDismiss();
                mDialog.dismiss();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String headers, Object responseObject) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        // Dispatches the four buttons by view id: add room opens the custom dialog, add floor
        // opens a text dialog, and sort and delete only show a toast.
        switch (v.getId()) {
            case R.id.ll_add_area:
                showAddRoomDialog();
                break;
            case R.id.ll_add_floor:
                // The dialog is kept in floorDialog so addFloor can close it only after the server
                // accepts the new floor; an empty name shows a toast instead.
                floorDialog = BdDialogUtil.createEditTextDialog(mActivity, "添加楼层", "确定", "取消", "请输入楼层名称", new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        addFloor(content);
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入楼层名称");
                    }
                });
                floorDialog.show();
                break;
            case R.id.ll_sort:
                BdToastUtil.show("进入排序模式");
                break;
            case R.id.ll_delete:
                BdToastUtil.show("进入删除模式");
                break;
        }
    }

    /**
     * A floor with no cached entry gets an empty list. The deep copy keeps edits on the shown list
     * away from the cache.
     */
    private void updateAreaAdapter(String floorId) {
        if (roomMap.get(floorId) != null)
            areaList = CommonUtils.deepCopy(roomMap.get(floorId));
        else
            areaList = new ArrayList<>();
        // Hands the new list to the adapter, which diffs it against the old rows using the
        // callback set in the floor click handler.
        mAAdapter.setDiffNewData(areaList);
    }

    /**
     * 显示创建房间弹窗
     */
    private void showAddRoomDialog() {
        // Type 0 means no type chosen yet; it is reset each time the dialog opens so an earlier
        // choice does not carry over.
        areaType = 0;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_edit_text_select_pop, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        final TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        final EditText et = view.findViewById(R.id.et);
        final LinearLayout ll_area_type = view.findViewById(R.id.ll_area_type);
        final ImageView iv_area = view.findViewById(R.id.iv_area);
        final ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        final TextView tv_area = view.findViewById(R.id.tv_area);

        et.setHint("请输入房间名");
        tv_title.setText("添加房间");
        tv_area.setHint("请选择区域类型");

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.clearFocus();
                hideSoftInput(view);
                // Checks the name first and the type second; either failure shows a toast and
                // leaves the dialog open.
                if (StringUtils.isEmpty(et.getText().toString())) BdToastUtil.show("请输入房间名称");
                else if (areaType == 0) {
                    BdToastUtil.show("请选择房间类型");
                } else {
                    // The room is added to the currently selected floor, with the type number sent
                    // as a string.
                    addRoom(floorId, String.valueOf(areaType), et.getText().toString());
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        ll_area_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.clearFocus();
                hideSoftInput(view);
                /*pop弹出和隐藏时候的箭头朝向切换*/
                iv_arrow.setImageResource(R.mipmap.icon_scene_add_up);
                // The arrow points up while the type picker is open and is turned back down by the
                // picker's dismiss listener.
                showPopupChooseAreaType(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        iv_arrow.setImageResource(R.mipmap.icon_scene_add_down);
                    }
                }, new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                        String s = (String) adapter.getItem(position);
                        // Type numbers start at 1 so that 0 can mean unchosen; for example
                        // position 2 gives areaType 3, and the icon is looked up under key "3".
                        areaType = position + 1;
                        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.areaIconMap.get(String.valueOf(areaType)), iv_area);
                        tv_area.setText(s);
                        pwAreaType.dismiss();
                    }
                });
            }
        });

        // The dialog is stored in mDialog so addRoom and cancel can close it; back dismisses it
        // but a touch outside does not.
        mDialog = new MyDialog(this, R.style.TransDialog, view);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    /**
     * Calls both cancel and dismiss on the add-room dialog, logging any exception instead of
     * letting it escape.
     */
    public void cancel() {
        try {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen popup with a two-column grid of type names from
     * CommonToolUtils.areaNameList, centred over the add-room dialog's view. pwAreaType is
     * reassigned on each call so the item listener dismisses the current popup.
     */
    private void showPopupChooseAreaType(PopupWindow.OnDismissListener dismissLister, OnItemClickListener onItemClickListener) {
        // 启动分类窗口
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        AreaTypeAdapter aAdapter = new AreaTypeAdapter(R.layout.item_add_area_type, CommonToolUtils.areaNameList);
        recyclerView.setAdapter(aAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        aAdapter.setOnItemClickListener(onItemClickListener);
        pwAreaType = new QuickPopupWindow.Builder(mActivity).setView(view).setWidthAndHeight(-1, -1).create();
        pwAreaType.setOnDismissListener(dismissLister);
        pwAreaType.showAtLocation(mDialog.getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 如果楼层小于2个，则隐藏楼层
     */
    private void floorHideIfSingle() {
        // The first floor is checked only when the strip goes from hidden to shown, so an existing
        // selection is kept when it was already visible.
        if (floorList.size() > 1) {
            if (rvFloor.getVisibility() == View.GONE) floorList.get(0).setChecked(true);
            rvFloor.setVisibility(View.VISIBLE);
        } else {
            rvFloor.setVisibility(View.GONE);
        }
    }

    /**
     * Type picker rows; the icon key is position plus 1, the same numbering that showAddRoomDialog
     * stores in areaType.
     */
    class AreaTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public AreaTypeAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv, item);
            GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.areaIconMap.get(String.valueOf(helper.getAdapterPosition() + 1)), ((ImageView) helper.getView(R.id.riv)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the edited room from "area_bean", renames it in areaList, and renames and posts
        // every zone on the same floor with that id, then passes RESULT_OK on to this screen's
        // caller.
        if (requestCode == REQUEST_CODE_AREA_DETAIL && resultCode == RESULT_OK) {
            // 房间详情页修改后同步房间名称
            GetAreaListResBean.FloorListBean.AreaListBean newArea = (GetAreaListResBean.FloorListBean.AreaListBean) data.getSerializableExtra("area_bean");
            for (int i = 0; i < areaList.size(); i++) {
                if (newArea.getAreaIndex().equals(areaList.get(i).getAreaIndex())) {
                    areaList.get(i).setAreaName(newArea.getAreaName());
                    break;
                }
            }
            for (int i = 0; i < homeZoneList.size(); i++) {
                ZoneBean zoneBean = homeZoneList.get(i);
                if (!newArea.getFloorIndex().equals(zoneBean.getFloorId())) continue;
                if (newArea.getAreaIndex().equals(zoneBean.getId())) {
                    zoneBean.setName(newArea.getAreaName());
                    EventBus.getDefault().post(new MessageEvent(24, zoneBean));
                }
            }
            mAAdapter.notifyDataSetChanged();
            setResult(RESULT_OK);
        }
    }

    /**
     * Floor chips are single-line marquee text, with an orange background for the checked floor
     * and black_1a for the rest.
     */
    static class FloorAdapter extends BaseQuickAdapter<GetFloorListResBean.FloorListBean, BaseViewHolder> {

        public FloorAdapter(int layoutResId, @Nullable List<GetFloorListResBean.FloorListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GetFloorListResBean.FloorListBean item) {
            TextView tv = ((TextView) helper.getView(R.id.tv));
            tv.setText(item.getFloorName());
            tv.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            tv.setFocusable(true);
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.setSingleLine();
            tv.setFocusable(true);
            tv.setHorizontallyScrolling(true);
            helper.setText(R.id.tv, item.getFloorName());
            if (item.isChecked()) {
                helper.setBackgroundResource(R.id.tv, R.color.orange);
            } else {
                helper.setBackgroundResource(R.id.tv, R.color.black_1a);
            }
        }
    }

    /**
     * Room rows show the name and a device count that is looked up through IndexUtil by the room's
     * index on every bind.
     */
    static class AreaAdapter extends BaseQuickAdapter<GetAreaListResBean.FloorListBean.AreaListBean, BaseViewHolder> {

        public AreaAdapter(int layoutResId, @Nullable List<GetAreaListResBean.FloorListBean.AreaListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GetAreaListResBean.FloorListBean.AreaListBean zoneBean) {
            helper.setText(R.id.tv_name, zoneBean.getAreaName());
            helper.setText(R.id.tv_des, String.format("%s个设备", IndexUtil.getDeviceListByZoneId(zoneBean.getAreaIndex()).size()));
        }
    }
}
