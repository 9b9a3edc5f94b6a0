package com.smarthome.aoogee.app.ui.biz.fragment;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonDeviceFragment extends BaseFragment {

    LoginInfo loginInfo;

    ZoneBean mZoneBean;
    String mDeviceType;
    DeviceViewBean mDeviceViewBean;

    private int    mPagerIndex;

    private MyLoadStateView mMyLoadStateView;

    private Map<String, DeviceViewBean> mDeviceViewBeanMap;

    private SmartRefreshLayout srl;


    private  final List<ScenePageBean>     mSceneList             = new ArrayList<>();

    final List<DeviceViewBean> mDeviceTypeList = new ArrayList<>();
    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    List<DeviceIBean> mDeviceIBeanList = new ArrayList<>();
    final List<LinkageBean>  mSetLinkageResultBeanList  = new ArrayList<>();


    private Handler mHandler;


    DeviceIBean deviceIBean_wendu = null;
    DeviceIBean deviceIBean_shidu = null;
    DeviceIBean deviceIBean_zhaodu = null;

    int wenduSensorCount = 0;
    int shiduSensorCount = 0;
    int zhaoduSensorCount = 0;


    int mDataType;


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initData() {

        mDeviceViewBeanMap = MyApplication.getInstance().getDeviceViewBeanMap();
        mMyLoadStateView.showLoadStateView(1);
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);


        // No subscribeOn is applied, so this body runs on the thread that calls initData().
        // observeOn only moves the success and error callbacks onto the main thread. Any exception
        // thrown in here, such as a failed cast or a NumberFormatException, reaches the error
        // consumer below rather than the adapter setup.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {

                    // Modes 1, 5 and 14 cast this parent to a specific fragment type. If the
                    // fragment is hosted elsewhere, the cast throws and initAdapter() is never
                    // reached.
                    Fragment fragment = getParentFragment();
                    // mDataType picks the data source. Modes that fill no list, such as 6, still
                    // fall through to the shared ending below, so the adapter is built anyway.
                    if (mDataType == 1) {
                        mDeviceTypeList.clear();
                        sectionList.clear();

                        // Only devices with groupFlag "0" that showDevice allows are kept. The
                        // result is cleared first, so calling initData() again does not duplicate
                        // entries.
                        List<DeviceViewBean> mList = ((DeviceListFragment) fragment).getCommonDeviceData(mPagerIndex);

                        for (int i = 0; i < mList.size(); i++) {
                            DeviceViewBean mTempDevice = mList.get(i);
                            if ("0".equals(mTempDevice.getGroupFlag())) {
                                if(CommonToolUtils.showDevice(mActivity,mTempDevice.getEpid())){
                                    mDeviceTypeList.add(mTempDevice);
                                }
                            }
                        }
                        // Edit mode is a static flag on DeviceListFragment, so resetting it here
                        // affects every page that reads it, not just this one.
                        DeviceListFragment.setEditMode(false);
                        getAllDeviceStatus(mDeviceTypeList);
                        // The refresh listener reads mDeviceTypeList when it fires, so it always
                        // sees the latest filtered list. finishRefresh(1000) keeps the header
                        // visible for 1000 ms while the status request is sent.
                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceTypeList);
                            }
                        });

                    }else if (mDataType == 3) {


                        List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByZoneId(mZoneBean.getId());


                        // Mode 3 assigns a new list instead of clearing the old one. The refresh
                        // listener reads the field, not a captured copy, so it follows the new
                        // list.
                        mDeviceViewBeanList = new ArrayList<>();

                        for (int i = 0; i < deviceList.size(); i++) {

                            DeviceViewBean mTempDevice = deviceList.get(i);

                            if ("0".equals(mTempDevice.getGroupFlag())) {
                                // Etype is parsed as hex, so "0b" or "0B" equals 0x0b and that
                                // device is excluded. A null or non-hex etype throws and aborts
                                // the whole load.
                                if(CommonToolUtils.showDevice(mActivity,mTempDevice.getEpid())&&Integer.parseInt(mTempDevice.getEtype(),16)!=0x0b) {
                                    mDeviceViewBeanList.add(mTempDevice);
                                }
                            }
                        }

                        sendSearchStatusByPackage(mDeviceViewBeanList);
                        getAllDeviceStatus(mDeviceViewBeanList);

                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceViewBeanList);
                            }
                        });

                    }  else if(mDataType==4){

                        loadSceneData();


                    }  else if (mDataType == 5) {

                        // The raw list is cast item by item to DeviceIBean in handleData(). The
                        // six selection fields are reset before that, so a reload starts from no
                        // chosen sensors.
                        final List deviceIBeanList_scene = ((AreaDeviceFragment) fragment).getCommonDeviceData_sensor();

                        deviceIBean_wendu = null;
                        deviceIBean_shidu = null;
                        deviceIBean_zhaodu = null;
                        wenduSensorCount = 0;
                        shiduSensorCount = 0;
                        zhaoduSensorCount = 0;



                        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
                            @Override
                            public void handleData() {
                                DeviceIBean deviceIBean;
                                for (Object object:deviceIBeanList_scene){
                                    deviceIBean = (DeviceIBean) object;

                                    // Only oids 1 to 6 and 17 pass this check. Every other object
                                    // is dropped before any per-kind handling.
                                    if (!deviceIBean.getOid().equals("1") && !deviceIBean.getOid().equals("2") && !deviceIBean.getOid().equals("3")
                                            && !deviceIBean.getOid().equals("4")&& !deviceIBean.getOid().equals("6")
                                            && !deviceIBean.getOid().equals("5")&& !deviceIBean.getOid().equals("17")) {
                                        continue;
                                    }

                                    // A further sensor of the same kind only replaces the chosen one and is not listed again
                                    if (deviceIBean.getOid().equals("1")) {
                                        // Once a sensor of a kind is chosen, a later one can
                                        // replace it only by ctype rank: 22 beats 25 and 15, and
                                        // 25 beats 15. For example, 15 then 25 then 22 ends on 22,
                                        // while 22 then 15 stays on 22. A chosen sensor whose
                                        // ctype is none of these three is never replaced.
                                        if(wenduSensorCount > 0){
                                            if("22".equals(deviceIBean.getCtype()) && "25".equals(deviceIBean_wendu.getCtype())){
                                                deviceIBean_wendu = deviceIBean;
                                            }else if("15".equals(deviceIBean_wendu.getCtype()) && "22".equals(deviceIBean.getCtype())){
                                                deviceIBean_wendu = deviceIBean;
                                            }else if("15".equals(deviceIBean_wendu.getCtype()) && "25".equals(deviceIBean.getCtype())){
                                                deviceIBean_wendu = deviceIBean;
                                            }
                                            continue;
                                        }else {
                                            // The first sensor of a kind fixes that kind's place
                                            // in the list. handleView() later swaps in whichever
                                            // sensor won the ranking.
                                            deviceIBean_wendu = deviceIBean;
                                            wenduSensorCount++;
                                        }
                                    } else if (deviceIBean.getOid().equals("2")) {
                                        if(shiduSensorCount > 0){
                                            if("22".equals(deviceIBean.getCtype()) && "25".equals(deviceIBean_shidu.getCtype())){
                                                deviceIBean_shidu = deviceIBean;
                                            }else if("15".equals(deviceIBean_shidu.getCtype()) && "22".equals(deviceIBean.getCtype())){
                                                deviceIBean_shidu = deviceIBean;
                                            }else if("15".equals(deviceIBean_shidu.getCtype()) && "25".equals(deviceIBean.getCtype())){
                                                deviceIBean_shidu = deviceIBean;
                                            }
                                            continue;
                                        }else {
                                            deviceIBean_shidu = deviceIBean;
                                            shiduSensorCount++;
                                        }

                                    } else if (deviceIBean.getOid().equals("3")) {
                                        if(zhaoduSensorCount > 0){
                                            if("22".equals(deviceIBean.getCtype()) && "25".equals(deviceIBean_zhaodu.getCtype())){
                                                deviceIBean_zhaodu = deviceIBean;
                                            }else if("15".equals(deviceIBean_zhaodu.getCtype()) && "22".equals(deviceIBean.getCtype())){
                                                deviceIBean_zhaodu = deviceIBean;
                                            }else if("15".equals(deviceIBean_zhaodu.getCtype()) && "25".equals(deviceIBean.getCtype())){
                                                deviceIBean_zhaodu = deviceIBean;
                                            }
                                            continue;
                                        }else {
                                            deviceIBean_zhaodu = deviceIBean;
                                            zhaoduSensorCount++;
                                        }

                                    }

                                    // Sensors whose epid does not resolve to a known device, or
                                    // whose model is "0x01108601", are not listed. Oids 4, 5, 6
                                    // and 17 reach this step for every matching item.
                                    DeviceViewBean mDeviceViewBean =IndexUtil.getDeviceByEpid(deviceIBean.getEpid());

                                    if(mDeviceViewBean==null)continue;

                                    if("0x01108601".equals(mDeviceViewBean.getModel()))continue;

                                    mDeviceIBeanList.add(deviceIBean);

                                }
                            }

                            @Override
                            public void handleView() {
                                // This runs after handleData(). Each oid 1 to 3 entry is
                                // overwritten with the final winner of its kind, so the list shows
                                // at most one sensor per kind, each in the position where that
                                // kind first appeared.
                                DeviceIBean mDeviceIBean;
                                for (int i = 0; i < mDeviceIBeanList.size(); i++) {

                                    mDeviceIBean = mDeviceIBeanList.get(i);


                                    if (mDeviceIBean.getOid().equals("1")) {
                                        mDeviceIBean = deviceIBean_wendu;
                                    } else if (mDeviceIBean.getOid().equals("2")) {
                                        mDeviceIBean = deviceIBean_shidu;
                                    } else if (mDeviceIBean.getOid().equals("3")) {
                                        mDeviceIBean = deviceIBean_zhaodu;
                                    }

                                    mDeviceIBeanList.set(i, mDeviceIBean);
                                }
                            }
                        });

                    }else if(mDataType==6){
                    }else if(mDataType==7){
                        // i is decremented after each removal so the element that shifts into slot
                        // i is checked too. Without this, two adjacent etype 0xFE entries would
                        // leave the second one in the list. This mode works on whatever
                        // mDeviceViewBeanList already holds.
                        for(int i=0;i<mDeviceViewBeanList.size();i++){
                            if(254==Integer.parseInt(mDeviceViewBeanList.get(i).getEtype(),16)){
                                mDeviceViewBeanList.remove(i);
                                i--;
                            }
                        }

                        // A linkage is kept only when both its floor id and its area id match this
                        // zone. Entries are appended without clearing the list first.
                        List<LinkageBean> linkageBeanList1 = StoreAppMember.getInstance().getLinkage(mActivity).getLinkageList(mZoneBean.getId());

                        for (int i = 0; i < linkageBeanList1.size(); i++) {
                            if(linkageBeanList1.get(i).getFloorId().equals(mZoneBean.getFloorId())&&
                                    linkageBeanList1.get(i).getAreaId().equals(mZoneBean.getId())){
                                mSetLinkageResultBeanList.add(linkageBeanList1.get(i));
                            }
                        }
                    }else if(mDataType==8) {

                        // The gateway list is refreshed before the adapters and the status
                        // requests, so both of those see the updated set.
                        updateGatewayList();

                        updateAllAdapter();
                        sendSearchStatusByPackage(mDeviceViewBeanList);
                        getAllDeviceStatus(mDeviceViewBeanList);

                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceViewBeanList);
                            }
                        });

                    }else if(mDataType==9) {


                        // The device is looked up again by epid so the sub-light list comes from
                        // the current index entry. If the epid is unknown, the lookup result is
                        // null and the next line throws.
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());

                        List<SLightBean> slightDaliList = deviceViewBean.getSub().getsLightBeanList();

                        mDeviceViewBeanList.clear();

                        for (int i = 0; i < slightDaliList.size(); i++) {

                            DeviceViewBean mDeviceViewBean_sub = IndexUtil.getDeviceByEpid(slightDaliList.get(i).getEpid());

                            if(mDeviceViewBean_sub==null)continue;

                            // Sub-lights with etype 1 (hex) and grouped entries are skipped, so
                            // only single, visible DALI lights are listed.
                            if( Integer.parseInt(mDeviceViewBean_sub.getEtype(),16)==1)continue;

                            if(!"0".equals(mDeviceViewBean_sub.getGroupFlag()))continue;

                            if(CommonToolUtils.showDevice(mActivity,mDeviceViewBean_sub.getEpid())){
                                mDeviceViewBeanList.add(mDeviceViewBean_sub);
                            }

                        }

                        // Order by zone, then by online/offline status
                        Collections.sort(mDeviceViewBeanList, new Comparator<DeviceViewBean>() {
                            @Override
                            public int compare(DeviceViewBean o1, DeviceViewBean o2) {

                                // A zone id or online status that fails to parse makes the pair
                                // compare as equal instead of aborting the sort. Devices in the
                                // same zone are ordered by the numeric status value.
                                try {
                                    String statuas_01 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(o1.getEpid());
                                    String statuas_02 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(o2.getEpid());
                                    int zoneId = Integer.parseInt(o1.getZoneId()) -  Integer.parseInt(o2.getZoneId());

                                    if(zoneId==0){
                                        return Integer.parseInt(statuas_01) -  Integer.parseInt(statuas_02);
                                    }else {
                                        return zoneId;
                                    }

                                }catch (Exception e){
                                    return  0;
                                }
                            }
                        });



                        sendSearchStatusByPackage(mDeviceViewBeanList);
                        getAllDeviceStatus(mDeviceViewBeanList);
                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceViewBeanList);
                            }
                        });

                    }else if(mDataType==10) {


                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());

                        // Mode 10 is the opposite of mode 9: it keeps only members whose groupFlag
                        // is not "0".
                        List<String> groupDaliList = deviceViewBean.getMemberList();


                        mDeviceViewBeanList.clear();

                        for (int i = 0; i < groupDaliList.size(); i++) {

                            DeviceViewBean mDeviceViewBean_sub = IndexUtil.getDeviceByEpid(groupDaliList.get(i));

                            if(mDeviceViewBean_sub==null)continue;

                            if("0".equals(mDeviceViewBean_sub.getGroupFlag()))continue;
                            if(CommonToolUtils.showDevice(mActivity,mDeviceViewBean_sub.getEpid())){
                                mDeviceViewBeanList.add(mDeviceViewBean_sub);
                            }
                        }


                    }else if(mDataType==11) {


                        mSceneList.clear();


                        // Zones whose id is unknown to the index are skipped. Scenes are looked up
                        // by the key floorId + "_" + zoneId, for example floor "2" and zone "5"
                        // give "2_5".
                        for (int i = 0; i < IndexUtil.getZoneList().size(); i++) {


                            ZoneBean zoneBean_daliScene = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(i));

                            if(null==zoneBean_daliScene)continue;


                            List<DeviceIBean> areaDaliSceneList = IndexUtil.getAreaDaliSceneList(zoneBean_daliScene.getFloorId() + "_" +zoneBean_daliScene.getId());

                            for (int j = 0; j < areaDaliSceneList.size(); j++) {


                                ScenePageBean scenePageBean = new ScenePageBean();
                                scenePageBean.setSceneType(1);
                                scenePageBean.setObject(areaDaliSceneList.get(j));


                                // A scene is listed only if its parent epid equals this fragment's
                                // device, so scenes belonging to other DALI controllers in the
                                // same area are left out.
                                String s = IndexUtil.getEpidFindParentEpid(areaDaliSceneList.get(j).getEpid());
                                       if(s.equals(mDeviceViewBean.getEpid())){
                                           mSceneList.add(scenePageBean);
                                       }
                            }
                        }
                    }else if(mDataType==12){


                        List<SLightBean> slightDaliList = mDeviceViewBean.getSub().getsLightBeanList();


                        mDeviceViewBeanList.clear();

                        // mPagerIndex has to be a valid index into the floor list. Only sub-lights
                        // on that floor are shown, without the groupFlag check used in mode 9.
                        String floorId = IndexUtil.getFloorList().get(mPagerIndex);

                        for (int i = 0; i < slightDaliList.size(); i++) {

                            DeviceViewBean mDeviceViewBean_sub = IndexUtil.getDeviceByEpid(slightDaliList.get(i).getEpid());

                            if(mDeviceViewBean_sub==null)continue;

                            if(CommonToolUtils.showDevice(mActivity,mDeviceViewBean_sub.getEpid())) {
                                if(floorId.equals(mDeviceViewBean_sub.getFloorId())){
                                    mDeviceViewBeanList.add(mDeviceViewBean_sub);
                                }
                            }
                        }


                        sendSearchStatusByPackage(mDeviceViewBeanList);
                        getAllDeviceStatus(mDeviceViewBeanList);

                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceViewBeanList);
                            }
                        });
                    }else if(mDataType==14) {
                        mDeviceViewBeanList = new ArrayList<>();
                        List<DeviceViewBean> mList = ((ZoneDeviceFragment) fragment).getDeviceDataUpdate(mZoneBean);
                        for (int i=0;i<mList.size();i++){
                            DeviceViewBean mTempDevice=mList.get(i);
                            if("0".equals(mTempDevice.getGroupFlag())){
                                if(CommonToolUtils.showDevice(mActivity,mTempDevice.getEpid())) {
                                    mDeviceViewBeanList.add(mTempDevice);
                                }

                            }
                        }
                        DeviceListFragment.setEditMode(false);
                        // mDeviceType is parsed as hex. For type 4, only the package search
                        // request with the extra flag is sent; every other type requests all
                        // statuses. The refresh listener repeats the same choice.
                        if(Integer.parseInt(mDeviceType, 16) == 4){
                            sendSearchStatusByPackage(mDeviceViewBeanList,true);
                        }else{
                            getAllDeviceStatus(mDeviceViewBeanList);
                        }

                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);

                                if(Integer.parseInt(mDeviceType, 16) == 4){
                                    sendSearchStatusByPackage(mDeviceViewBeanList,true);
                                }else{
                                    getAllDeviceStatus(mDeviceViewBeanList);
                                }
                            }
                        });

                    }
                // This runs for every mode, including modes that loaded nothing, so load-more
                // stays disabled on every page.
                srl.setEnableLoadMore(false);
                // One item is emitted and no completion is signalled. The success consumer
                // therefore runs once per initData() call.
                emitter.onNext(true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

                // For mode 7, the linkage request is posted before initAdapter(), so that request
                // goes out before the adapter is built.
                if(mDataType==7){
                    postGetLinkageList();
                }
                initAdapter();

                // A new Handler replaces any earlier one on each load. Code that uses mHandler
                // before this point finds it null on the first load.
                mHandler = new Handler();

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });

    }



    /**
     * This field is assigned when the fragment is constructed, so mode 1 can clear it even though
     * it is declared below initData().
     */
    private final List<MySection> sectionList = new ArrayList<>();


}
