/*
 * Builds a full-width, centred dialog titled with one device's name that lists the devices driven
 * by a linkage that device triggers. The constructor first calls initView, which inflates the
 * layout, attaches the adapter and starts the linkage request, and only then calls initDialog, so
 * the dialog exists before any reply arrives. On success, the reply is scanned for a linkage of
 * element type "01" whose trigger list holds an entry with this device's epid and val. The devices
 * in that linkage's eps are looked up in the application-wide maps and added to mList_result. The
 * adapter shares that list, and a click on a row dismisses the dialog through the adapter's
 * listener and opens the device's detail page.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.LinkageDeviceTempBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.adapter.SceneLinkageDeviceAdapter;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneLinkageDeviceDialog {

    private final Context mContext;
    private final DeviceIBean mDeviceIBean;
    private SceneLinkageDeviceAdapter mAdapter;
    /**
     * The adapter is built with this same list instance, so filling it and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private final ArrayList<LinkageSelectChild> mList_result = new ArrayList<>();
    private LinkageBean mLinkageBean;

    /**
     * Stays null until initDialog runs at the end of the constructor; show and dismiss check for
     * this.
     */
    public Dialog build;

    private View mLayout;
    private ListView mListView;
    private LayoutInflater mInflater;
    private TextView mTv_noData;
    private final BaseSupportBackFragment mBackFragment;

    public SceneLinkageDeviceDialog(Context context, BaseSupportBackFragment backFragment, DeviceIBean deviceIBean) {
        mContext = context;
        mDeviceIBean = deviceIBean;
        mBackFragment = backFragment;

        if (mAdapter != null) {
            mList_result.clear();
            mAdapter.notifyDataSetChanged();
        }
        initView();
        initDialog();
    }

    private void initView() {
        // 填充对话框的布局
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = mInflater.inflate(R.layout.dialog_linkage_device, null);

        // 初始化控件
        TextView tv_title = mLayout.findViewById(R.id.tv_title);
        mTv_noData = mLayout.findViewById(R.id.tv_noData);
        // The empty label starts visible and is only hidden once initDataStep2 has put at least
        // one row in the list.
        mTv_noData.setVisibility(View.VISIBLE);

        tv_title.setText(mDeviceIBean.getName());

        mListView = mLayout.findViewById(R.id.listView);

        mAdapter = new SceneLinkageDeviceAdapter(mContext, mBackFragment, mList_result);
        mListView.setAdapter(mAdapter);
        mAdapter.setAdapterOnListener(new SceneLinkageDeviceAdapter.AdapterOnClickListener() {
            @Override
            public void dimissDialog() {
                dismiss();
            }
        });

        // The request starts before initDialog, so the reply may come before or after the caller
        // invokes show; the list fills itself in either case.
        postGetLinkageList();
    }

    private void postGetLinkageList() {
        AoogeeApi.getInstance().postGetLinkageList(mContext, new RequestCallBack() {
            @Override
            public void onSuccess(String msgId, Object result) throws Exception {
                List<LinkageBean> list_linkage = (List<LinkageBean>) result;
                if (list_linkage != null && !list_linkage.isEmpty()) {
                    for (LinkageBean bean : list_linkage) {
                        // Only linkages of element type "01" are considered; others are skipped
                        // even if their trigger list would match.
                        if (!StringUtils.isEmpty(bean.getElemType()) && bean.getElemType().equals("01")) {
                            String eps = bean.getIfCt();
                            if (!StringUtils.isEmpty(eps)) {
                                List<LinkageDeviceTempBean> list_of_eps = JSON.parseArray(eps, LinkageDeviceTempBean.class);

                                for (LinkageDeviceTempBean inner_bean : list_of_eps) {
                                    // An entry matches on epid and val only; oid appears in the
                                    // log but is not compared. The break leaves only this inner
                                    // loop, so the outer loop goes on and a later matching linkage
                                    // replaces an earlier one: the last match wins.
                                    if (inner_bean.getEpid().equals(mDeviceIBean.getEpid()) &&
                                            inner_bean.getVal().equals(mDeviceIBean.getVal())) {
                                        mLinkageBean = bean;
                                        AppLog.e("onSuccess()", mDeviceIBean.getEpid() + ":" + inner_bean.getEpid() + " " +
                                                mDeviceIBean.getOid() + ":" + inner_bean.getOid() + " " + mDeviceIBean.getVal() + ":" + inner_bean.getVal());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs even when nothing matched, so that case reaches the UI step and keeps the
                // empty label. On failure or network error this is not called and the label stays
                // visible.
                initDataStep2();
            }

            @Override
            public void onFailure(String msgId, Object result) {
                // Only a toast is shown here; the list stays empty and the empty label stays
                // visible.
                BdToastUtil.show("加载异常");

            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("加载异常");
            }
        });
    }

    private void initDataStep2() {
        // No subscribeOn is set, so this body runs on the thread that calls subscribe, here the
        // request callback's thread; only the result handler is moved to the main thread.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                try {
                    Map<String, DeviceViewBean> deviceViewBeanMap = MyApplication.getInstance().getDeviceViewBeanMap();
                    Map<String, DeviceIBean> ddeviceIBeanMap = MyApplication.getInstance().getDdeviceIBeanMap();

                    if (mLinkageBean != null) {
                        // The devices come from the matched linkage's eps field, not from the ifCt
                        // trigger list used to find it.
                        String eps = mLinkageBean.getEps();
                        if (!StringUtils.isEmpty(eps)) {
                            List<LinkageDeviceTempBean> list_of_eps = JSON.parseArray(eps, LinkageDeviceTempBean.class);

                            if (list_of_eps != null && !list_of_eps.isEmpty()) {
                                List<LinkageSelectChild> list = new ArrayList<>();
                                String keyViewBean, keyIBean;
                                DeviceViewBean viewBean;
                                DeviceIBean iBean;
                                LinkageSelectChild linkageSelectChild;
                                for (LinkageDeviceTempBean bean : list_of_eps) {
                                    // Map keys are built from the entry's ids. For example, epid
                                    // "12", oid "3" and val "1" give "map_key_viewbean_12" and
                                    // "map_key_ibean_key_12_3_1".
                                    keyViewBean = String.format("map_key_viewbean_%1$s", bean.getEpid());
                                    keyIBean = String.format("map_key_ibean_key_%1$s_%2$s_%3$s", bean.getEpid(), bean.getOid(), bean.getVal());

                                    viewBean = deviceViewBeanMap.get(keyViewBean);
                                    iBean = ddeviceIBeanMap.get(keyIBean);

                                    // An entry whose view bean is missing from the map is dropped.
                                    // A missing action bean only means no current action or delay
                                    // is set on the row's device.
                                    if (viewBean != null) {
                                        if (iBean != null) {
                                            // If delay is not an integer, parseInt throws and the
                                            // catch below ends the loop. Since the rows are added
                                            // only after the loop, no rows are shown at all.
                                            iBean.setDelay(Integer.parseInt(bean.getDelay()));
                                            // This sets a value on the bean taken from the
                                            // application map, so the chosen action and delay stay
                                            // on that bean after the dialog closes.
                                            viewBean.setCurrentOptDeviceIBean(iBean);
                                        }

                                        linkageSelectChild = new LinkageSelectChild();
                                        linkageSelectChild.setObject(viewBean);
                                        linkageSelectChild.setDes(viewBean.getFloorName() + " " + viewBean.getZoneName());
                                        list.add(linkageSelectChild);
                                    }

                                }

                                // Rows are appended without clearing the list first, so each call
                                // adds to what is already there.
                                mList_result.addAll(list);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is emitted even after an exception, so the main-thread step always runs and
                // settles the empty label. onComplete is never called.
                emitter.onNext(0);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Integer>() {
                    @Override
                    public void accept(Integer sceneViewBeans) throws Exception {
                        mAdapter.notifyDataSetChanged();
                        // The label shows when the list is still empty, whether nothing matched,
                        // nothing was found in the maps or parsing failed.
                        mTv_noData.setVisibility(mList_result.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }
                , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }
        );
    }

    private void initDialog() {
        build = new Dialog(mContext, R.style.custom_dialog);
        // The window below gets the full display width, sits centred and uses the popup animation
        // style.
        build.setContentView(mLayout);

        //获得dialog的window窗口
        Window window = build.getWindow();
        //设置dialog在屏幕中间
        window.setGravity(Gravity.CENTER);
        //获得窗口管理器
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        //得到屏幕的宽高
        Display display = wm.getDefaultDisplay();

        //得到对话框属性
        WindowManager.LayoutParams p = window.getAttributes();
        // 宽度设置
        p.width = display.getWidth();
        //设置dialog的属性
        window.setAttributes(p);

        //添加动画
        window.setWindowAnimations(R.style.popwindow_anim_style);
        // A touch outside the dialog cancels it, the same as dismiss.
        build.setCanceledOnTouchOutside(true);
    }

    public void show() {
        // Does nothing when the dialog is already showing, so repeated calls open only one dialog.
        if (build != null && !build.isShowing()) {
            build.show();
        }
    }

    public void dismiss() {
        // Does nothing when the dialog is not showing, so the adapter's row click can call it
        // without checking first.
        if (build != null && build.isShowing()) {
            build.dismiss();
        }
    }
}
