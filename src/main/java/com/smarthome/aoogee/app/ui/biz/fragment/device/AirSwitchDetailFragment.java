/*
 * Shows an air switch's live power reading and a column chart of its energy use by day, week,
 * month or year. A tab and a page offset choose the range, which getPowerList turns into start and
 * end dates. It asks AoogeeApi for the readings, puts each reading into a fixed set of chart slots
 * and shows the meter range as the total. Live MQTT messages of type 9 for this device's oid "5"
 * refresh the current power from the state cached in MyApplication. The title bar's settings
 * button opens the device editor, and the device that comes back replaces mDeviceViewBean.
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

public class AirSwitchDetailFragment extends BaseSupportBackFragment {

    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String IS_POP = "is_pop";
    public static final String IS_FRAGMENT = "is_fragment";
    private final List<DeviceViewBean> mList = new ArrayList<>();
    boolean isPop;//是否是单独页面
    private DeviceViewBean mDeviceViewBean;
    private MyActionBar mMyActionBar;
    boolean isFragment;
    private LinearLayout llContent;
    private View vStatusBar;
    private AAChartView aaChartView;
    private TextView tvTitlePower;
    private TextView tvElectricity;
    private final String DAY = "h";
    private final String WEEK = "d";
    private final String MONTH = "dd";
    private final String YEAR = "m";
    /**
     * The selected period. getPowerList sets it before each request, and paging and the response
     * callback read it to choose their branch.
     */
    private String PERIOD = DAY;
    private TextView tvDay;
    private TextView tvWeek;
    private TextView tvMonth;
    private TextView tvYear;
    /**
     * Offset from the current period: 0 is the current day, week, month or year and -n is n
     * periods back. Previous lowers it, next stops at 0, and each tab change resets it to 0.
     */
    private int pageIndex = 0;
    private TextView tvPrevious;
    private TextView tvNext;
    private TextView tvTime;
    private TextView tvCurrentPower;

    /**
     * 页面有消息需要触发可以用这个
     *
     * @param messageEvent
     */
    @Override
    public void onMoonEvent(final MessageEvent messageEvent) {
        // Only type 9 is handled, and its content is cast to MqttResponse. Other event types are
        // ignored.
        switch (messageEvent.getType()) {
            case 9:
                MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
                List<MqttCmd> eps = mqttResponse.getEps();
                if (eps == null || eps.isEmpty()) {
                    return;
                }
                // only the first command for this device is handled
                for (MqttCmd cmd : eps) {
                    // Commands are matched to this device by epid. Of the matching command, only
                    // oid "5" leads to a refresh, because updateDeviceUI reads the state stored
                    // under that same oid.
                    if (cmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                        if (cmd.getOid().equals("5")) {
                            updateDeviceUI();
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The device comes from getArguments(), while the two flags come from the bundle the base
        // class passes in.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);

        isFragment = bundle.getBoolean(IS_FRAGMENT, false);

        // IS_POP defaults to true, so swipe-back is on unless the caller turns it off.
        isPop = bundle.getBoolean(IS_POP, true);
        setSwipeBackEnable(isPop);
    }

    @Override
    public void initView(View view) {
        llContent = findView(R.id.ll_content);
        vStatusBar = findView(R.id.statusBar);
        aaChartView = findView(R.id.aa);
        tvTitlePower = findView(R.id.tv_title_power);
        tvElectricity = findView(R.id.tv_electricity);
        tvCurrentPower = findView(R.id.tv_current_power);

        tvDay = findView(R.id.tv_day);
        // All six period and paging views route their clicks to viewClickEvent through this
        // fragment.
        tvDay.setOnClickListener(this);
        tvWeek = findView(R.id.tv_week);
        tvWeek.setOnClickListener(this);
        tvMonth = findView(R.id.tv_month);
        tvMonth.setOnClickListener(this);
        tvYear = findView(R.id.tv_year);
        tvYear.setOnClickListener(this);

        tvPrevious = findView(R.id.tv_previous);
        tvPrevious.setOnClickListener(this);
        tvNext = findView(R.id.tv_next);
        tvNext.setOnClickListener(this);

        tvTime = findView(R.id.tv_time);
        // The day tab starts selected so the UI matches PERIOD's initial value of DAY.
        tvDay.setSelected(true);

        mMyActionBar = findView(R.id.myActionBar);
        // When embedded in another screen, the status bar spacer and action bar are hidden and the
        // background is transparent, so the host supplies its own chrome.
        if (isFragment) {
            llContent.setBackgroundColor(Color.TRANSPARENT);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        // The title is set in handleView, and handleData does nothing here.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                initTitle();
            }

            @Override
            public void handleData() {
            }
        });

        // Loads today's chart and shows whatever current power is already cached, before any MQTT
        // message arrives.
        getPowerList(DAY);
        updateDeviceUI();
    }


    private void initTitle() {
        mMyActionBar.setTitle(mDeviceViewBean.getName());

        //用户是否有普通编辑权限，才显示设置按钮
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // 进入到设备编辑界面
                Bundle bundle = new Bundle();
                // This key string must match the one onActivityResult reads, and request code 101
                // is the one it checks.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
    }


    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_day:
                // Each tab calls setPeriod, which resets paging and fetches, then relabels the
                // previous and next buttons for that unit.
                setPeriod(tvDay, DAY);
                tvPrevious.setText("上一日");
                tvNext.setText("下一日");
                break;
            case R.id.tv_week:
                setPeriod(tvWeek, WEEK);
                tvPrevious.setText("上一周");
                tvNext.setText("下一周");
                break;
            case R.id.tv_month:
                setPeriod(tvMonth, MONTH);
                tvPrevious.setText("上一月");
                tvNext.setText("下一月");
                break;
            case R.id.tv_year:
                setPeriod(tvYear, YEAR);
                tvPrevious.setText("上一年");
                tvNext.setText("下一年");
                break;
            case R.id.tv_previous:
                // Previous has no lower bound, so the user can page back as far as they like. The
                // period itself does not change.
                pageIndex--;
                getPowerList(PERIOD);
                break;
            case R.id.tv_next:
                // At offset 0 the current period is already shown, so next is refused with a toast
                // and no request is made. This keeps pageIndex at 0 or below.
                if (pageIndex == 0) {
                    BdToastUtil.show("已经是第一页了");
                    return;
                }
                pageIndex++;
                getPowerList(PERIOD);
                break;
            default:
                break;
        }
    }


    private void setPeriod(TextView tv, String period) {
        // Clears all four tabs before selecting one, so exactly one tab is highlighted.
        tvDay.setSelected(false);
        tvWeek.setSelected(false);
        tvMonth.setSelected(false);
        tvYear.setSelected(false);

        tv.setSelected(true);
        // The reset must come before getPowerList, because that method reads pageIndex to build
        // the dates.
        pageIndex = 0;
        getPowerList(period);
    }


    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. This is evaluated in int arithmetic and fits, then it
     * is widened to long.
     */
    long oneDay = 1000 * 60 * 60 * 24;
    /**
     * 604,800,000 ms. Being long, the products with pageIndex below do not overflow int.
     */
    long oneWeek = oneDay * 7;
    /**
     * Years are stepped by fixed 366-day spans, then truncated to "yyyy-01-01". Months are
     * stepped by calendar month from the 1st of the current month, then formatted as
     * "yyyy-MM-01".
     */
    long oneYear = oneDay * 366;

    private void getPowerList(String period) {
        // Stored first so the response callback and later previous and next clicks use this
        // period.
        PERIOD = period;
        String dateF = "";
        String dateT = "";
        Date now = new Date();
        // Each branch sets dateF, dateT (the start of the following span) and the labels. Any
        // value other than WEEK, MONTH or YEAR falls to the default day branch.
        switch (PERIOD) {
            case WEEK:
                String s = DateUtil.forEE(now.getTime());
                // The weekday name of today gives how many days to step back to reach Monday. For
                // example, on a Wednesday with pageIndex -1, dateF is the Monday two days back
                // minus one week and dateT is the Monday two days back. If forEE returns a name
                // not listed, both dates stay empty.
                switch (s) {
                    case "周一":
                        dateF = DateUtil.forYYYYMMDDwithDash(now.getTime() + oneWeek * pageIndex);
                        dateT = DateUtil.forYYYYMMDDwithDash(now.getTime() + oneWeek * pageIndex + oneWeek);
                        break;
                    case "周二":
                        dateF = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay + oneWeek * pageIndex);
                        dateT = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay + oneWeek * pageIndex + oneWeek);
                        break;
                    case "周三":
                        dateF = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 2 + oneWeek * pageIndex);
                        dateT = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 2 + oneWeek * pageIndex + oneWeek);
                        break;
                    case "周四":
                        dateF = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 3 + oneWeek * pageIndex);
                        dateT = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 3 + oneWeek * pageIndex + oneWeek);
                        break;
                    case "周五":
                        dateF = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 4 + oneWeek * pageIndex);
                        dateT = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 4 + oneWeek * pageIndex + oneWeek);
                        break;
                    case "周六":
                        dateF = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 5 + oneWeek * pageIndex);
                        dateT = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 5 + oneWeek * pageIndex + oneWeek);
                        break;
                    case "周日":
                        dateF = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 6 + oneWeek * pageIndex);
                        dateT = DateUtil.forYYYYMMDDwithDash(now.getTime() - oneDay * 6 + oneWeek * pageIndex + oneWeek);
                        break;
                    default:
                        break;
                }
                // The label shows the year and month of today shifted by whole weeks, not of the
                // computed Monday.
                tvTime.setText(DateUtil.forYYYYMMwithDash(now.getTime() + oneWeek * pageIndex));
                tvTitlePower.setText("周总用电量(kWh)");
                break;
            case MONTH:
                long monthStart = DateUtil.monthStart(now.getTime(), pageIndex);
                dateF = DateUtil.forYYYYMMwithDash(monthStart) + "-01";
                // The end date is the start of the month after the selected one, built from
                // pageIndex + 1.
                dateT = DateUtil.forYYYYMMwithDash(DateUtil.monthStart(now.getTime(), pageIndex + 1)) + "-01";
                tvTime.setText(DateUtil.forYYYYMMwithDash(monthStart));
                tvTitlePower.setText("月总用电量(kWh)");
                break;
            case YEAR:
                // With pageIndex -1, today minus 366 days gives last year's number, so the range
                // is that year's Jan 1 to the next year's Jan 1.
                dateF = DateUtil.forYYYY(now.getTime() + oneYear * pageIndex) + "-01-01";
                dateT = DateUtil.forYYYY(now.getTime() + oneYear * pageIndex + oneYear) + "-01-01";
                tvTime.setText(DateUtil.forYYYY(now.getTime() + oneYear * pageIndex));
                tvTitlePower.setText("年总用电量(kWh)");
                break;
            default:
                // Day range: today shifted by pageIndex days, up to the next day. For example,
                // pageIndex -2 asks from two days ago to yesterday.
                dateF = DateUtil.forYYYYMMDDwithDash(now.getTime() + oneDay * pageIndex);
                dateT = DateUtil.forYYYYMMDDwithDash(now.getTime() + oneDay * pageIndex + oneDay);
                tvTime.setText(DateUtil.forYYYYMMDDwithDash(now.getTime() + oneDay * pageIndex));
                tvTitlePower.setText("日总用电量(kWh)");
                break;
        }
        // the month view is requested with daily granularity
        AoogeeApi.getInstance().getPowerList(mDeviceViewBean.getEpid(), !MONTH.equals(PERIOD) ? PERIOD : "d", dateF, dateT, mActivity, new RequestCallBack() {


            @Override
            public void onNetworkError() {

            }

            @Override
            public void onSuccess(String code, Object data) throws Exception {

                // The data object is cast to PowerBean, and its airswitchPowers list holds one
                // entry per time bucket.
                PowerBean response = (PowerBean) data;
                List<PowerBean.InnerBean> powerss = response.airswitchPowers;


                // max starts at 0 and becomes the y-axis top, so an empty list or all-zero
                // readings give a maximum of 0.
                float max = 0;
                Object[] objects = {};
                switch (PERIOD) {
                    case DAY://日
                        // 24 hourly slots. Each entry goes into the slot for the hour of its
                        // timeStat, so an entry stamped at hour 14 fills objects[14]. Hours with
                        // no entry stay null.
                        objects = new Object[24];
                        for (int i = 0; i < powerss.size(); i++) {
                            float powerFloat = Float.parseFloat(powerss.get(i).getPower());
                            if (powerFloat > max) {
                                max = powerFloat;
                            }
                            objects[Integer.parseInt(DateUtil.forHH(DateUtil.dateToStamp(powerss.get(i).getTimeStat())))] = (Float.parseFloat(powerss.get(i).getPower()));
                        }
                        setChartDataDay(objects, max);
                        break;
                    case WEEK:
                        objects = new Object[7];
                        for (int i = 0; i < powerss.size(); i++) {
                            float powerFloat = Float.parseFloat(powerss.get(i).getPower());
                            if (powerFloat > max) {
                                max = powerFloat;
                            }
                            // The slot index comes straight from forEEWithIndex. The seven slots
                            // line up with the Monday-first categories in setChartDataWeek.
                            objects[DateUtil.forEEWithIndex(DateUtil.dateToStamp(powerss.get(i).getTimeStat()))] = (Float.parseFloat(powerss.get(i).getPower()));
                        }
                        setChartDataWeek(objects, max);
                        break;
                    case MONTH:
                        objects = new Object[31];
                        for (int i = 0; i < powerss.size(); i++) {
                            float powerFloat = Float.parseFloat(powerss.get(i).getPower());
                            if (powerFloat > max) {
                                max = powerFloat;
                            }
                            // The day of the month is 1-based, so day 1 goes to slot 0 and day 31
                            // to slot 30. Shorter months leave their last slots null.
                            objects[Integer.parseInt(DateUtil.fordd(DateUtil.dateToStamp(powerss.get(i).getTimeStat()))) - 1] = (Float.parseFloat(powerss.get(i).getPower()));
                        }
                        setChartDataMonth(objects, max);
                        break;
                    case YEAR:
                        objects = new Object[12];
                        for (int i = 0; i < powerss.size(); i++) {
                            float powerFloat = Float.parseFloat(powerss.get(i).getPower());
                            if (powerFloat > max) {
                                max = powerFloat;
                            }
                            // The month number is 1-based, so January goes to slot 0 and December
                            // to slot 11.
                            objects[Integer.parseInt(DateUtil.forMM(DateUtil.dateToStamp(powerss.get(i).getTimeStat())))-1] = (Float.parseFloat(powerss.get(i).getPower()));
                        }
                        setChartDataYear(objects, max);
                        break;
                }
                // The total shown is the highest maxMeter minus the lowest minMeter across all
                // entries. For example, mins 100.5 and 98.2 with maxes 103.0 and 110.75 give
                // 110.75 - 98.2 = 12.55. The minimum starts from the first entry, and with no
                // entries both ends stay 0 and the total is 0.
                double maxPower = 0;
                double minPower = powerss.size() > 0 ? Double.parseDouble(powerss.get(0).getMinMeter()) : 0;
                for (PowerBean.InnerBean item : powerss) {
                    if (Double.parseDouble(item.getMaxMeter()) > maxPower) {
                        maxPower = Double.parseDouble(item.getMaxMeter());
                    }
                    if (Double.parseDouble(item.getMinMeter()) < minPower) {
                        minPower = Double.parseDouble(item.getMinMeter());
                    }
                }

                tvElectricity.setText(String.valueOf(DigitalUtil.showTwoDecimal(maxPower - minPower)));
            }

            @Override
            public void onFailure(String code, Object data) {
                // On a failure response a toast is shown and the chart and total are left as they
                // were. Network errors do nothing.
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    private void setChartDataDay(Object[] objects, float max) {
        // Hourly column chart. The 24 categories match the 24 slots filled in onSuccess, so slot i
        // is drawn under hour label i. The y-axis is capped at the largest reading.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")
                .backgroundColor("#000000")
                .title("")//图表主标题
                .subtitle("")//图表副标题
                .yAxisVisible(true)
                .yAxisLabelsEnabled(true)
                .yAxisTitle("kWh")
                .yAxisMax(max)
                .categories(new String[]{"00", "01", "02", "03", "04", "05", "06",
                        "07", "08", "09", "10", "11",
                        "12", "13", "14", "15", "16",
                        "17", "18", "19", "20", "21", "22",
                        "23",})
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

    private void setChartDataWeek(Object[] objects, float max) {
        // Weekly column chart with seven categories starting Monday, matching the 7-slot array.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")
                .backgroundColor("#000000")
                .title("")//图表主标题
                .subtitle("")//图表副标题
                .yAxisVisible(true)
                .yAxisLabelsEnabled(true)
                .yAxisTitle("kWh")
                .yAxisMax(max)
                .categories(new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日",})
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

    private void setChartDataMonth(Object[] objects, float max) {
        // Monthly column chart with 31 day categories matching the 31-slot array. Days a month
        // lacks have null slots.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")
                .backgroundColor("#000000")
                .title("")//图表主标题
                .subtitle("")//图表副标题
                .yAxisVisible(true)
                .yAxisLabelsEnabled(true)
                .yAxisTitle("kWh")
                .yAxisMax(max)
                .categories(new String[]{"1日", "2日", "3日", "4日", "5日", "6日",
                        "7日", "8日", "9日", "10日", "11日",
                        "12日", "13日", "14日", "15日",
                        "16日", "17日", "18日", "19日",
                        "20日", "21日", "22日", "23日",
                        "24日", "25日", "26日", "27日",
                        "28日", "29日", "30日", "31日",})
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

    private void setChartDataYear(Object[] objects, float max) {
        // Yearly column chart with 12 month categories matching the 12-slot array.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")
                .backgroundColor("#000000")
                .title("")//图表主标题
                .subtitle("")//图表副标题
                .yAxisVisible(true)
                .yAxisLabelsEnabled(true)
                .yAxisTitle("kWh")
                .yAxisMax(max)
                .categories(new String[]{"1月", "2月", "3月", "4月", "5月", "6月",
                        "7月", "8月", "9月", "10月", "11月", "12月",})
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
     * 发送mqtt指令
     *
     * @param oid
     * @param control
     */
    private void sendMqtt(String oid, String control) {
        // Builds a control request for this device's epid, then posts it on EventBus as event type
        // 4612 for whichever subscriber handles that type.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), control, oid);
        MessageEvent messageEvent = new MessageEvent(4612, mqttRequestControl);
        EventBus.getDefault().post(messageEvent);
    }

    private void updateDeviceUI() {
        // Reads the cached state for oid "5" of this device. If nothing is cached yet, the current
        // power text is left unchanged.
        String deviceStatusValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), "5");
        if (deviceStatusValue == null) {
            return;
        }
        ElectricBean deviceCsBeanList = null;
        try {
            // If the JSON cannot be parsed, the exception is printed and an empty ElectricBean is
            // used instead.
            deviceCsBeanList = JSON.parseObject(deviceStatusValue, ElectricBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
            deviceCsBeanList = new ElectricBean();
        }
        if (deviceCsBeanList != null) {
            // The bean's val is parsed as a double and passed through DigitalUtil.showTwoDecimal
            // before display.
            double showTwoDecimal = DigitalUtil.showTwoDecimal(Double.parseDouble(deviceCsBeanList.getVal()));
            tvCurrentPower.setText(String.valueOf(showTwoDecimal));
        }
    }

    public boolean canParseInt(String val) {
        if (val == null) {
            return false;
        }
        // Matches only one or more ASCII digits, so "12" is true while "", "-3" and "1.5" are
        // false.
        return val.matches("\\d+");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Only the device editor's result (request 101 with RESULT_OK) is handled. An epid
                // extra is looked up through IndexUtil, otherwise the serialized device extra is
                // used. Either way the title is refreshed to the returned device's name.
                if (resultCode == Activity.RESULT_OK) {
                    String epidStr = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                    if (StringUtils.isEmpty(epidStr)) {
                        mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                    } else {
                        mDeviceViewBean = IndexUtil.getDeviceByEpid(epidStr);
                    }
                    mMyActionBar.setTitle(mDeviceViewBean.getName());
                }
                break;
        }
    }

    @Override
    public int getLayoutResourceId() {
        // The layout that holds the view ids looked up in initView.
        return R.layout.fragment_detail_air_switch;
    }
}
