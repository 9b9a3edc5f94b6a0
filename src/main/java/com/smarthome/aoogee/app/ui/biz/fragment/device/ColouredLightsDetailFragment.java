/*
 * Shows the coloured-light control screen for one device as four tab fragments in a ViewPager2,
 * and talks to the device over MQTT by posting EventBus messages. initParams reads the
 * DeviceViewBean whose epid addresses each request. initData then builds the tabs, attaches titles
 * through TabLayoutMediator and posts a scene status search. Incoming type 9 responses for this
 * epid call updateDeviceUI, and type 12 events, which sendEventBusUpdate posts, reload the fourth
 * tab. The static helpers convert between separator-delimited hex plan strings and lists of
 * colours and progress values, for the section and multi-colour modes.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.TabbarPagerAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.ColorUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 彩灯控制页面
 */
public class ColouredLightsDetailFragment extends BaseSupportBackFragment {
    private static final String TAG = "ColouredLightsDetailFragment";
    /**
     * Power oid. The action bar's right button sends it with the value "0".
     */
    public static final String OID_POWER = "1";//开关灯
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    private DeviceViewBean mDeviceViewBean;
    private boolean mIsPower = false;//是否开灯
    private MyActionBar mMyActionBar;
    private View mView_main;
    private MyLoadStateView mMyLoadStateView;

    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private TabbarPagerAdapter mAdapter;
    /**
     * Filled in a fixed order in initTabLayoutAndViewPager. onMoonEvent casts index 3 to
     * ColouredLightsTab4Fragment, so the scene tab must stay fourth.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<FloorBean> mFloorBeans = new ArrayList<>();


    @Override
    public void onMoonEvent(MessageEvent event) {
        // Type 9 events carry an MqttResponse. The loop stops at the first command whose epid
        // matches this device, so one response triggers at most one UI update.
        if (event.getType() == 9) {
            MqttResponse response = (MqttResponse) event.getContent();
            List<MqttCmd> epList = response.getEps();
            if (epList != null && !epList.isEmpty()) {
                for (MqttCmd cmd : epList) {
                    if (cmd.getEpid().equals(mDeviceViewBean.getEpid())){
                        updateDeviceUI();
                        break;
                    }
                }

            }
            return;
        }

        // Type 12 is what sendEventBusUpdate posts, and it makes the scene tab reload its data.
        // The size check skips the reload while the tab list has not yet been filled.
        if (event.getType() == 12) {
            if (mFragmentList.size()>3){
                ColouredLightsTab4Fragment fragment4 = (ColouredLightsTab4Fragment) mFragmentList.get(3);
                fragment4.initData();
            }
            return;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }



    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        // The power button is visible only when the account has edit permission. The click handler
        // itself does not repeat that check.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImg(R.mipmap.device_power_off_white);
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                MyApplication.playBtnBeef();
                sendMqttControlDevMsg(OID_POWER, "0");

            }
        });

        mMyLoadStateView = findView(R.id.myLoadStateView);
        mView_main = findView(R.id.view_main);
        mTabLayout = findView(R.id.tabLayout);
        mViewPager = findView(R.id.viewPager);
        // The content view is made visible right away. The tabs appear once initData has built
        // them.
        mMyLoadStateView.showLoadStateView(0);
        mView_main.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // The pager and tabs are set up before the status search is posted.
        initTabLayoutAndViewPager();
        sendMqttSearchDevStatusMsg();
    }

    private void initTabLayoutAndViewPager() {
        HomeBean mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        if (mHomeBean != null) {
            mFloorBeans = mHomeBean.getFloorBeanList();
        } else {
            mFloorBeans = new ArrayList<>();
        }
        // Tab titles are indexed by pager position. Their order must match the order in which
        // handleData adds the fragments.
        String[] arrayTitle = new String[]{"色饼", "分段", "多彩","情景"};

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                mFragmentList.clear();
                ColouredLightsTab1Fragment fragment1 = new ColouredLightsTab1Fragment();//色饼模式
                ColouredLightsTab2Fragment fragment2 = new ColouredLightsTab2Fragment();//分段模式
                ColouredLightsTab3Fragment fragment3 = new ColouredLightsTab3Fragment();//多彩模式

                ColouredLightsTab4Fragment fragment4 = new ColouredLightsTab4Fragment();//情景模式
                mFragmentList.add(fragment1);
                mFragmentList.add(fragment2);
                mFragmentList.add(fragment3);
                mFragmentList.add(fragment4);
            }

            @Override
            public void handleView() {
                // -1 is the value of ViewPager2's default offscreen page limit.
                mViewPager.setOffscreenPageLimit(-1);
                mViewPager.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        // Returns the stored instances rather than new ones. That is why the
                        // fragment at index 3 is the same object that receives initData on a type
                        // 12 event.
                        return mFragmentList.get(position);
                    }

                    @Override
                    public int getItemCount() {
                        return mFragmentList.size();
                    }
                });

                new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        TextView mTextView = new TextView(mActivity);

                        // Selected tabs draw in orange and all others in white. The empty state
                        // set matches any state, so it has to come after state_selected for the
                        // selected colour to win.
                        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
                        int[] colors = new int[]{getResources().getColor(R.color.orange), getResources().getColor(R.color.white)};
                        ColorStateList titleTextColor = new ColorStateList(states, colors);

                        mTextView.setText(arrayTitle[position]);
                        mTextView.setTextSize(14);
                        mTextView.setTextColor(titleTextColor);
                        mTextView.setGravity(Gravity.CENTER);

                        // A custom TextView per tab replaces the default tab label, so the
                        // ColorStateList controls the title colour.
                        tab.setCustomView(mTextView);
                    }
                }).attach();
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_tab_viewpager;
    }

    @Override
    public void viewClickEvent(View v) {
        v.getId();
    }

    public DeviceViewBean getDeviceViewBean(){
        return mDeviceViewBean;
    }

    /**
     * 更新设备界面ui
     */
    private void updateDeviceUI() {

    }

    /**
     * Posts type 12 so the scene tab reloads through onMoonEvent, then switches the pager to that
     * tab at index 3.
     */
    public void sendEventBusUpdate(){
        EventBus.getDefault().post(new MessageEvent(12, null));
        mViewPager.setCurrentItem(3);
    }

    /**
     * 发送mqtt，查询设备最新状态
     */
    private void sendMqttSearchDevStatusMsg() {
        // Builds a scene search request for this device's epid and posts it as type 4611.
        MqttRequestSearch mMqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        MessageEvent mMessageEvent = new MessageEvent(4611, mMqttRequestSearch);
        EventBus.getDefault().post(mMessageEvent);
    }

    /**
     * 发送mqtt，控制设备
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // The epid always comes from the bean read in initParams. The value is sent as a string
        // control request of type 4612.
        MqttRequestControl mMqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        MessageEvent mMessageEvent = new MessageEvent(4612, mMqttRequestControl);
        EventBus.getDefault().post(mMessageEvent);
    }


    /********************* 解析方案值 分段、多彩模式 START ************************/

    //分段模式
    public static void handleSectionDataByPlanVal(String data,List<Integer> list_color,List<Integer> list_seekVal){
        // Both output lists are cleared first, so the caller passes in lists that get refilled.
        // The plan string is split on the separator. Token 0 is skipped, and the rest are read in
        // groups of five: two step bytes, then three colour bytes.
        list_seekVal.clear();
        list_color.clear();
        String[] mData = data.split(AppConfig.SEPARATOR_BLANK);

        List<String> list_color_str=new ArrayList<>();
        List<Integer> list_step=new ArrayList<>();

        if (mData.length>1){
            String colorStr="";
            String valStr="";
            for (int i = 1; i < mData.length; i++) {
                // Position within the current five-token group. Index 0 starts a new group and
                // resets the colour being built.
                int index = (i-1)%5;
                if (index==0){
                    valStr=mData[i];
                    colorStr="";
                }

                if (index==2||index==3||index==4){
                    colorStr+=mData[i];
                }


                if (index==0||index==1){
                    // The two step bytes are parsed as hex and added together, or the first is
                    // used alone when the second is zero. For example, tokens 0A 00 give step 10,
                    // and 0A 05 give 15. Tokens that are not hex make parseInt throw.
                    if (index==1){
                        int val1=Integer.parseInt(valStr,16);
                        int val2=Integer.parseInt(mData[i],16);
                        if (val2==0){
                            list_step.add(Integer.parseInt(val1+""));
                        }else {
                            list_step.add(Integer.parseInt(val1+val2+""));
                        }

                    }
                }

                if (index==4){
                    // After the third colour byte the colour is complete; tokens FF 00 00 give
                    // "#FF0000". An unfinished last group adds no colour, but its step may already
                    // be listed.
                    list_color_str.add("#"+colorStr);
                }
            }
        }

        AppLog.e("彩灯--分段",list_color_str+"--"+list_step);

        //颜色数组
        List<Integer> mListColor=new ArrayList<>();
        for (int i = 0; i < list_color_str.size(); i++) {
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
            // Nothing here catches it.
            mListColor.add(Color.parseColor(list_color_str.get(i)));
        }

        //进度数组
        List<Integer> mListStep=new ArrayList<>();
        int progress=0;
        // Running sums give the boundaries between segments, so n steps yield n-1 boundaries. For
        // example, steps [10, 20, 30] become [10, 30], and the last step is not used.
        for (int i = 0; i < list_step.size()-1; i++) {
            progress+=list_step.get(i);
            mListStep.add(progress);
        }
        list_seekVal.addAll(mListStep);
        list_color.addAll(mListColor);
    }

    //分段模式
    //个数、每段的两字节长度、颜色
    public static String getControlSecondVal( int nowSeekVal, List<Integer> list_color, List<Integer> list_seekVal){
        // With no colours the method returns null rather than a string holding only a count.
        if (list_color.size()==0){
            return null;
        }

        // The output starts with the colour count as two hex digits. Then each segment adds its
        // two length bytes followed by its colour.
        String mod = StringUtils.getDigitHexStr(list_color.size(),2);
        int sum = 0;
        for (int i = 0; i < list_color.size(); i++) {
            int sp;
            // Every segment except the last spans the gap between consecutive entries of
            // list_seekVal, so with two or more colours that list needs at least as many entries
            // as list_color. The last segment takes what remains up to nowSeekVal. For example,
            // nowSeekVal 100 with seek values [0, 30] gives lengths 30 and 70.
            if (i==list_color.size()-1){
                sp=nowSeekVal-sum;
            }else {
                sp=list_seekVal.get(i+1)-list_seekVal.get(i);
                sum+=sp;
            }
            // The length is formatted as a four-character hex string and cut into two-character
            // halves.
            String stepHex = StringUtils.getDigitHexStr(sp,4);

            //高字节
            String highByte=stepHex.substring(0, 2);
            //低字节
            String lowByte=stepHex.substring(2, 4);
            //高字节为0时低字节在前
            if (Integer.parseInt(highByte,16)==0){
                mod+=AppConfig.SEPARATOR_BLANK+ lowByte+AppConfig.SEPARATOR_BLANK+ highByte;
            }else {
                mod+=AppConfig.SEPARATOR_BLANK+ highByte+AppConfig.SEPARATOR_BLANK+ lowByte;
            }


            mod+=AppConfig.SEPARATOR_BLANK+ColorUtils.getHexColor(list_color.get(i),true);
        }
        return mod;
    }


    //多彩模式
    public static int handleMulityDataByPlanVal(String data,List<Integer> list_color,List<Integer> list_seekVal){
        // The lists are cleared and refilled as in the section parser. Token 1 is the current
        // progress in hex, and from token 2 onward every three tokens form one colour string.
        list_seekVal.clear();
        list_color.clear();
        String[] mData = data.split(AppConfig.SEPARATOR_BLANK);

        List<String> list_color_str=new ArrayList<>();


        // Colours are read only when there are more than three tokens. The progress in token 1 is
        // returned whatever the length.
        if (mData.length>3){
            String colorStr="";
            for (int i = 2; i < mData.length; i++) {
                int index=(i-2)%3;
                if (index==0){
                    colorStr="";
                }
                colorStr+=mData[i];
                if (index==2){
                    list_color_str.add("#"+colorStr);
                }
            }
        }

        AppLog.e("彩灯--多彩",list_color_str.toString());

        //颜色数组
        List<Integer> mListColor=new ArrayList<>();
        List<Integer> mListStep=new ArrayList<>();
        for (int i = 0; i < list_color_str.size(); i++) {
            mListColor.add(Color.parseColor(list_color_str.get(i)));
        }

        //进度 所有颜色取平均
        int mod=(int)((float)100/(float)mListColor.size());
        for (int i = 0; i < mListColor.size()-1; i++) {
            mListStep.add(i*mod+mod);
        }

        list_seekVal.addAll(mListStep);
        list_color.addAll(mListColor);
        //返回当前进度
        return Integer.parseInt(mData[1],16);
    }


    //多彩模式
    public static String getControlMulityVal(List<Integer> list_color,int mProgress){
        //个数、百分比、颜色
        String mod = StringUtils.getDigitHexStr(list_color.size(), 2)+""+AppConfig.SEPARATOR_BLANK+StringUtils.getDigitHexStr(mProgress,2);
        // Tokens are written in the order that handleMulityDataByPlanVal reads them: count, then
        // progress, both as two hex digits, then one token per colour.
        for (int i = 0; i < list_color.size(); i++) {
            mod+=AppConfig.SEPARATOR_BLANK+ColorUtils.getHexColor(list_color.get(i),true);
        }

        AppLog.e("getControlMulityVal",mProgress+">"+StringUtils.getDigitStr(mProgress,2));

        return  mod;
    }


    /********************* 解析方案值 分段、多彩模式 END ************************/

}
