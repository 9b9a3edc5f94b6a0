/*
 * Shows one device's electricity use as a column chart for a day, week, month or year, with the
 * total for that range beside it. The device arrives in the arguments under KEY_DEVICE_BEAN. A tap
 * on a period tab goes through setPeriod, which resets pageIndex and calls getPowerList.
 * getPowerList turns PERIOD and pageIndex into a start and end date, requests the readings from
 * AoogeeApi and, on success, sorts each reading into a fixed slot array that one of the
 * setChartData methods draws. The action bar's right image opens the device detail screen, and its
 * result can swap the device shown and the title.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ElectricBean;
import com.norteren.org.testbean.PowerBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.AAChartCoreLib.AAChartCreator.AAChartModel;
import com.smarthome.aoogee.AAChartCoreLib.AAChartCreator.AAChartView;
import com.smarthome.aoogee.AAChartCoreLib.AAChartCreator.AASeriesElement;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.smarthome.aoogee.app.utils.DigitalUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EnergyManagerFragment extends BaseSupportBackFragment {

    private MyActionBar mMyActionBar;
    private View vStatusBar;
    private final List<DeviceViewBean> mList = new ArrayList<>();
    private AAChartView aaChartView;
    private LinearLayout llContent;
    private DeviceViewBean mDeviceViewBean;
    /**
     * tvPower holds the summed total for the chosen range and is also written by updateDeviceUI;
     * tvTime labels the range shown; tvTitlePower names the period of that total.
     */
    private TextView tvPower, tvDay, tvWeek, tvMonth, tvYear, tvTime, tvTitlePower;
    /**
     * Period codes: DAY, WEEK and YEAR go to the power API as they stand, while MONTH is only used
     * here and is sent as WEEK's code. They are final fields with constant values, so they can
     * serve as case labels in the switches below.
     */
    private final String DAY = "h";
    private final String WEEK = "d";
    private final String MONTH = "dd";
    private final String YEAR = "m";
    /**
     * Written at the start of every getPowerList call and read again by its success callback to
     * choose the slot layout.
     */
    private String PERIOD = DAY;

    /**
     * Page offset from the current period: 0 is the current range, -1 the one before, and so on.
     * The next button never raises it above 0.
     */
    private int pageIndex = 0;

    /**
     * Argument key under which the caller stores the serializable DeviceViewBean read in
     * initParams.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    public EnergyManagerFragment() {
    }

    /**
     * Only type 9 events are inspected; their content is cast to MqttResponse, and the loop stops
     * at the first command whose epid equals this device's.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        switch (event.getType()) {
            case 9:
                MqttResponse response = (MqttResponse) event.getContent();
                List<MqttCmd> eps = response.getEps();
                if (eps != null && (!eps.isEmpty())) {
                    for (MqttCmd mqttCmd : eps) {
                        if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                            break;
                        }
                    }
                }
                break;
        }
    }

    //用电量时间标识，1代表一天，7代表一周，31代表一月
    long oneDay = (long) 24 * 60 * 60 * 1000;
    /**
     * The (long) cast on 24 makes the whole product long arithmetic. That matters for oneYear,
     * whose 366 days come to 31,622,400,000 ms, beyond int range. Multiplying the int pageIndex by
     * these values also widens to long.
     */
    long oneWeek = oneDay * 7;
    /**
     * Step used to move between YEAR pages; only the year part of the shifted time is kept, so the
     * exact day it lands on does not reach the query.
     */
    long oneYear = oneDay * 366;

    /**
     * Bundle keys read in initParams: IS_FRAGMENT selects the embedded look, and IS_POP controls
     * swipe-back.
     */
    public static final String IS_FRAGMENT = "is_fragment";
    public static final String IS_POP = "is_pop";
    boolean isFragment;
    boolean isPop;
    /**
     * The device comes from getArguments(), while the two flags come from the bundle passed in.
     * isFragment defaults to false, giving the full-screen look, and isPop defaults to true, which
     * keeps swipe-back on.
     */
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isFragment = bundle.getBoolean(IS_FRAGMENT, false);
        isPop = bundle.getBoolean(IS_POP, true);
        setSwipeBackEnable(isPop);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_energy_manager;
    }

    @Override
    public void initView(View v) {
        llContent = findView(R.id.ll_content);
        vStatusBar = findView(R.id.statusBar);
        aaChartView = findView(R.id.aa);
        tvTitlePower = findView(R.id.tv_title_power);
        tvPower = findView(R.id.tv_power);
        tvDay = findView(R.id.tv_day);
        tvDay.setOnClickListener(this);
        tvWeek = findView(R.id.tv_week);
        tvWeek.setOnClickListener(this);
        tvMonth = findView(R.id.tv_month);
        tvMonth.setOnClickListener(this);
        tvYear = findView(R.id.tv_year);
        tvYear.setOnClickListener(this);
        tvTime = findView(R.id.tv_time);
        tvDay.setSelected(true);
        mMyActionBar = findView(R.id.myActionBar);

        // When embedded, the background is transparent and the status bar and action bar are
        // removed, so the title and the more button set by initTitle are not visible.
        if(isFragment){
            llContent.setBackgroundColor(Color.TRANSPARENT);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        }else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initTitle runs through the base class's handleView hook, with no data step, and the first
     * load always asks for the current day, matching tvDay being preselected in initView.
     */
    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                initTitle();
            }

            @Override
            public void handleData() {
            }
        });
        getPowerList(DAY);


    }

    /**
     * The title is the device name. The right image is shown only when the account has edit
     * permission, but its click listener is attached either way.
     */
    private void initTitle() {
        mMyActionBar.setTitle(mDeviceViewBean.getName());

        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImg(R.mipmap.icon_more_white);

        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // The same extra key is read back in onActivityResult to locate the device after
                // the detail screen closes.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                // Request code 101 is the one onActivityResult reacts to.
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        // tv_previous and tv_next page through PERIOD, and the four tabs switch period through
        // setPeriod.
        switch (v.getId()) {
            case R.id.tv_previous:
                // Moving back has no lower limit; each tap lowers pageIndex by one and reloads the
                // same period.
                pageIndex--;
                getPowerList(PERIOD);
                break;
            case R.id.tv_next:
                // Forward paging stops at the current range: from -2 one tap gives -1, the next
                // gives 0, and a further tap only shows the "already the first page" toast.
                if (pageIndex == 0) {
                    BdToastUtil.show("已经是第一页了");
                    return;
                }
                pageIndex++;
                getPowerList(PERIOD);
                break;
            case R.id.tv_day:
                setPeriod(tvDay, DAY);
                break;
            case R.id.tv_week:
                setPeriod(tvWeek, WEEK);
                break;
            case R.id.tv_month:
                setPeriod(tvMonth, MONTH);
                break;
            case R.id.tv_year:
                setPeriod(tvYear, YEAR);
                break;
            default:
                break;
        }
    }

    /**
     * Clears all four tabs before selecting the tapped one, so one tab ends up selected, and
     * restarts at page 0 so that a period switch opens on the current range.
     */
    private void setPeriod(TextView view, String period) {
        tvDay.setSelected(false);
        tvWeek.setSelected(false);
        tvMonth.setSelected(false);
        tvYear.setSelected(false);
        view.setSelected(true);
        pageIndex = 0;
        getPowerList(period);
    }

    /**
     * Builds the date range for PERIOD and pageIndex, updates the range and title labels, and
     * starts the request. Dates are formatted day strings, so the time of day is dropped. If no
     * case matches, both dates stay empty strings.
     */
    private void getPowerList(String period) {
        // Stored first so that paging reloads the same period and the callback knows which slot
        // layout to build.
        PERIOD = period;
        Date date = new Date();
        String startDate = "", endDate = "";
        switch (PERIOD) {
            case WEEK:
                // The weekday label of today decides how many days to step back to reach Monday.
                // On a Wednesday the start is today minus 2 days, and the end is 7 days later.
                // With pageIndex -1, both move back another 7 days.
                String week = DateUtil.forEE(date.getTime());
                switch (week) {
                    case "周一":
                        startDate = DateUtil.forYYYYMMDDwithDash(date.getTime() + pageIndex * oneWeek);
                        endDate = DateUtil.forYYYYMMDDwithDash(date.getTime() + pageIndex * oneWeek + oneWeek);
                        break;
                    case "周二":
                        startDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay + pageIndex * oneWeek);
                        endDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay + pageIndex * oneWeek + oneWeek);
                        break;
                    case "周三":
                        startDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 2 + pageIndex * oneWeek);
                        endDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 2 + pageIndex * oneWeek + oneWeek);
                        break;
                    case "周四":
                        startDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 3 + pageIndex * oneWeek);
                        endDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 3 + pageIndex * oneWeek + oneWeek);
                        break;
                    case "周五":
                        startDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 4 + pageIndex * oneWeek);
                        endDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 4 + pageIndex * oneWeek + oneWeek);
                        break;
                    case "周六":
                        startDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 5 + pageIndex * oneWeek);
                        endDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 5 + pageIndex * oneWeek + oneWeek);
                        break;
                    case "周日":
                        startDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 6 + pageIndex * oneWeek);
                        endDate = DateUtil.forYYYYMMDDwithDash(date.getTime() - oneDay * 6 + pageIndex * oneWeek + oneWeek);
                        break;
                }
                // The label shows the year and month of today shifted by whole weeks, not of the
                // Monday computed above.
                tvTime.setText(DateUtil.forYYYYMMwithDash(date.getTime() + pageIndex * oneWeek));
                tvTitlePower.setText("周总用电量(kWh)");
                break;
            case DAY:
                // Page 0 asks from today to tomorrow. Page -3 asks from three days ago to two days
                // ago.
                startDate = DateUtil.forYYYYMMDDwithDash(date.getTime() + pageIndex * oneDay);
                endDate = DateUtil.forYYYYMMDDwithDash(date.getTime() + oneDay + pageIndex * oneDay);
                tvTime.setText(DateUtil.forYYYYMMDDwithDash(date.getTime() + pageIndex * oneDay));
                tvTitlePower.setText("日总用电量(kWh)");
                break;
            case MONTH:
                // Months are stepped by calendar month from the 1st of the current month, and the
                // day is forced to "-01" so the range covers whole months.
                long monthStart = DateUtil.monthStart(date.getTime(), pageIndex);
                startDate = DateUtil.forYYYYMMwithDash(monthStart) + "-01";
                // The end is the 1st of the month after the one shown, so each page spans one
                // whole calendar month.
                endDate = DateUtil.forYYYYMMwithDash(DateUtil.monthStart(date.getTime(), pageIndex + 1))+ "-01";
                tvTime.setText(DateUtil.forYYYYMMwithDash(monthStart));
                tvTitlePower.setText("月总用电量(kWh)");
                break;
            case YEAR:
                // The year is taken from now shifted by 366-day steps. On page -1 this gives last
                // year's Jan 1 as start and this year's Jan 1 as end, since now + 366 days - 366
                // days is now.
                startDate = DateUtil.forYYYY(date.getTime() + pageIndex * oneYear) + "-01-01";
                endDate = DateUtil.forYYYY(date.getTime() + oneYear + pageIndex * oneYear) + "-01-01";
                tvTime.setText(DateUtil.forYYYY(date.getTime() + pageIndex * oneYear));
                tvTitlePower.setText("年总用电量(kWh)");
                break;
        }
        // A month range is requested with WEEK's code, and the response is still sorted by day of
        // month below. Success, failure and network errors arrive through the RequestCallBack.
        AoogeeApi.getInstance().getPowerList(mDeviceViewBean.getEpid(), PERIOD.equals(MONTH) ? WEEK : PERIOD, startDate, endDate, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object data) throws Exception {
                // Each reading carries a power string and a timeStat time string. Its time decides
                // the slot and its power the bar height.
                PowerBean powerBean = (PowerBean) data;
                List<PowerBean.InnerBean> airswitchPowers = powerBean.airswitchPowers;
                // yMax starts at 0, so with no readings, or only readings of zero or below, the
                // y-axis maximum passed to the chart is 0.
                float yMax = 0;
                double allPower = 0;
                switch (PERIOD) {
                    case WEEK:
                        // Seven slots, matching the Monday-to-Sunday categories of
                        // setChartDataWeek. The slot is the index forEEWithIndex returns for the
                        // reading's timestamp, which must fall in 0 to 6.
                        Object[] objects = new Object[7];
                        for (int i = 0; i < airswitchPowers.size(); i++) {
                            if (Float.parseFloat(airswitchPowers.get(i).getPower()) > yMax) {
                                yMax = Float.parseFloat(airswitchPowers.get(i).getPower());
                            }
                            // Two readings on the same weekday land in one slot, and the later one
                            // replaces the earlier. Slots with no reading stay null.
                            objects[DateUtil.forEEWithIndex(DateUtil.dateToStamp(airswitchPowers.get(i).getTimeStat()))] = Float.parseFloat(airswitchPowers.get(i).getPower());
                        }
                        setChartDataWeek(objects, yMax);
                        break;
                    case DAY:
                        // One slot per hour of the day, in the same order as the "00" to "23"
                        // categories.
                        Object[] hourBars = new Object[24];
                        for (int i = 0; i < airswitchPowers.size(); i++) {
                            if (Float.parseFloat(airswitchPowers.get(i).getPower()) > yMax) {
                                yMax = Float.parseFloat(airswitchPowers.get(i).getPower());
                            }

                            // The hour string is parsed as an int, so a reading whose time is
                            // 14:xx fills hourBars[14].
                            hourBars[Integer.parseInt(DateUtil.forHH(DateUtil.dateToStamp(airswitchPowers.get(i).getTimeStat())))] = Float.parseFloat(airswitchPowers.get(i).getPower());
                        }
                        setChartDataDay(hourBars, yMax);
                        break;
                    case MONTH:
                        // 31 slots, whatever the month's length; in shorter months the last slots
                        // stay null.
                        Object[] dayBars = new Object[31];
                        for (int i = 0; i < airswitchPowers.size(); i++) {
                            if (Float.parseFloat(airswitchPowers.get(i).getPower()) > yMax) {
                                yMax = Float.parseFloat(airswitchPowers.get(i).getPower());
                            }

                            // Day of month minus one: a reading on the 1st goes to index 0, one on
                            // the 31st to index 30.
                            dayBars[Integer.parseInt(DateUtil.fordd(DateUtil.dateToStamp(airswitchPowers.get(i).getTimeStat()))) - 1] = Float.parseFloat(airswitchPowers.get(i).getPower());
                        }
                        setChartDataMonth(dayBars, yMax);
                        break;
                    case YEAR:
                        // Twelve slots; the month number minus one gives the index, so month 12
                        // fills monthBars[11].
                        Object[] monthBars = new Object[12];
                        for (int i = 0; i < airswitchPowers.size(); i++) {
                            if (Float.parseFloat(airswitchPowers.get(i).getPower()) > yMax) {
                                yMax = Float.parseFloat(airswitchPowers.get(i).getPower());
                            }
                            monthBars[Integer.parseInt(DateUtil.forMM(DateUtil.dateToStamp(airswitchPowers.get(i).getTimeStat()))) - 1] = Float.parseFloat(airswitchPowers.get(i).getPower());
                        }
                        setChartDataYear(monthBars, yMax);
                        break;
                }
                //求总用电量
                for (PowerBean.InnerBean bean : airswitchPowers) {
                    // Adds every reading as a double, including any whose chart slot was
                    // overwritten. For example, "1.5" and "2.25" give 3.75, which is then shown
                    // through showTwoDecimal.
                    allPower = allPower + Double.parseDouble(bean.getPower());
                }
                tvPower.setText(String.valueOf(DigitalUtil.showTwoDecimal(allPower)));
            }

            @Override
            public void onFailure(String code, Object data) {
                // Only a toast is shown: the chart, total and range label keep their earlier
                // contents, while tvTime and tvTitlePower already show the new range.
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * Draws 24 hourly columns on a black chart. The y-axis maximum is the largest reading, so the
     * tallest bar reaches the top, and gridlines are turned off with a width of 0. objects must
     * line up with the 24 categories.
     */
    private void setChartDataDay(Object[] objects, float yMax) {
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")//图表类型
                .backgroundColor("#000000")//图表背景色
                .title("")
                .subtitle("")
                .yAxisVisible(true)
                .yAxisLabelsEnabled(true)
                .yAxisTitle("kWh")//y轴单位
                .yAxisMax(yMax)
                .categories(new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"})
                .dataLabelsEnabled(false)
                .yAxisGridLineWidth(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name("用电量（时）")
                                .data(objects),

                });
        aaChartView.setBackgroundColor(Color.BLACK);
        aaChartView.aa_drawChartWithChartModel(aaChartModel);
    }


    /**
     * Same chart setup as the day view, with seven weekday categories; objects must have seven
     * slots in Monday-first order.
     */
    private void setChartDataWeek(Object[] objects, float yMax) {
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")//图表类型
                .backgroundColor("#000000")//图表背景色
                .title("")
                .subtitle("")
                .yAxisVisible(true)
                .yAxisLabelsEnabled(true)
                .yAxisTitle("kWh")//y轴单位
                .yAxisMax(yMax)
                .categories(new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"})
                .dataLabelsEnabled(false)
                .yAxisGridLineWidth(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name("用电量（日）")
                                .data(objects),

                });
        aaChartView.setBackgroundColor(Color.BLACK);
        aaChartView.aa_drawChartWithChartModel(aaChartModel);
    }

    /**
     * Same setup with 31 day categories; in shorter months the trailing null slots draw as empty
     * columns.
     */
    private void setChartDataMonth(Object[] objects, float yMax) {
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")//图表类型
                .backgroundColor("#000000")//图表背景色
                .title("")
                .subtitle("")
                .yAxisVisible(true)
                .yAxisLabelsEnabled(true)
                .yAxisTitle("kWh")//y轴单位
                .yAxisMax(yMax)
                .categories(new String[]{"1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日"})
                .dataLabelsEnabled(false)
                .yAxisGridLineWidth(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name("用电量（日）")
                                .data(objects),

                });
        aaChartView.setBackgroundColor(Color.BLACK);
        aaChartView.aa_drawChartWithChartModel(aaChartModel);
    }

    /**
     * Same setup with twelve month categories, fed by the monthBars array from the YEAR branch.
     */
    private void setChartDataYear(Object[] objects, float yMax) {
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")//图表类型
                .backgroundColor("#000000")//图表背景色
                .title("")
                .subtitle("")
                .yAxisVisible(true)
                .yAxisLabelsEnabled(true)
                .yAxisTitle("kWh")//y轴单位
                .yAxisMax(yMax)
                .categories(new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"})
                .dataLabelsEnabled(false)
                .yAxisGridLineWidth(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name("用电量（月）")
                                .data(objects),

                });
        aaChartView.setBackgroundColor(Color.BLACK);
        aaChartView.aa_drawChartWithChartModel(aaChartModel);
    }

    /**
     * Builds a control request for this device from MqttTools (value and key are passed in that
     * order) and posts it on the default EventBus as a type 4612 MessageEvent, leaving the sending
     * to whichever subscriber handles that type.
     */
    private void sendMqtt(String key, String value) {
        //发送MQTT
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), value, key);
        MessageEvent messageEvent = new MessageEvent(4612, mqttRequestControl);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Reads the cached state stored for this device's epid under "6". When none exists it returns,
     * leaving tvPower as it was; otherwise the state is parsed as an ElectricBean, and its value,
     * rounded to two decimals, replaces the text in tvPower.
     */
    private void updateDeviceUI() {
        String deviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), "6");
        if (deviceState == null) {
            return;
        }
        ElectricBean electricBean;
        try {
            // Malformed JSON is printed and replaced by a fresh ElectricBean instead of leaving
            // the method.
            electricBean = JSON.parseObject(deviceState, ElectricBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
            electricBean = new ElectricBean();
        }
        if (electricBean != null) {
            double value = DigitalUtil.showTwoDecimal(Double.parseDouble(electricBean.getVal()));
            tvPower.setText(String.valueOf(value));
        }
        DigitalUtil.showOneDecimal(0);
    }

    /**
     * True only for a non-null string of one or more digits 0-9. An empty string, "-5" or "1.0"
     * give false, and a digit string of any length, even one beyond int range, gives true.
     */
    public boolean canParseInt(String string) {
        if (string == null) {
            return false;
        }
        return string.matches("\\d+");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    DeviceViewBean previous = mDeviceViewBean;
                    // An epid extra takes priority and is resolved through IndexUtil. Without one,
                    // a serialized device bean from the result is used directly.
                    String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                    if (StringUtils.isEmpty(epid)) {
                        mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                    } else {
                        mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
                    }
                    if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
                    mMyActionBar.setTitle(mDeviceViewBean.getName());
                }
                break;
        }
    }
}
