/*
 * Hosts a single device-control fragment inside a dimmed full-screen frame, choosing which one
 * from the extras it was started with. initParams copies the launch extras into fields, and
 * initData then takes one of two routes. With no fragment name it uses deviceRouter, which reads
 * the device bean's type codes and model string. With a name it uses fragmentRouter, which picks
 * one of three named screens. Either route builds an argument Bundle carrying the device bean,
 * IS_POP forced to false and the preset flag, then adds the fragment to R.id.frameLayout in one
 * committed transaction.
 */
package com.smarthome.aoogee.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirConditionerDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirConditionerFragment2;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirConditionerGatewayFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirConditionerIrCopyFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirConditionerMatchingFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.CP40Fragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.ControllerFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.CurtainDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.CurtainFQ11DetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.CurtainThirdDreamDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DeviceInfraredFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DevicePanelFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DevicePanelTempFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DeviceSceneTempPanelFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DiDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.FloorHeatingFragment2;
import com.smarthome.aoogee.app.ui.biz.fragment.device.FreshAirFragment2;
import com.smarthome.aoogee.app.ui.biz.fragment.device.GatewayFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.InfraredLearnFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightDetailColoredFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightDetailRGBCWFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightDetailTempFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightGroupDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.SensorDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.SensorHumanDetailFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.StringUtils;

/**
 * Holds the launch state in instance fields so that initData and the two routers can read what
 * initParams parsed, without going back to the extras.
 */
public class FullFrameLayoutActivity extends BaseSupportActivity {

    /**
     * Extra key under which callers pass the serialized DeviceViewBean; it is also the key under
     * which every routed fragment receives it again.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Extra key naming a screen directly. Its expected values are the three name constants below,
     * and any other non-empty value adds no fragment.
     */
    public static final String KEY_FRAGMENT = "key_fragment";
    /**
     * Extra key for the preset flag, which is read once and passed on unchanged to whichever
     * fragment is added.
     */
    public static final String IS_PRESET = "is_preset";
    /**
     * The three name constants are the only values fragmentRouter matches, so the case labels
     * there and the callers' KEY_FRAGMENT values must agree exactly.
     */
    public static final String AirConditionerMatching = "AirConditionerMatching";
    public static final String InfraredLearn = "InfraredLearn";
    public static final String IrCopy = "IrCopy";

    DeviceViewBean deviceViewBean;
    FrameLayout frameLayout;
    /**
     * Starts empty so that, without a KEY_FRAGMENT extra, initData falls through to device-type
     * routing.
     */
    private String fragmentName = "";
    boolean isPop = true;
    boolean isPreset = false;
    public static final String IS_POP = "is_pop";
    /**
     * Replaced in initParams by the launch extras. Some routes reuse this instance as fragment
     * arguments, while others swap in a fresh Bundle.
     */
    Bundle bundle = new Bundle();

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // May be null when no bean was passed. deviceRouter then adds nothing, but fragmentRouter
        // still passes the null bean on.
        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        isPop = bundle.getBoolean(IS_POP, true);
        // Defaults to false, so a caller that omits IS_PRESET gets non-preset behaviour in every
        // routed fragment.
        isPreset  = bundle.getBoolean(IS_PRESET, false);

        fragmentName = bundle.getString(KEY_FRAGMENT, "");
        // Keeping the launch extras here means routes that reuse this Bundle forward every
        // original extra, such as KEY_FRAGMENT, to the child fragment. The keys they write
        // themselves are overwritten.
        this.bundle = bundle;
    }

    @Override
    public void initView() {
        // Dims whatever lies behind this window, so the hosted fragment appears over the previous
        // screen rather than replacing it visually.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // This container id is the target of every fragment transaction below, so the layout from
        // getLayoutResourceId must define it.
        frameLayout = findView(R.id.frameLayout);
    }

    /**
     * Depends on initParams having filled fragmentName, deviceViewBean and isPreset first;
     * otherwise the defaults send it to deviceRouter with a null bean, which does nothing.
     */
    @Override
    public void initData() {
        if (StringUtils.isEmpty(fragmentName)) {
            deviceRouter();
        } else {
            fragmentRouter(fragmentName);
        }
    }

    /**
     * Chooses the fragment from two codes. The etype is parsed as hex into atype and picks the
     * device family. The ctype is parsed as decimal into ttype and refines some families. If
     * neither the type codes nor the model match a branch, nothing is added and only the empty
     * frame shows.
     */
    private void deviceRouter() {
        if (deviceViewBean == null) {
            return;
        }
        // Parsed in base 10, so the hex literals compared with ttype below stand for decimal
        // codes. For example, ttype == 0x18 matches a ctype of "24" and 0x1e matches "30".
        int ttype = Integer.parseInt(deviceViewBean.getCtype());
        // Parsed in base 16, so an etype of "0c" gives 12 and selects case 0x0c, and "fd" gives
        // 253 for case 0xfd. Integer.parseInt throws NumberFormatException on text that is not
        // valid hex.
        int atype = Integer.parseInt(deviceViewBean.getEtype(), 16);
        switch (atype) {
            // Lights. Any group flag other than "0", including a null flag, selects the group
            // screen before ttype is looked at.
            case 0x02:
                bundle = new Bundle();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);
                BaseSupportBackFragment fragment;
                if (!"0".equals(deviceViewBean.getGroupFlag())) {
                    fragment = new LightGroupDetailFragment();
                    fragment.setArguments(bundle);
                } else {
                    if (ttype == 0x06) {
                        fragment = new LightDetailFragment();
                        // Only the plain light screens get key_show_bright: true when ttype is 6,
                        // false in the fallback. The temperature, coloured and RGBCW screens are
                        // added without the key.
                        bundle.putBoolean("key_show_bright", true);
                    } else if (ttype == 0x18) {
                        fragment = new LightDetailTempFragment();
                    } else if (ttype == 0x1d) {
                        fragment = new LightDetailColoredFragment();//彩光灯
                    } else if (ttype == 0x1e){
                        fragment = new LightDetailRGBCWFragment();
                    } else {
                        fragment = new LightDetailFragment();
                        bundle.putBoolean("key_show_bright", false);
                    }
                }
                fragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, fragment)
                        .commit();

                break;
            // Curtains. hasTon is computed first because the model test below falls back on it.
            case 0x03:
                boolean hasTon = false;
                // Scans the device's command list and stops at the first entry whose oid is "7" or
                // "8". An empty list leaves hasTon false.
                for (int i = 0; i < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                    if ("7".equals(deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(i).getOid()) || "8".equals(deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(i).getOid())) {
                        hasTon = true;
                        break;
                    }
                }
                // A ctrl type of "10" or "11" takes priority. Such devices get FQ11 or the plain
                // curtain screen even when hasTon is true, so the third-dream screen is reached
                // only for other ctrl types.
                if (deviceViewBean.getCtrlType().equals("10") || deviceViewBean.getCtrlType().equals("11")) {
                    if ("0x01038602".equals(deviceViewBean.getModel())) {
                        fragment = new CurtainFQ11DetailFragment();
                        bundle = new Bundle();
                        bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    } else {
                        fragment = new CurtainDetailFragment();
                        bundle = new Bundle();
                        bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    }
                } else if ("0x01031602".equals(deviceViewBean.getModel()) || hasTon) {
                    fragment = new CurtainThirdDreamDetailFragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                } else {
                    fragment = new CurtainDetailFragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                }

                // All curtain branches build a fresh Bundle with the bean, so these two flags are
                // added once here for whichever fragment was chosen.
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);
                fragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, fragment)
                        .commit();
                break;
            case 0x04:
                //空调
                if ("0x01048601".equals(deviceViewBean.getModel())) {
                    AirConditionerGatewayFragment airConditionerGatewayFragment = new AirConditionerGatewayFragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    airConditionerGatewayFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, airConditionerGatewayFragment)
                            .commit();
                } else {
                    if ("1".equals(deviceViewBean.getDeviceCmdBean().getRw())) {
                        AirConditionerDetailFragment airConditionerDetailFragment = new AirConditionerDetailFragment();
                        bundle = new Bundle();
                        bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                        bundle.putBoolean(IS_POP, false);
                        bundle.putBoolean(IS_PRESET, isPreset);
                        airConditionerDetailFragment.setArguments(bundle);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.frameLayout, airConditionerDetailFragment)
                                .commit();
                    } else {
                        AirConditionerFragment2 airConditionerFragment2 = new AirConditionerFragment2();
                        bundle = new Bundle();
                        bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                        bundle.putBoolean(IS_POP, false);
                        bundle.putBoolean(IS_PRESET, isPreset);
                        airConditionerFragment2.setArguments(bundle);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.frameLayout, airConditionerFragment2)
                                .commit();
                    }


                }
                break;
            // Controllers. The first two models are compared ignoring case, but 0x010C8704 must
            // match exactly, so a lower-case "0x010c8704" falls through to ControllerFragment.
            case 0x0c:
                if ("0x010C8603".equalsIgnoreCase(deviceViewBean.getModel()) ||
                        "0x010C8712".equalsIgnoreCase(deviceViewBean.getModel())) {
                    DeviceInfraredFragment deviceInfraredFragment = new DeviceInfraredFragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    deviceInfraredFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, deviceInfraredFragment)
                            .commit();
                } else if ("0x010C8704".equals(deviceViewBean.getModel())) {
                    CP40Fragment cp40Fragment = new CP40Fragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    cp40Fragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, cp40Fragment)
                            .commit();
                } else {
                    ControllerFragment controllerFragment = new ControllerFragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    controllerFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, controllerFragment)
                            .commit();
                }

                break;
            case 0x12:
                // Panels. The two temperature-panel models match ignoring case, while the
                // scene-temperature models 0x01128732 and 0x01128743 need an exact match. All
                // other panel models use DevicePanelFragment.
                if ("0x01128631".equalsIgnoreCase(deviceViewBean.getModel()) || "0x01128731".equalsIgnoreCase(deviceViewBean.getModel())) {
                    DevicePanelTempFragment panelTempFragment = new DevicePanelTempFragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    panelTempFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, panelTempFragment)
                            .commit();

                } else if ("0x01128732".equals(deviceViewBean.getModel()) || "0x01128743".equals(deviceViewBean.getModel())) {
                    DeviceSceneTempPanelFragment panelFragment = new DeviceSceneTempPanelFragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    panelFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, panelFragment)
                            .commit();
                } else {
                    DevicePanelFragment devicePanelFragment = new DevicePanelFragment();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    devicePanelFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, devicePanelFragment)
                            .commit();
                }
                break;
            // The light screen is used here with brightness hidden, the same arguments as the
            // fallback in the 0x02 case.
            case 0x20:
                bundle = new Bundle();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);
                fragment = new LightDetailFragment();
                bundle.putBoolean("key_show_bright", false);
                fragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, fragment)
                        .commit();
                break;
            case 0x21:
                // Every device with atype 0x21 gets the DI detail screen, with no model check.
                final DiDetailFragment diDetailFragment = new DiDetailFragment();
                bundle = new Bundle();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);
                diDetailFragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, diDetailFragment)
                        .commit();
                break;
            // Sensors. Both model lists lead to SensorHumanDetailFragment, and every other sensor
            // model gets SensorDetailFragment.
            case 0x10:
                //传感器

                if ("0x01108601".equals(deviceViewBean.getModel()) ||
                        "0x01108602".equals(deviceViewBean.getModel()) ||
                        "0x01108604".equals(deviceViewBean.getModel()) ||
                        "0x01108607".equals(deviceViewBean.getModel())) {
                    fragment = new SensorHumanDetailFragment();
                    // Unlike most branches, this one writes into the Bundle kept from initParams,
                    // so the sensor fragment also receives every extra this activity was launched
                    // with.
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                } else if ("0x01108605".equals(deviceViewBean.getModel()) ||
                        "0x01108606".equals(deviceViewBean.getModel())
                ) {
                    fragment = new SensorHumanDetailFragment();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                } else {
                    fragment = new SensorDetailFragment();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                }
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);
                fragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, fragment)
                        .commit();
                break;
            // Gateway. Like the sensor case, this reuses the launch Bundle rather than a fresh
            // one, so the original extras travel along with the bean and flags.
            case 0xfd:
                //网关
                GatewayFragment gatewayFragment = new GatewayFragment();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);

                gatewayFragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, gatewayFragment)
                        .commit();
                break;
            case 0x0e:
                // ttype is decimal here, so a ctype of "20" selects fresh air and "21" selects
                // floor heating. Any other ctype with this family adds nothing.
                if (ttype == 20) {
                    //新风
                    FreshAirFragment2 freshAir = new FreshAirFragment2();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    freshAir.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, freshAir)
                            .commit();
                } else if (ttype == 21) {
                    //地暖
                    FloorHeatingFragment2 floorHeatingFragment2 = new FloorHeatingFragment2();
                    bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                    bundle.putBoolean(IS_POP, false);
                    bundle.putBoolean(IS_PRESET, isPreset);
                    floorHeatingFragment2.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, floorHeatingFragment2)
                            .commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches fragmentName against the three public name constants with a string switch. An
     * unknown name falls to default and leaves the frame empty. No null check on deviceViewBean is
     * made here, so a missing bean reaches the fragment as null.
     */
    private void fragmentRouter(String fragmentName) {
        switch (fragmentName) {
            // IrCopy and AirConditionerMatching reuse the launch Bundle, so their fragments also
            // see KEY_FRAGMENT and any other caller extras, with the bean and both flags
            // overwritten.
            case IrCopy:
                AirConditionerIrCopyFragment airConditionerIrCopyFragment = new AirConditionerIrCopyFragment();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);
                airConditionerIrCopyFragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, airConditionerIrCopyFragment)
                        .commit();
                break;
            case AirConditionerMatching:
                AirConditionerMatchingFragment airConditionerMatching = new AirConditionerMatchingFragment();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);
                airConditionerMatching.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, airConditionerMatching)
                        .commit();
                break;
            case InfraredLearn:
                InfraredLearnFragment infraredLearn = new InfraredLearnFragment();
                // InfraredLearn starts from a fresh Bundle, so its fragment gets only the bean,
                // IS_POP and IS_PRESET and none of the other launch extras.
                bundle = new Bundle();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean(IS_POP, false);
                bundle.putBoolean(IS_PRESET, isPreset);
                infraredLearn.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, infraredLearn)
                        .commit();
                break;
            default:
                break;
        }

    }

    @Override
    public void viewClickEvent(View view) {

    }

    @Override
    public int getLayoutResourceId() {
        // This layout has to contain the R.id.frameLayout container that initView looks up and
        // that every routed fragment is added to.
        return R.layout.framelayout_full_screen;
    }
}
