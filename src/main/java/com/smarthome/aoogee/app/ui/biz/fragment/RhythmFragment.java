/*
 * Lets the user view and edit a list of timed lighting points, each holding a clock time, a colour
 * temperature in kelvin and a brightness percentage, plus one on/off flag. initData binds mList to
 * a RecyclerView and then asks the server for the stored configuration, which refills mList, the
 * flag and the app-wide rhythm bean in StoreAppMember. Row clicks open a time picker or a
 * temperature/brightness popup that write straight into the RhythmBean of that row, and the save
 * button sends every row back to the server in list order. Tapping the action-bar title instead
 * sends an MQTT rhythm query to qualifying gateways through EventBus.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.RectProgress;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerTimeSelect;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 节律设置碎片,保存所有的节律配置信息且保存所有开启的节律设备
 *
 *
 * 节律设备填到设备实体类的属性 RhythmType 中去
 *
 *
 * */
public class RhythmFragment extends BaseSupportBackFragment {
   /**
    * Flag shared by every instance because it is static; "1" means on, and anything else,
    * including null before the first load, is treated as off by every check here. getRhythm sets
    * it from the server, falling back to "0", and saveRhythm sends it unchanged.
    */
   public static String type;//1：节律开启状态

   ImageView ivBtn;//节律开启
   ImageView ivPower;//节律开启/关闭
   TextView tvDone;//保存
   ImageView ivType;
   RecyclerView recyclerView;

   /**
    * Holds the popup opened by showTempLightPop so that its own listeners can dismiss it; each new
    * popup replaces the previous reference.
    */
   QuickPopupWindow qpw;


   /**
    * Backs the adapter directly, so every edit to a RhythmBean or to this list only shows once
    * notifyDataSetChanged runs; the row order is also the order sent by saveRhythm.
    */
   List<RhythmBean> mList=new ArrayList<>();

   RhythmAdapter mAdapter;
   MyActionBar myActionBar;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_rhythm;
    }

    @Override
    public void initView(View container) {
        // Finds the views used by the action bar before its listeners are attached; the remaining
        // controls route their clicks to viewClickEvent by passing this fragment as listener.
        recyclerView= findView(R.id.recyclerView);
        myActionBar= findView(R.id.myActionBar);
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Opens a separate page for the rhythm nodes; nothing on this page waits for it to
                // return.
                start(new RhythmNodeFragment());
            }
        });
        myActionBar.setTitleOnClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Walks every gateway endpoint id from IndexUtil and skips any id with no known
                // device.
                for (int i = 0; i < IndexUtil.getGatewayEpidList().size(); i++) {
                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(IndexUtil.getGatewayEpidList().get(i));
                    if(deviceByEpid!=null){
                        // Parses the device's etype as hexadecimal, so "FD" or "fd" both give
                        // 0xfd; only a device with that etype and a ctrlType of "10" gets a query.
                        // A non-hex etype would make parseInt throw inside the click.
                        if (Integer.parseInt(deviceByEpid.getEtype(), 16) == 0xfd && "10".equals(deviceByEpid.getCtrlType())) {
                            sendMqttGetRhythm(deviceByEpid.getGwMac());
                        }
                    }
                }
            }
        });

        ivBtn= findView(R.id.iv_btn_onoff);
        ivBtn.setOnClickListener(this);
        ivPower= findView(R.id.iv_icon_power);
        ivPower.setOnClickListener(this);
        tvDone= findView(R.id.tv_done);
        tvDone.setOnClickListener(this);
        ivType= findView(R.id.iv_rhythm_type);
        ivType.setOnClickListener(this);






    }

    @Override
    public void initData() {
        // The adapter must exist before getRhythm answers, because its success path calls
        // notifyDataSetChanged on mAdapter.
        initAdapter();
        getRhythm();
    }

    private void initAdapter(){

        // The adapter keeps this same mList instance, which is why getRhythm clears and refills it
        // rather than replacing it.
        mAdapter=new RhythmAdapter(R.layout.item_rhythm,mList);
        recyclerView.setAdapter(mAdapter);



        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Adds the spacing only once, so running this method again on the same RecyclerView does
        // not stack the 8-unit gap.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }

        //点击事件
        mAdapter.addChildClickViewIds(R.id.ll_time,R.id.ll_temp,R.id.ll_lightness);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The clicked row's bean is passed by reference, so the picker and popup edit the
                // list entry in place.
                RhythmBean rhythmBean= (RhythmBean) adapter.getItem(position);
                switch (view.getId()){
                    case R.id.ll_time:

                        showTimePicker(rhythmBean);

                        break;
                    case R.id.ll_lightness:
                    case R.id.ll_temp:
                        // The temperature and brightness areas open the same popup, which edits
                        // both values.
                        showTempLightPop(rhythmBean.getTemp(),rhythmBean.getLightness(),rhythmBean);

                        break;
                }
            }
        });
    }






    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()){
            case R.id.iv_btn_onoff:
            case R.id.iv_icon_power:

                // Both power views flip the shared flag but refresh only the power icons; the
                // separate type switch flips the same flag and refreshes only its own icon.
                if ("1".equals(type)){
                    type="0";
                }else {
                    type="1";
                }
                updatePowerType();

                break;
            case R.id.iv_rhythm_type:
                if ("1".equals(type)){
                    type="0";
                }else {
                    type="1";
                }
                updateType();

                break;
            case R.id.tv_done:
                // Asks for confirmation first; saving happens only on the confirm click, which
                // then closes the dialog.
                BdDialogUtil.textDialogBlack(mActivity, "是否保存节律", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveRhythm();
                        BdDialogUtil.cancel();
                    }
                });

                break;
        }
    }

    private void showTimePicker(RhythmBean rhythmBean){
        // Expects the row time as "HH:MM"; a value without a colon, or with non-numeric parts,
        // makes the parse throw.
        String[] split = rhythmBean.getTime().split(":");
        int hour=Integer.parseInt(split[0]);
        int minute=Integer.parseInt(split[1]);
        // The picker takes seconds since midnight, so "06:30" becomes 6*3600+30*60 = 23400.
        new PickerTimeSelect.Builder(mActivity)
                .setUnit(PickerTimeSelect.TIME_UNIT.HOUR)
                .hideSecond()
                .setTime(hour*60*60+minute*60)
                .setListener(new PickerTimeSelect.PickerListener() {
                    @Override
                    public void select(String timeStr, int timeVal) {
                        String[] split = timeStr.split(":");
                        // Keeps only the hour and minute fields of the picked string and discards
                        // anything after a second colon, so the stored time stays in "HH:MM" form.
                        String format=String.format("%s:%s",split[0],split[1]);
                        rhythmBean.setTime(format);
                        if(mAdapter!=null) {
                            // Redraws the list so the row shows its new time at once.
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                })
                .create()
                .show();
    }

    /**
     * Builds a popup with an arc seek bar for colour temperature and a rectangular bar for
     * brightness, both preset from the row. Each control writes into rhythmBean only when the
     * user's gesture ends, and closing the popup restores the window dimming and redraws the list.
     */
    private void showTempLightPop(String temp,String brightness,RhythmBean rhythmBean){
        View view= LayoutInflater.from(mActivity).inflate(R.layout.pop_device_light_temp,null);
        ArcSeekBar asbTemp= view.findViewById(R.id.arc_seek_bar);
        TextView tvDone=view.findViewById(R.id.tv_confirm);
        RectProgress rpTempBrightness = view.findViewById(R.id.rectProgress);
        ImageView ivIcon=view.findViewById(R.id.iv_icon);
        ImageView ivOnoff=view.findViewById(R.id.iv_btn_onoff);
        TextView tvTemp = view.findViewById(R.id.tv_temp);
        // A stored temperature of "0" is shown and mapped as the 2500 K minimum.
        if("0".equals(temp)) {
            temp="2500";
        }
        tvTemp.setText(temp+"K");
        ivIcon.setImageResource(R.mipmap.ic_scene_light_on);
        ivOnoff.setImageResource(R.mipmap.ic_btn_new_on);

        if(!StringUtils.isEmpty(brightness)) {
            // Brightness is used as the bar progress unchanged, so "50" puts the bar at 50.
            rpTempBrightness.setProgress(Integer.parseInt(brightness));
        }else {
            rpTempBrightness.setProgress(0);
        }
        if(!StringUtils.isEmpty(temp)) {
            // Maps kelvin to arc steps of 100 K above 2500, so 3000 gives (3000-2500)/100 = 5 and
            // 6000 gives 35.
            asbTemp.setProgress((Integer.parseInt(temp)-2500)/100);
        }else {
            asbTemp.setProgress(0);
        }
        qpw=new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(new QuickPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {

                        // Brightness is saved only on finger release, so a drag that is never
                        // released leaves the row value as it was.
                        rpTempBrightness.setChangedListener(new RectProgress.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(int max, int progress) {

                            }

                            @Override
                            public void onMoveUp(int progress) {
                                rhythmBean.setLightness(String.valueOf(progress));
                            }

                            @Override
                            public void onMove(int offsetValue) {

                            }

                            @Override
                            public void onMoveDown() {

                            }
                        });
                        asbTemp.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
                            @Override
                            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) {
                                //展示的value
                                tvTemp.setText(progress*100+2500+"K");
                            }

                            @Override
                            public void onStartTrackingTouch(ArcSeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(ArcSeekBar seekBar) {

                                // The row temperature is committed only when tracking stops, using
                                // the same step-to-kelvin mapping, so step 35 stores "6000".
                                int progress = seekBar.getProgress()*100+2500;

                                rhythmBean.setTemp(String.valueOf(progress));

                            }
                        });

                        // The confirm button, the icon and the on/off image all just close the
                        // popup; values were already stored as each control was released.
                        tvDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qpw.dismiss();
                            }
                        });

                        View.OnClickListener onClickListener=new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qpw.dismiss();
                            }
                        };

                        ivIcon.setOnClickListener(onClickListener);
                        ivOnoff.setOnClickListener(onClickListener);
                    }
                })
                .setOutsideTouchable(true)
                .create();

        // popOutShadow registers its own dismiss listener to restore the window alpha, and the
        // setOnDismissListener call just below replaces it, so that listener restores the
        // window alpha itself. The shadow listener is lost whenever any dismiss
        // listener is set after this call.
        popOutShadow(qpw);

        // Also refreshes the list, because the popup edits rows without calling
        // notifyDataSetChanged itself.
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
                if(mAdapter!=null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Centres the popup over the view with id parent in this fragment's layout.
        qpw.showAtLocation( (View) findView(R.id.parent), Gravity.CENTER,   0,0);






    }

    /**
     * Dims the activity window to half opacity while a popup is shown and attaches a dismiss
     * listener that sets it back to fully opaque.
     */
    private void popOutShadow(PopupWindow popupWindow){
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        mActivity.getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {


                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }



    /**
     * Copies the flag and each row's time, lightness and temperature, in list order, into a
     * request. Row titles and icons are not sent; getRhythm assigns them again by position.
     */
    private void saveRhythm(){
        RhythmReqBean bean=new RhythmReqBean();
        bean.setType(type);
        for (int i = 0; i < mList.size(); i++) {
            RhythmBean rhythmBean = mList.get(i);
            RhythmReqBean.LightCfgBean lightCfgBean=new RhythmReqBean.LightCfgBean();
            lightCfgBean.setTime(rhythmBean.getTime());
            lightCfgBean.setLightness(rhythmBean.getLightness());
            lightCfgBean.setTemp(rhythmBean.getTemp());
            bean.getLightCfg().add(lightCfgBean);

        }

        //标记勾选的
        bean.setLightEpids(StoreAppMember.getInstance().getRhythmBean().getLightEpids());


        // Light endpoint ids come from the rhythm bean stored in StoreAppMember, so they are
        // whatever the last successful load or save put there. A status of "0" means success: the
        // request bean then becomes the new stored rhythm bean, otherwise the server message is
        // shown.
        AoogeeApi.getInstance().rhythmSave(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 entityBase222=(EntityBase222) object;
                if("0".equals(entityBase222.getStatus())){
                    StoreAppMember.getInstance().setRhythmBean(bean);
                    BdToastUtil.show("保存成功");


                }else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object object) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * Loads the configuration from the server and, on status "0", stores it in StoreAppMember,
     * sets the shared flag, rebuilds mList and marks rhythm-controlled devices. Failure and
     * network-error callbacks only reset the flag to "0" and leave the list as it was.
     */
    private void getRhythm(){
        AoogeeApi.getInstance().rhythmGet(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                RhythmReqBean rhythmReqBean= (RhythmReqBean) object;
                if("0".equals(rhythmReqBean.getStatus())){
                    StoreAppMember.getInstance().setRhythmBean(rhythmReqBean);
                    //更新参数
                    if(StringUtils.isEmpty(rhythmReqBean.getType())) {
                        // A missing or empty type from the server counts as off.
                        type="0";
                    }else {
                        type=rhythmReqBean.getType();
                    }
                    // Only the type switch icon is refreshed here; the power icons keep whatever
                    // image they had.
                    updateType();
                    List<RhythmReqBean.LightCfgBean> lightCfg = rhythmReqBean.getLightCfg();

                    // Titles and icons come from position, not from the data: entries 0 to 3 are
                    // sunrise, noon, sunset and sleep, and any fifth or later entry gets a generic
                    // label.
                    if(lightCfg.size()>0) {
                        mList.clear();
                        for (int i = 0; i < lightCfg.size(); i++) {
                            RhythmReqBean.LightCfgBean lightCfgBean = lightCfg.get(i);
                            RhythmBean rhythmBean = new RhythmBean();
                            switch (i) {
                                case 0:
                                    rhythmBean.setImg(R.mipmap.icon_rhythm_sunrise);
                                    rhythmBean.setTimeTitle("日出");
                                    break;
                                case 1:
                                    rhythmBean.setImg(R.mipmap.icon_rhythm_noon);
                                    rhythmBean.setTimeTitle("正午");
                                    break;
                                case 2:
                                    rhythmBean.setImg(R.mipmap.icon_rhythm_sunset);
                                    rhythmBean.setTimeTitle("日落");
                                    break;
                                case 3:
                                    rhythmBean.setImg(R.mipmap.icon_rhythm_sleep);
                                    rhythmBean.setTimeTitle("入睡");
                                    break;
                                default:
                                    rhythmBean.setImg(R.mipmap.ic_launcher);
                                    rhythmBean.setTimeTitle("其他");
                                    break;
                            }
                            rhythmBean.setTime(lightCfgBean.getTime());
                            rhythmBean.setTemp(lightCfgBean.getTemp());
                            rhythmBean.setLightness(lightCfgBean.getLightness());
                            mList.add(rhythmBean);

                        }
                    }else {
                        // With no stored points, four defaults are shown, for example sunrise at
                        // 06:00 with 3000 K and 50%; they reach the server only if the user saves.
                        mList.clear();
                        mList.add(new RhythmBean(R.mipmap.icon_rhythm_sunrise,"日出","06:00","3000","50"));
                        mList.add(new RhythmBean(R.mipmap.icon_rhythm_noon,"正午","11:30","6000","100"));
                        mList.add(new RhythmBean(R.mipmap.icon_rhythm_sunset,"日落","17:30","4000","50"));
                        mList.add(new RhythmBean(R.mipmap.icon_rhythm_sleep,"入睡","21:00","2700","20"));

                    }

                    // Without this the RecyclerView would keep showing the old contents of the
                    // refilled list.
                    if(mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }

                    //改变本地节律设备的状态
                    final List<String> lightEpids = rhythmReqBean.getLightEpids();
                    // Flags each listed device as rhythm-controlled by setting its RhythmType to
                    // "1"; ids with no known device are skipped. Devices that are not listed keep
                    // whatever RhythmType they had.
                    for (String lightEpid : lightEpids) {
                        DeviceViewBean device = IndexUtil.getDeviceByEpid(lightEpid);
                        if(device==null){
                            continue;
                        }
                        //标记为节律控制的
                        device.setRhythmType("1");
                    }

                }else {
                    BdToastUtil.show(rhythmReqBean.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                type="0";
            }

            @Override
            public void onNetworkError() {
                type="0";
            }
        });
    }



    /**
     * Shows the "on" images on both power views only when the flag is exactly "1".
     */
    private void updatePowerType(){
        if("1".equals(type)){
            ivBtn.setImageResource(R.mipmap.ic_btn_new_on);
            ivPower.setImageResource(R.mipmap.ic_scene_light_on);
        }else {
            ivBtn.setImageResource(R.mipmap.ic_btn_new_off);
            ivPower.setImageResource(R.mipmap.ic_scene_light_off);
        }
    }

    /**
     * Picks the orange switch image for "1" and the off image for any other value, including null.
     */
    private void updateType(){
        if("1".equals(type)){
            ivType.setImageResource(R.mipmap.icon_switch_on_orange);

        }else {
            ivType.setImageResource(R.mipmap.icon_switch_off);

        }

    }




    /**
     * Renders one row per RhythmBean: icon, title, time, temperature with a "K" suffix and
     * brightness with a "%" suffix.
     */
    static class RhythmAdapter extends BaseQuickAdapter<RhythmBean, BaseViewHolder> {


        public RhythmAdapter(int layoutResId, List<RhythmBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RhythmBean item) {

            helper.setImageResource(R.id.iv_img, item.getImg());
            helper.setText(R.id.tv_title, item.getTimeTitle());
            helper.setText(R.id.tv_time, item.getTime());
            helper.setText(R.id.tv_temp, item.getTemp()+"K");
            helper.setText(R.id.tv_lightness, item.getLightness()+"%");


        }
    }

    /**
     * Row model in which time, temperature and brightness are kept as strings; time is expected as
     * "HH:MM", temperature in kelvin and brightness as a whole-number percentage.
     */
    static class RhythmBean{
        int img;
        String timeTitle;
        String time;
        String temp;
        String lightness;

        public RhythmBean(int img, String timeTitle, String time, String temp, String lightness) {
            this.img = img;
            this.timeTitle = timeTitle;
            this.time = time;
            this.temp = temp;
            this.lightness = lightness;
        }

        /**
         * Used by getRhythm, which fills every field through the setters.
         */
        public RhythmBean() {
        }

        public int getImg() {
            return img;
        }

        public void setImg(int img) {
            this.img = img;
        }

        public String getTimeTitle() {
            return timeTitle;
        }

        public void setTimeTitle(String timeTitle) {
            this.timeTitle = timeTitle;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTemp() {
            return temp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public String getLightness() {
            return lightness;
        }

        public void setLightness(String lightness) {
            this.lightness = lightness;
        }
    }

    /**
     * Builds an MQTT rhythm request for the given gateway MAC and posts it on the default EventBus
     * with event code 4609, leaving the sending to whichever subscriber handles that code.
     */
    private void sendMqttGetRhythm(String mac) {
        MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).getMqttRhythm(mac);
        EventBus.getDefault().post(new MessageEvent(4609, requestBase));
    }
}
