/*
 * Keeps static, process-wide lookup caches for the currently loaded home: devices by epid, dchan,
 * gateway MAC, self MAC, etype and zone, plus floors, zones, groups, scenes, DALI children under a
 * parent device, alarms and advanced settings. parsingHomeBean, or the lighter initData, walks a
 * HomeBean floor by floor, zone by zone and device by device, filling these maps through the
 * public setters, then builds area entries and copies alarms. The denied-epid array from
 * setNoDataScopes is shared by every permission check, and getDeviceByEpid filters through it, so
 * its value at parse time decides what gets indexed and what reads return. clearHomeBean,
 * clearHomeInfo and clearAccount empty progressively larger sets of these caches between homes or
 * logins.
 */
package com.smarthome.aoogee.app.model;

import android.content.Context;

import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmBean;
import com.norteren.org.testbean.AreaBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.MoreAdvanceSettingBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.ShortcutHttpBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页用到的公共数据保存
 */
public class IndexUtil {

    /**
     * 无数据权限的设备epid
     */
    private static String[] noDataScopes;

    /**
     * 得到无数据权限的设备epid数组，未设置时返回空数组
     */
    public static String[] getNoDataScopes() {
        // Until setNoDataScopes runs the field is null, so a new empty array is returned and
        // callers can iterate without a null check. Once set, the stored array itself is returned,
        // so writes into it by a caller change later permission checks.
        if (IndexUtil.noDataScopes == null) {
            return new String[0];
        } else {
            return IndexUtil.noDataScopes;
        }
    }

    /**
     * 提取无数据权限的设备epid，存储起来
     * <p>格式为逗号分隔的epid</p>
     */
    public static void setNoDataScopes(String noDataScopes) {
        // String.split drops trailing empty pieces, so "a,b," stores two epids. Entries are not
        // trimmed: "a, b" stores " b", which will not match "b" in hasDevicePermission. An empty
        // value stores an empty array, which grants every device.
        if (!StringUtils.isEmpty(noDataScopes)) {
            IndexUtil.noDataScopes = noDataScopes.split(",");
        } else {
            IndexUtil.noDataScopes = new String[0];
        }
    }

    /**
     * 是否有该设备的权限
     *
     * @param epid
     * @return
     */
    public static boolean hasDevicePermission(String epid) {
        // Permission is denial based: only epids listed in noDataScopes are refused, and an unset
        // or empty list grants everything. Matching is exact and case-sensitive, and a null epid
        // is never equal to an entry, so it is always granted.
        if (noDataScopes == null) {
            return true;
        }
        if (noDataScopes.length == 0) {
            return true;
        }
        for (String s : noDataScopes) {
            if (s.equals(epid)) {
                return false;
            }
        }
        return true;
    }


    /**
     * key=epid, value=model
     */
    private static Map<String, String> epidFindModelMap = new HashMap<>();

    /**
     * Filled only by parsingHomeBean in this class; a later call for the same epid overwrites the
     * model.
     */
    public static void setEpidFindModel(String epid, String model) {
        epidFindModelMap.put(epid, model);
    }

    /**
     * An absent or empty model both come back as "", so callers always get a non-null string.
     */
    public static String getModelByEpid(String epid) {
        if (StringUtils.isEmpty(epidFindModelMap.get(epid))) {
            return "";
        } else {
            return epidFindModelMap.get(epid);
        }
    }

    /**
     * key=gwMac, value=list<DeviceViewBean>    根据gwMac(网关mac地址)获取相应的设备列表
     */
    private static Map<String, List<DeviceViewBean>> gatewayFindDeviceListMap = new HashMap<>();

    /**
     * 把有权限的设备，提取出来，根据设备的gwMac(网关mac地址)获取相应的设备列表
     *
     * @param gwMac
     * @param epid
     */
    public static void addDeviceToGatewayMap(String gwMac, String epid) {
        // The stored element is whatever getDeviceByEpid returns for the epid, so the device must
        // already be in epidFindDeviceMap; initData calls setEpidFindDevice before this. Each
        // gateway MAC keeps at most one entry per epid.
        List<DeviceViewBean> list = gatewayFindDeviceListMap.get(gwMac);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isHasData = false;
        for (int i = 0; i < list.size(); i++) {
            // A device already listed under this gateway is replaced in place, keeping its
            // position and avoiding a duplicate.
            if (epid.equals(list.get(i).getEpid())) {
                list.set(i, getDeviceByEpid(epid));
                isHasData = true;
                break;
            }
        }
        if (!isHasData) {
            list.add(getDeviceByEpid(epid));
        }
        // Needed only when the list was just created; for an existing list the put stores the same
        // reference again.
        gatewayFindDeviceListMap.put(gwMac, list);
    }

    /**
     * 根据gwMac(网关mac地址)获取相应的设备列表
     *
     * @param gwMac
     * @return
     */
    public static List<DeviceViewBean> getDeviceListByGwMac(String gwMac) {
        // Each stored entry is re-resolved through getDeviceByEpid, so the result reflects the
        // current epidFindDeviceMap and current permissions: devices removed by removeDeviceByEpid
        // or now denied are dropped. A new list is returned each call, so callers cannot change
        // the cache through it.
        List<DeviceViewBean> list = gatewayFindDeviceListMap.get(gwMac);
        List<DeviceViewBean> array = new ArrayList<>();
        if (list == null) {
            return new ArrayList<>();
        }
        for (int i = 0; i < list.size(); i++) {
            DeviceViewBean device = getDeviceByEpid(list.get(i).getEpid());
            if (device != null) {
                array.add(device);
            }
        }
        return array;
    }

    /**
     * key=etype(16进制的设备类型值), value=设备列表
     */
    private static Map<String, List<DeviceViewBean>> etypeFindDeviceListMap = new HashMap<>();

    /**
     * 根据epid查询有权限的设备，按etype存储到列表，已存在则替换
     *
     * @param etype
     * @param epid
     */
    public static void setEtypeFindDevice(String etype, String epid) {
        // Keyed by the etype string exactly as given. getDeviceListByEtype(int) formats the key as
        // two upper-case hex digits, so an entry stored under "0a" or "A" would not be found
        // through the int overload, while "0A" would.
        List<DeviceViewBean> list = etypeFindDeviceListMap.get(etype);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isHasData = false;
        for (int i = 0; i < list.size(); i++) {
            // getDeviceByEpid returns null for a denied or unregistered epid and that null is
            // still added below, so null slots are skipped here instead of being dereferenced.
            if (list.get(i) == null) {
            } else if (epid.equals(list.get(i).getEpid())) {
                list.set(i, getDeviceByEpid(epid));
                isHasData = true;
                break;
            }
        }
        if (!isHasData) {
            list.add(getDeviceByEpid(epid));
        }
        etypeFindDeviceListMap.put(etype, list);
    }

    /**
     * Returns the live cached list, not a copy; changes made by the caller alter the cache.
     */
    public static List<DeviceViewBean> getDeviceListByEtype(String etype) {
        List<DeviceViewBean> list = etypeFindDeviceListMap.get(etype);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public static List<DeviceViewBean> getDeviceListByEtype(int etype) {
        // Formats as at least two upper-case hex digits: 1 gives "01", 253 gives "FD", 256 gives
        // "100". Matches only keys written in that exact form.
        return getDeviceListByEtype(String.format("%02X", etype));
    }

    /**
     * key=场景epid, value=场景列表
     */
    private static Map<String, List<DeviceIBean>> epidFindSceneListMap = new HashMap<>();
    /**
     * key=zoneId, value=the etype-1 (scene) devices of that zone; filled together with
     * zoneIdFindDeviceListMap by setZoneIdFindDeviceList.
     */
    private static Map<String, List<DeviceViewBean>> zoneIdFindSceneListMap = new HashMap<>();


    /**
     * 单独提取场景列表
     *
     * @param sceneEpid
     */
    public static void setSceneEpidFindSceneList(String sceneEpid) {
        // The device must be registered and permitted before this runs. The map stores the
        // device's own command list reference, so later edits to that list show through
        // getSceneListBySceneEpid.
        DeviceViewBean device = getDeviceByEpid(sceneEpid);
        List<DeviceIBean> list = device.getDeviceCmdBean().getmDeviceIList();
        epidFindSceneListMap.put(sceneEpid, list);
    }

    /**
     * 根据场景epid获取相应的场景列表
     *
     * @param sceneEpid
     * @return
     */
    public static List<DeviceIBean> getSceneListBySceneEpid(String sceneEpid) {
        List<DeviceIBean> sceneList = new ArrayList<>();
        // Returns the cached list itself when present, otherwise a fresh empty list.
        List<DeviceIBean> list = epidFindSceneListMap.get(sceneEpid);
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * 把设备先按所在区域给提取出来
     */
    private static Map<String, List<DeviceViewBean>> zoneIdFindDeviceListMap = new HashMap<>();

    /**
     * 按区域把场景以外的设备和场景分开存储
     *
     * @param zoneId
     * @param list
     */
    public static void setZoneIdFindDeviceList(String zoneId, List<DeviceViewBean> list) {

        // Splits a zone's devices into non-scene devices (listD) and scenes (listS, etype 1),
        // skipping denied devices and those with no etype. Both lists replace whatever the zone
        // had before, so calling it again rebuilds the zone rather than appending.
        List<DeviceViewBean> listD = new ArrayList<>();
        List<DeviceViewBean> listS = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            DeviceViewBean deviceViewBean = list.get(i);
            if (!hasDevicePermission(deviceViewBean.getEpid())
                    || StringUtils.isEmpty(deviceViewBean.getEtype())) {
                continue;
            }
            // Etype is parsed as hex: "01" gives 1 and goes to the scene list, "0A" gives 10 and
            // goes to the device list. A value that is not hex throws NumberFormatException here.
            int etype = Integer.valueOf(deviceViewBean.getEtype(), 16);
            // etype 1 为场景
            if (etype != 1) {
                listD.add(deviceViewBean);
            } else {
                listS.add(deviceViewBean);
            }
        }
        // New list objects are stored on every call, so references obtained earlier from
        // getDeviceListByZoneId or getSceneListByZoneId no longer reflect this zone afterwards.
        zoneIdFindDeviceListMap.put(zoneId, listD);
        zoneIdFindSceneListMap.put(zoneId, listS);
    }

    /**
     * 根据设备所在区域获取相应的设备列表
     *
     * @param zoneId
     * @return
     */
    public static List<DeviceViewBean> getDeviceListByZoneId(String zoneId) {
        // Returns the live list; removeDeviceByEpid removes entries from this same list in place.
        List<DeviceViewBean> list = zoneIdFindDeviceListMap.get(zoneId);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * 根据设备所在区域获取相应的场景列表
     *
     * @param zoneId
     * @return
     */
    public static List<DeviceViewBean> getSceneListByZoneId(String zoneId) {
        // Returns the live scene list for the zone, or a fresh empty list when the zone was never
        // registered.
        List<DeviceViewBean> list = zoneIdFindSceneListMap.get(zoneId);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * key=zoneId(区域Id); value=区域下的组列表
     */
    private static Map<String, List<DeviceViewBean>> zoneIdFindGroupMap = new HashMap<>();

    /**
     * 把有权限的，区域下的组，提取出来
     *
     * @param deviceViewBean
     */
    public static void setZoneIdFindGroupMap(String zoneId, DeviceViewBean deviceViewBean) {
        // Stores the bean passed in, not a re-resolved one, keeping one entry per epid; a repeat
        // epid replaces the old bean at its position. Within this class only initData calls it,
        // for devices whose groupFlag is not "0".
        List<DeviceViewBean> list = zoneIdFindGroupMap.get(zoneId);
        boolean isHasData = false;
        if (list == null) {
            list = new ArrayList<>();
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEpid().equals(deviceViewBean.getEpid())) {
                    list.set(i, deviceViewBean);
                    isHasData = true;
                    break;
                }
            }
        }
        if (!isHasData) {
            list.add(deviceViewBean);
        }
        zoneIdFindGroupMap.put(zoneId, list);
    }

    /**
     * 根据区域Id获取相应的组
     *
     * @param zoneId
     * @return
     */
    public static List<DeviceViewBean> getGroupByZoneId(String zoneId) {
        // Returns the live list, or a fresh empty one for an unknown zone.
        List<DeviceViewBean> array = zoneIdFindGroupMap.get(zoneId);
        if (array == null) {
            return new ArrayList<>();
        }
        return array;
    }

    /**
     * 初始化首页数据
     *
     * @param context
     */
    public static void initData(Context context) {
        // Returns early when no home is stored. Unlike parsingHomeBean it sets noDataScopes from
        // the login info first, does not skip etype "0", registers groups per zone, treats etype 3
        // as a group type, fills no model, etype, scene, DALI, area or alarm maps, and ends by
        // loading advanced settings.
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(context);
        if (homeBean == null) {
            return;
        }
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(context);
        //处理无数据权限的设备列表
        setNoDataScopes(loginInfo.getNoDataScope());

        // Per floor, the ids of permitted and denied zones are collected to decide the floor's own
        // permission after its zones are processed.
        for (int floorIndex = 0; floorIndex < homeBean.getFloorBeanList().size(); floorIndex++) {
            FloorBean floorBean = homeBean.getFloorBeanList().get(floorIndex);
            List<String> hasPermissionFloor = new ArrayList<>();
            List<String> noPermissionFloor = new ArrayList<>();
            for (int zoneIndex = 0; zoneIndex < floorBean.getmZoneList().size(); zoneIndex++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(zoneIndex);
                List<String> hasPermissionRoom = new ArrayList<>();
                List<String> noPermissionRoom = new ArrayList<>();
                for (int deviceIndex = 0; deviceIndex < zoneBean.getDeviceList().size(); deviceIndex++) {
                    DeviceViewBean deviceViewBean = zoneBean.getDeviceList().get(deviceIndex);
                    // Denied devices are recorded only so the zone's permission can be decided;
                    // nothing about them is indexed.
                    if (!hasDevicePermission(deviceViewBean.getEpid())) {
                        noPermissionRoom.add(deviceViewBean.getEpid());
                        continue;
                    }
                    hasPermissionRoom.add(deviceViewBean.getEpid());
                    // A permitted device with no etype still counts towards the zone being
                    // permitted but is not indexed.
                    if (StringUtils.isEmpty(deviceViewBean.getEtype())) {
                        continue;
                    }
                    // Etype is hex text: "FD" gives 253, "02" gives 2.
                    int etype = Integer.valueOf(deviceViewBean.getEtype(), 16);
                    setEpidFindDevice(deviceViewBean.getEpid(), deviceViewBean);
                    // Only ctrlType "10" or "11" devices with a non-empty dchan get indexed, and
                    // the first device seen for a dchan keeps the slot.
                    setDchanFindDeviceMap(deviceViewBean.getDchan(), deviceViewBean);
                    // setEpidFindDevice already adds etype-253 epids, and addGatewayToList ignores
                    // duplicates, so this call adds nothing new.
                    if (etype == 253) {
                        addGatewayToList(deviceViewBean.getEpid());//记录网关的epid ，若数量等于1，则是单网关，大于1，则是级联
                    }
                    addDeviceToGatewayMap(deviceViewBean.getGwMac(), deviceViewBean.getEpid());
                    // Each sub-light is linked to this device as its parent;
                    // setEpidFindSubLightList writes the same links again, with the same values.
                    if (deviceViewBean.getSub().getsLightBeanList().size() > 0) {
                        for (int subLightIndex = 0; subLightIndex < deviceViewBean.getSub().getsLightBeanList().size(); subLightIndex++) {
                            setEpidFindParentEpid(deviceViewBean.getSub().getsLightBeanList().get(subLightIndex).getEpid(), deviceViewBean.getEpid());
                        }
                        setEpidFindSubLightList(deviceViewBean.getEpid(), deviceViewBean.getSub().getsLightBeanList());
                    }
                    // Group-capable etypes 2, 3 and 4 store their member epid list only when
                    // groupFlag is not "0".
                    if (etype == 2
                            || etype == 4
                            || etype == 3) {
                        if (!"0".equals(deviceViewBean.getGroupFlag())) {
                            setGroupFindMemberList(deviceViewBean.getEpid(), deviceViewBean.getMemberList());
                        }
                    }

                    if (!"0".equals(deviceViewBean.getGroupFlag())) {
                        setZoneIdFindGroupMap(zoneBean.getId(), deviceViewBean);
                    }

                }
                // A zone is denied only if it has at least one denied device and no permitted one.
                // Two denied and zero permitted gives denied; zero and zero (an empty zone) gives
                // permitted, as does one permitted plus any number denied.
                if (noPermissionRoom.size() > 0 && hasPermissionRoom.size() == 0) {
                    zoneBean.setHasPermission(false);
                    noPermissionFloor.add(zoneBean.getId());
                } else {
                    zoneBean.setHasPermission(true);
                    hasPermissionFloor.add(zoneBean.getId());
                    // Only permitted zones are registered and get their device and scene lists
                    // built.
                    setZoneIdFindBean(zoneBean.getId(), zoneBean);
                    addZoneIdToList(zoneBean.getId());
                    setZoneIdFindDeviceList(zoneBean.getId(), zoneBean.getDeviceList());
                }
            }
            // Same rule one level up: a floor is denied only when it has denied zones and no
            // permitted ones, so a floor without zones counts as permitted.
            if (noPermissionFloor.size() > 0 && hasPermissionFloor.size() == 0) {
                floorBean.setHasPermission(false);
            } else {
                floorBean.setHasPermission(true);
                setFloorIdFindBean(floorBean.getId(), floorBean);
                addFloorIdToList(floorBean.getId());
            }
        }


        // Runs after the home walk and reads the login info again to build per-account setting
        // keys.
        initAdvanceSetting(context);
    }

    private static void initAdvanceSetting(Context context) {
        // Each preference key is the base key plus "_" + loginName + "_" + homeId, so values are
        // separate per account and home: user "u1" in home "7" reads
        // "key_sp_adv_setting_repeat_u1_7". Missing values default to "0". The map itself is keyed
        // by the base key alone, while each bean carries the full preference key.
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(context);
        String key = "_" + loginInfo.getLoginName() + "_" + loginInfo.getHomeId();
        String value1 = "0";
        String key1 = "key_sp_adv_setting_repeat";
        value1 = SharedPreUtils.getString(key1 + key, "0", context);
        advanceSettingMap.put(key1, new MoreAdvanceSettingBean(1, "面板绑定保存会强制发数据", key1 + key, value1, 4404));

        String value2 = "0";
        String key2 = "key_sp_adv_setting_ota_same_ver";
        value2 = SharedPreUtils.getString(key2 + key, "0", context);
        advanceSettingMap.put(key2, new MoreAdvanceSettingBean(2, "OTA平刷 + OTA本地固件包", key2 + key, value2, 4408));

        String value3 = "0";
        String key3 = "key_sp_adv_setting_permission";
        value3 = SharedPreUtils.getString(key3 + key, "0", context);
        advanceSettingMap.put(key3, new MoreAdvanceSettingBean(3, "强制编辑的家庭权限", key3 + key, value3, 4405));

        String value4 = "0";
        String key4 = "key_sp_adv_setting_ota_one_key";
        value4 = SharedPreUtils.getString(key4 + key, "0", context);
        advanceSettingMap.put(key4, new MoreAdvanceSettingBean(4, "一键OTA功能", key4 + key, value4, 4406));

        String value5 = "0";
        String key5 = "key_sp_adv_setting_mesh_add";
        value5 = SharedPreUtils.getString(key5 + key, "0", context);
        advanceSettingMap.put(key5, new MoreAdvanceSettingBean(5, "蓝牙mesh加网功能", key5 + key, value5, 4407));

        String value6 = "0";
        String key6 = "key_sp_adv_setting_smooth_mode";
        value6 = SharedPreUtils.getString(key6 + key, "0", context);
        advanceSettingMap.put(key6, new MoreAdvanceSettingBean(5, "流畅模式", key6 + key, value6, 4415));

        String value7 = "0";
        String key7 = "key_sp_adv_setting_device_single_zone";
        value7 = SharedPreUtils.getString(key7 + key, "0", context);
        advanceSettingMap.put(key7, new MoreAdvanceSettingBean(6, "首页-设备页面，楼层+区域 显示", key7 + key, value7, 4413));

        String value8 = "0";
        String key8 = "key_sp_adv_setting_scene_single_zone";
        value8 = SharedPreUtils.getString(key8 + key, "0", context);
        advanceSettingMap.put(key8, new MoreAdvanceSettingBean(7, "首页-场景&组页面，楼层+区域 显示", key8 + key, value8, 4414));

        String value9 = "0";
        String key9 = "key_sp_adv_setting_ble_broadcast";
        value9 = SharedPreUtils.getString(key9 + key, "0", context);
        advanceSettingMap.put(key9, new MoreAdvanceSettingBean(8, "蓝牙广播管理", key9 + key, value9, 4409));
    }

    /**
     * Overwrites any previous bean for the epid. Integer.parseInt throws on an empty or non-hex
     * etype, so callers check the etype before calling.
     */
    public static void setEpidFindDevice(String epid, DeviceViewBean deviceViewBean) {
        epidFindDeviceMap.put(epid, deviceViewBean);
        int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
        if (etype == 253) {
            addGatewayToList(epid);//记录网关的epid ，若数量等于1，则是单网关，大于1，则是级联
        }
    }

    /**
     * Returns null for a denied epid even when it is stored, and for an unknown one. Most lookups
     * in this class go through here, so a change to noDataScopes affects reads without re-parsing.
     */
    public static DeviceViewBean getDeviceByEpid(String epid) {
        if (hasDevicePermission(epid)) {
            return epidFindDeviceMap.get(epid);
        }
        return null;
    }

    /**
     * 当设备删除时，同步删除map里的映射关系
     *
     * @param epid
     */
    public static void removeDeviceByEpid(String epid) {
        // Sub-lights are removed first, recursively, so children leave the maps before their
        // parent. The recursion and the zone-list removal happen only when the device is visible
        // through getDeviceByEpid, that is stored and permitted.
        DeviceViewBean deviceViewBean = getDeviceByEpid(epid);
        if (deviceViewBean != null) {
            for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
                removeDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            }
        }
        // Starts empty so that nothing is removed from zone lists when the device is not visible;
        // the zone list found below is the live one, so removal shows immediately in
        // getDeviceListByZoneId.
        List<DeviceViewBean> list = new ArrayList<>();
        if (deviceViewBean != null) {
            list = zoneIdFindDeviceListMap.get(deviceViewBean.getZoneId());
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (epid.equals(list.get(i).getEpid())) {
                    list.remove(i);
                    break;
                }
            }
        }

        // Removed regardless of permission. Entries in other indexes such as the gateway lists
        // stay, but getDeviceListByGwMac re-resolves through this map and so drops them on read.
        epidFindDeviceMap.remove(epid);

        if (deviceViewBean != null && !StringUtils.isEmpty(deviceViewBean.getDchan())) {
            // dchan is parsed as an integer here; an empty dchan is skipped, but a non-numeric
            // dchan throws at this point.
            dchanFindDeviceMap.remove(Integer.parseInt(deviceViewBean.getDchan()));
        }
    }

    /**
     * 设备对象列表
     * <p>key=epid     设备Map</p>
     * {@link IndexUtil#setEpidFindDevice}
     */
    private static Map<String, DeviceViewBean> epidFindDeviceMap = new HashMap<>();


    /**
     * Stores the caller's list reference and maps each child epid back to this parent epid.
     */
    public static void setEpidFindSubLightList(String epid, List<SLightBean> list) {
        epidFindSubLightMap.put(epid, list);
        for (int i = 0; i < list.size(); i++) {
            setEpidFindParentEpid(list.get(i).getEpid(), epid);
        }
    }

    /**
     * Returns the live child list, or a fresh empty list when the epid has no children registered.
     */
    public static List<SLightBean> getEpidFindSubLightList(String epid) {
        List<SLightBean> list = epidFindSubLightMap.get(epid);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * key=epid     value=子设备列表
     */
    private static Map<String, List<SLightBean>> epidFindSubLightMap = new HashMap<>();

    /**
     * One parent per child; a later call for the same child replaces the earlier parent.
     */
    public static void setEpidFindParentEpid(String epid, String parentEpid) {
        epidFindParentEpidMap.put(epid, parentEpid);
    }

    /**
     * Returns "" for a device without a recorded parent. Callers pass that "" on to
     * getDeviceByEpid, which gives null unless a device is stored under "".
     */
    public static String getEpidFindParentEpid(String epid) {
        String parentEpid = epidFindParentEpidMap.get(epid);
        if (parentEpid == null) {
            return "";
        }
        return parentEpid;
    }

    /**
     * key=epid     value=父设备epid
     */
    private static Map<String, String> epidFindParentEpidMap = new HashMap<>();

    /**
     * 给组下的设备列表赋值
     *
     * @param groupEpid
     * @param list
     */
    public static void setGroupFindMemberList(String groupEpid, List<String> list) {
        // Stores the caller's list reference of member epids; replaced wholesale on each call.
        groupFindMemberMap.put(groupEpid, list);
    }

    /**
     * 通过组获取组下的设备列表
     *
     * @param epid
     * @return
     */
    public static List<DeviceViewBean> getGroupFindMemberList(String epid) {
        // Resolves members directly through epidFindDeviceMap, so unlike getDeviceByEpid no
        // permission check is applied; member epids not registered are left out. A new list is
        // returned each call.
        List<String> list = groupFindMemberMap.get(epid);
        List<DeviceViewBean> array = new ArrayList<>();
        if (list == null) {
            return new ArrayList<>();
        }
        for (int i = 0; i < list.size(); i++) {
            DeviceViewBean deviceViewBean = epidFindDeviceMap.get(list.get(i));
            if (deviceViewBean != null) {
                array.add(deviceViewBean);
            }
        }
        return array;
    }

    /**
     * key=gruopEpid     value=组内设备列表
     */
    private static Map<String, List<String>> groupFindMemberMap = new HashMap<>();
    /**
     * 楼层对象列表
     * <p>key=floorId     楼层Map</p>
     */
    private static Map<String, FloorBean> floorIdFindBeanMap = new HashMap<>();

    public static void setFloorIdFindBean(String floorId, FloorBean floorBean) {
        floorIdFindBeanMap.put(floorId, floorBean);
    }

    /**
     * Only permitted floors are registered during parsing, so a denied or unknown floor id gives
     * null.
     */
    public static FloorBean getFloorBeanByFloorId(String floorId) {
        return floorIdFindBeanMap.get(floorId);
    }

    /**
     * 区域对象列表
     * <p>key=zoneId     区域Map</p>
     */
    private static Map<String, ZoneBean> zoneIdFindBeanMap = new HashMap<>();


    public static void setZoneIdFindBean(String zoneId, ZoneBean zoneBean) {
        zoneIdFindBeanMap.put(zoneId, zoneBean);
    }

    public static ZoneBean getZoneBeanByZoneId(String zoneId) {
        // Only permitted zones are registered during parsing, so a denied or unknown zone id gives
        // null.
        return zoneIdFindBeanMap.get(zoneId);
    }

    /**
     * 区域有权限的场景列表
     * <p>key=floorId和zoneId拼接     value=场景列表</p>
     */
    private static Map<String, List<DeviceIBean>> areaSceneMap = new HashMap<>();

    /**
     * 按楼层_区域存储场景，已存在则替换
     *
     * @param deviceIBean
     */
    public static void addSceneThroughArea(String floorId_ZoneId, DeviceIBean deviceIBean) {
        // The key is floorId + "_" + zoneId, e.g. "F1_Z2". A scene is identified by epid and val
        // together: same epid with val "1" and "2" are two entries, and an equal pair replaces the
        // earlier entry in place.
        List<DeviceIBean> list = areaSceneMap.get(floorId_ZoneId);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isHasData = false;
        for (int i = 0; i < list.size(); i++) {
            if (deviceIBean.getEpid().equals(list.get(i).getEpid())
                    && deviceIBean.getVal().equals(list.get(i).getVal())) {
                list.set(i, deviceIBean);
                isHasData = true;
                break;
            }
        }
        if (!isHasData) {
            list.add(deviceIBean);
        }
        areaSceneMap.put(floorId_ZoneId, list);
    }

    /**
     * 获取楼层和区域相应的场景列表
     *
     * @return
     */
    public static Map<String, List<DeviceIBean>> getAreaSceneMap() {
        // Returns the live map, so callers see and can change the cached lists.
        return areaSceneMap;
    }

    public static List<DeviceIBean> getAreaSceneList(String floorId_AreaId) {
        // Returns the live list for the floor_zone key, or a fresh empty list when none is stored.
        List<DeviceIBean> list = areaSceneMap.get(floorId_AreaId);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * 家庭对象列表
     * <p>key=homeId     家庭Map</p>
     */
    private static Map<String, GetHomeListResBean.HomeListBean> homeIdFindBeanMap = new HashMap<>();

    public static void setHomeIdFindBean(String homeId, GetHomeListResBean.HomeListBean bean) {
        homeIdFindBeanMap.put(homeId, bean);
    }

    public static GetHomeListResBean.HomeListBean getHomeBeanByHomeId(String homeId) {
        // Returns null for a homeId never registered with setHomeIdFindBean.
        return homeIdFindBeanMap.get(homeId);
    }

    /**
     * 网关epid列表
     */
    private static List<String> gatewayEpidList = new ArrayList<>();

    /**
     * 网关列表
     *
     * @return
     */
    public static List<String> getGatewayEpidList() {
        // Returns the live list in first-registration order; isCascade decides from its size.
        return gatewayEpidList;
    }

    /**
     * 把网关epid存储起来
     *
     * @param epid
     */
    public static void addGatewayToList(String epid) {
        // Linear contains check keeps each gateway epid once.
        if (!gatewayEpidList.contains(epid)) {
            gatewayEpidList.add(epid);
        }
    }

    /**
     * 楼层Id列表
     */
    private static List<String> floorIdList = new ArrayList<>();

    /**
     * 获取楼层列表
     *
     * @return
     */
    public static List<String> getFloorList() {
        // Returns the live list of permitted floor ids in parse order; addAreaToList reads its
        // size to pick the name format.
        return floorIdList;
    }

    /**
     * 存储楼层Id
     *
     * @param floorId
     */
    public static void addFloorIdToList(String floorId) {
        // Linear contains check keeps each floor id once.
        if (!floorIdList.contains(floorId)) {
            floorIdList.add(floorId);
        }
    }

    /**
     * 区域Id列表
     */
    private static List<String> zoneIdList = new ArrayList<>();

    /**
     * 获取区域列表
     *
     * @return
     */
    public static List<String> getZoneList() {
        // Returns the live list of permitted zone ids in parse order; delDaliSceneByEpidVal walks
        // it.
        return zoneIdList;
    }

    /**
     * 存储区域Id
     *
     * @param zoneId
     */
    public static void addZoneIdToList(String zoneId) {
        // Linear contains check keeps each zone id once.
        if (!zoneIdList.contains(zoneId)) {
            zoneIdList.add(zoneId);
        }
    }

    /**
     * 家庭Id列表
     */
    private static List<String> homeIdList = new ArrayList<>();

    /**
     * 获取家庭列表
     *
     * @return
     */
    public static List<String> getHomeIdList() {
        // Returns the live list of home ids; only clearAccount empties it.
        return homeIdList;
    }

    /**
     * 存储家庭Id
     *
     * @param homeId
     */
    public static void addHomeIdToList(String homeId) {
        // Linear contains check keeps each home id once.
        if (!homeIdList.contains(homeId)) {
            homeIdList.add(homeId);
        }
    }

    /**
     * 有权限的单控场景列表（ctrlType为1）
     */
    private static List<DeviceIBean> lonSceneList = new ArrayList<>();

    public static List<DeviceIBean> getLonSceneList() {
        // Returns the live list of ctrlType-1 scene entries collected by parsingHomeBean.
        return lonSceneList;
    }

    /**
     * 把单控场景存储到List里，epid和val相同的不重复添加
     *
     * @param deviceIBean
     */
    public static void addLonSceneList(DeviceIBean deviceIBean) {
        // Unlike addSceneThroughArea, the first entry for an epid and val pair is kept and a later
        // one is ignored.
        for (int i = 0; i < lonSceneList.size(); i++) {
            String epid = lonSceneList.get(i).getEpid();
            String val = lonSceneList.get(i).getVal();
            if (epid.equals(deviceIBean.getEpid()) && val.equals(deviceIBean.getVal())) {
                return;
            }
        }
        lonSceneList.add(deviceIBean);
    }

    /**
     * 区域列表数据
     */
    private static List<AreaBean> areaList = new ArrayList<>();

    /**
     * 获取Area列表
     *
     * @return
     */
    public static List<AreaBean> getAreaList() {
        return areaList;
    }

    /**
     * 对列表进行赋值
     *
     * @param floorId
     * @param areaId
     */
    public static void addAreaToList(String floorId, String areaId) {
        // The new bean is built first but discarded when the zone or floor is unknown or the area
        // id is already listed.
        AreaBean areaBean = new AreaBean();
        areaBean.setFloorId(floorId);
        areaBean.setAreaId(areaId);

        // The area is added only when both the zone and floor beans are already registered. For
        // this reason parsingHomeBean calls this only after all zones and floors are registered.
        ZoneBean zoneBean = getZoneBeanByZoneId(areaId);
        if (zoneBean == null) {
            return;
        }
        FloorBean floorBean = getFloorBeanByFloorId(floorId);
        if (floorBean == null) {
            return;
        }
        areaBean.setFloorName(floorBean.getName());
        areaBean.setAreaName(zoneBean.getName());
        // With exactly one registered floor the complete name is the zone name alone; floor "1F"
        // and zone "Kitchen" give "Kitchen" with one floor and "1F - Kitchen" with two or more.
        if (floorIdList.size() == 1) {
            areaBean.setCompleteName(zoneBean.getName());
        } else {
            areaBean.setCompleteName(floorBean.getName() + " - " + zoneBean.getName());
        }

        areaBean.setChecked(false);
        boolean isExist = false;
        // Duplicates are detected by area id only, so the first bean added for a zone id stays
        // even if a later call gives another floor id.
        for (int i = 0; i < areaList.size(); i++) {
            if (areaList.get(i).getAreaId().equals(areaId)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            return;
        }
        areaList.add(areaBean);
    }

    /**
     * 告警列表
     */
    private static List<AlarmBean> alarmList = new ArrayList<>();

    /**
     * 设置告警列表
     *
     * @param list
     */
    private static void setAlarmList(List<AlarmBean> list) {
        // Clearing and refilling keeps the same list object, so references returned earlier by
        // getAlarmList see the new alarms.
        alarmList.clear();
        alarmList.addAll(list);
    }

    /**
     * 获取告警列表
     *
     * @return
     */
    public static List<AlarmBean> getAlarmList() {
        return alarmList;
    }

    /**
     * 获取告警数据
     *
     * @param epid
     * @return
     */
    public static AlarmAreaBean getAlarmAreaBean(String epid) {
        // Returns the first alarm area of the first alarm whose epid matches, or null when no
        // alarm matches.
        for (int i = 0; i < alarmList.size(); i++) {
            if (epid.equals(alarmList.get(i).getEpid())) {
                return alarmList.get(i).getmAlarmAreaList().get(0);
            }
        }
        return null;
    }

    //key=CP40 epid, value=场景列表
    private static Map<String, List<DeviceIBean>> cp40EpidFindSceneList = new HashMap<>();

    /**
     * Keyed by the parent device's epid; scene identity is epid and val together, with an equal
     * pair replacing the earlier entry.
     */
    private static void addDaliSceneByCp40Epid(String cp40Epid, DeviceIBean deviceIBean) {
        List<DeviceIBean> list = cp40EpidFindSceneList.get(cp40Epid);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isHasData = false;
        for (int i = 0; i < list.size(); i++) {
            if (deviceIBean.getEpid().equals(list.get(i).getEpid())
                    && deviceIBean.getVal().equals(list.get(i).getVal())) {
                list.set(i, deviceIBean);
                isHasData = true;
                break;
            }
        }
        if (!isHasData) {
            list.add(deviceIBean);
        }
        cp40EpidFindSceneList.put(cp40Epid, list);
    }

    /**
     * Returns the live list, or a fresh empty list when the parent has no DALI scenes recorded.
     */
    public static List<DeviceIBean> getDaliSceneListByCp40Epid(String cp40Epid) {
        List<DeviceIBean> list = cp40EpidFindSceneList.get(cp40Epid);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }



    //key=CP40 epid, value=DALI设备列表
    private static Map<String, List<DeviceViewBean>> cp40EpidFindDeviceList = new HashMap<>();

    /**
     * Keyed by the parent device's epid, with one entry per child epid; a repeat replaces the
     * earlier bean in place.
     */
    private static void addDaliDeviceByCp40Epid(String cp40Epid, DeviceViewBean deviceViewBean) {
        List<DeviceViewBean> list = cp40EpidFindDeviceList.get(cp40Epid);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isHasData = false;
        for (int i = 0; i < list.size(); i++) {
            if (deviceViewBean.getEpid().equals(list.get(i).getEpid())) {
                list.set(i, deviceViewBean);
                isHasData = true;
                break;
            }
        }
        if (!isHasData) {
            list.add(deviceViewBean);
        }
        cp40EpidFindDeviceList.put(cp40Epid, list);
    }

    /**
     * Returns the live list, or a fresh empty list when the parent has no DALI devices recorded.
     */
    public static List<DeviceViewBean> getDaliDeviceListByCp40Epid(String epid) {
        List<DeviceViewBean> list = cp40EpidFindDeviceList.get(epid);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    //快捷方式
    private static Map<String, ShortcutHttpBean> zoneIdFindShortcutMap = new HashMap<>();

    /**
     * @param zoneId
     */
    public static void addShortcutBeanByZoneId(String zoneId, ShortcutHttpBean shortcutHttpBean) {
        // One shortcut per zone; a later call replaces it.
        zoneIdFindShortcutMap.put(zoneId, shortcutHttpBean);
    }

    public static ShortcutHttpBean getShortcutHttpBeanByZoneId(String zoneId) {
        return zoneIdFindShortcutMap.get(zoneId);
    }

    /**
     * 按楼层_区域存储DALI场景，已存在则替换
     *
     * @param deviceIBean
     */
    public static void addDaliSceneThroughArea(String floorId_ZoneId, DeviceIBean deviceIBean) {
        // Same identity and replace rules as addSceneThroughArea, but kept in the separate
        // areaDaliSceneMap.
        List<DeviceIBean> list = areaDaliSceneMap.get(floorId_ZoneId);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isHasData = false;
        for (int i = 0; i < list.size(); i++) {
            if (deviceIBean.getEpid().equals(list.get(i).getEpid())
                    && deviceIBean.getVal().equals(list.get(i).getVal())) {
                list.set(i, deviceIBean);
                isHasData = true;
                break;
            }
        }
        if (!isHasData) {
            list.add(deviceIBean);
        }
        areaDaliSceneMap.put(floorId_ZoneId, list);
    }

    /**
     * key=floorId_zoneId, value=DALI scene entries, filled by addDaliSceneThroughArea.
     */
    private static Map<String, List<DeviceIBean>> areaDaliSceneMap = new HashMap<>();

    /**
     * 获取楼层和区域相应的DALI场景列表
     *
     * @return
     */
    public static Map<String, List<DeviceIBean>> getAreaDaliSceneMap() {
        return areaDaliSceneMap;
    }

    public static List<DeviceIBean> getAreaDaliSceneList(String floorId_AreaId) {
        List<DeviceIBean> list = areaDaliSceneMap.get(floorId_AreaId);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Rebuilds each zone's key from ZoneBean.getFloorId() and the zone id, so it finds entries
     * only where that floor id matches the floor id used when the scene was added. Only the first
     * matching entry across all zones is removed.
     */
    public static void delDaliSceneByEpidVal(String epid, String val) {
        for (int i = 0; i < zoneIdList.size(); i++) {
            ZoneBean zoneBean = getZoneBeanByZoneId(zoneIdList.get(i));
            String key = zoneBean.getFloorId() + "_" + zoneBean.getId();
            List<DeviceIBean> list = areaDaliSceneMap.get(key);
            if (list == null) {
                continue;
            }
            for (int j = 0; j < list.size(); j++) {
                DeviceIBean deviceIBean = list.get(j);
                if (epid.equals(deviceIBean.getEpid()) && val.equals(deviceIBean.getVal())) {
                    list.remove(j);
                    return;
                }
            }
        }
    }

    // panel按键列表
    private static Map<String, List<PanelBtnBean>> epidFindPanelList = new HashMap<>();


    public static void setPanelListByEpid(String epid, List<PanelBtnBean> list) {
        // Stores the caller's list reference; a later call for the same epid replaces it.
        epidFindPanelList.put(epid, list);
    }

    public static List<PanelBtnBean> getPanelListByEpid(String epid) {
        // Returns the live list, or a fresh empty list when the epid has no panel buttons stored.
        if (epidFindPanelList.get(epid) == null) {
            return new ArrayList<>();
        }
        return epidFindPanelList.get(epid);
    }

    //根据mac查询场景
    private static Map<String, DeviceIBean> macValFindScene = new HashMap<>();
    /**
     * key=epid_val, value=scene entry; filled by addSceneByEpidVal next to macValFindScene.
     */
    private static Map<String, DeviceIBean> epidValFindScene = new HashMap<>();

    /**
     * 按 epid_val 和 gwMac_val 存储场景
     *
     * @param deviceIBean
     */
    public static void addSceneByEpidVal(DeviceIBean deviceIBean) {
        // Denied scene devices are skipped entirely. The epid key is epid + "_" + val, so epid
        // "E5" with val "3" gives "E5_3".
        if (!hasDevicePermission(deviceIBean.getEpid())) {
            return;
        }
        String key = deviceIBean.getEpid() + "_" + deviceIBean.getVal();
        epidValFindScene.put(key, deviceIBean);

        // The MAC key uses the gwMac of the device registered under the scene's epid, e.g. gwMac
        // "GW1" and val "3" give "GW1_3". If that device is not visible, only the epid key is
        // stored.
        DeviceViewBean gwBean = getDeviceByEpid(deviceIBean.getEpid());
        if (gwBean == null) {
            return;
        }
        String macValKey = gwBean.getGwMac() + "_" + deviceIBean.getVal();
        macValFindScene.put(macValKey, deviceIBean);
    }


    public static DeviceIBean getSceneByEpidVal(String epid, String val) {
        // Builds the same epid + "_" + val key that addSceneByEpidVal stores under.
        String key = epid + "_" + val;
        return getSceneByEpidVal(key);
    }

    public static DeviceIBean getSceneByEpidVal(String epidVal) {
        return epidValFindScene.get(epidVal);
    }

    public static DeviceIBean getSceneByMacVal(String mac, String val) {
        // Builds the same gwMac + "_" + val key that addSceneByEpidVal stores under.
        String key = mac + "_" + val;
        return macValFindScene.get(key);
    }

    //key=gwMac, value=网关设备
    private static Map<String, DeviceViewBean> macFindGateway = new HashMap<>();

    public static void addGatewayByMac(DeviceViewBean deviceViewBean) {
        // One gateway per gwMac; parsingHomeBean registers etype 253 and 20 devices here, and a
        // later one with the same MAC replaces the earlier.
        macFindGateway.put(deviceViewBean.getGwMac(), deviceViewBean);
    }

    public static DeviceViewBean getGatewayByMac(String mac) {
        return macFindGateway.get(mac);
    }

    //用selfMac找设备
    private static Map<String, DeviceViewBean> selfMacFindDevice = new HashMap<>();

    public static void setSelfMacFindDevice(String mac, DeviceViewBean deviceViewBean) {
        // Stores under the exact MAC string given; getDeviceBySelfMac tries other forms when
        // looking up.
        selfMacFindDevice.put(mac, deviceViewBean);
    }

    /**
     * 依次按原mac、去掉冒号的mac、反转的mac查找设备
     *
     * @param selfMac
     */
    public static DeviceViewBean getDeviceBySelfMac(String selfMac) {
        // Tries the exact string, then the string with colons removed, then
        // CommonToolUtils.reverseMac's form, returning the first hit or null when none matches.
        if (selfMacFindDevice.get(selfMac) != null) {
            return selfMacFindDevice.get(selfMac);
        }
        if (selfMacFindDevice.get(selfMac.replace(":", "")) != null) {
            return selfMacFindDevice.get(selfMac.replace(":", ""));
        }
        if (selfMacFindDevice.get(CommonToolUtils.reverseMac(selfMac)) != null) {
            return selfMacFindDevice.get(CommonToolUtils.reverseMac(selfMac));
        }
        return null;
    }

    public static void deleteDeviceByMac(String selfMac) {
        // Removes the exact and reversed forms only; an entry stored under the colon-free form
        // stays.
        selfMacFindDevice.remove(selfMac);
        selfMacFindDevice.remove(CommonToolUtils.reverseMac(selfMac));
    }

    //<dchan,设备对象>
    private static Map<Integer, DeviceViewBean> dchanFindDeviceMap = new HashMap<>();

    public static void setDchanFindDeviceMap(int dchan, DeviceViewBean deviceViewBean) {
        // Unconditional put that overwrites any device already stored for this dchan.
        dchanFindDeviceMap.put(dchan, deviceViewBean);
    }

    public static void setDchanFindDeviceMap(String dchanStr, DeviceViewBean deviceViewBean) {
        if (StringUtils.isEmpty(dchanStr)) {
            return;
        }
        // Only ctrlType "10" or "11" devices are indexed, and parseInt throws on a non-numeric
        // dchan. Because the check goes through getDeviceByDchan, an existing entry whose device
        // is now denied or gone reads as null and gets replaced.
        if (deviceViewBean.getCtrlType().equals("10") || deviceViewBean.getCtrlType().equals("11")) {
            int dchan = Integer.parseInt(dchanStr);
            DeviceViewBean tempBean = getDeviceByDchan(dchan);
            if (tempBean == null) {
                setDchanFindDeviceMap(dchan, deviceViewBean);
            }
        }
    }

    public static DeviceViewBean getDeviceByDchan(int dchan) {
        // The stored bean is re-resolved by epid, so the result is the current epidFindDeviceMap
        // bean, permission is applied, and a device removed from that map yields null.
        DeviceViewBean deviceViewBean = dchanFindDeviceMap.get(dchan);
        if (deviceViewBean != null) {
            return getDeviceByEpid(deviceViewBean.getEpid());
        }

        return null;
    }

    /**
     * 网关版本号信息
     * key=model     value=最新版本
     */
    private static Map<String, String> modelFindLatestVerMap = new HashMap<>();

    public static void setLatestVer(String model, String newVer) {
        // An empty model or version is ignored, so an earlier value for that model stays.
        if (StringUtils.isEmpty(model) || StringUtils.isEmpty(newVer)) {
            return;
        }
        modelFindLatestVerMap.put(model, newVer);
    }

    public static String getLatestVer(String model) {
        String newVer = modelFindLatestVerMap.get(model);
        // Unknown models and empty versions both read as "0".
        if (StringUtils.isEmpty(newVer)) {
            return "0";
        }
        return newVer;
    }

    /**
     * key-val，是否开启
     */
    private static Map<String, MoreAdvanceSettingBean> advanceSettingMap = new HashMap<>();

    /**
     * @param key
     */
    public static MoreAdvanceSettingBean getAdvanceSetting(String key) {
        // An unknown key gives a fresh placeholder bean each call rather than null, so callers can
        // read it without a null check.
        if (advanceSettingMap.get(key) != null) {
            return advanceSettingMap.get(key);
        }
        return new MoreAdvanceSettingBean(0, "error", "", "", 0);
    }

    public static Map<String, MoreAdvanceSettingBean> getAdvanceSettingMap() {
        // Returns the live map keyed by base setting key, as built by initAdvanceSetting.
        return advanceSettingMap;
    }

    /**
     * 存储列表排序
     */
    private static Map<String, List<String>> sortMap = new HashMap<>();

    public static void addSortMap(String key, List<String> list) {
        sortMap.put(key, list);
    }

    public static List<String> getSortMap(String key) {
        // Returns the stored list reference, or a fresh empty list when the key has none.
        if (sortMap.get(key) == null) {
            return new ArrayList<>();
        }
        return sortMap.get(key);
    }

    public static void clearAccount() {
        // Widest reset: home-level caches plus the home id list and home beans. noDataScopes is
        // not reset here; initData sets it again from the login info.
        clearHomeInfo();
        homeIdList.clear();
        homeIdFindBeanMap.clear();
    }

    public static void clearHomeInfo() {
        // Clears device and structure indexes, then the per-home scene, self-MAC, single-control
        // scene, sort and panel caches.
        clearHomeBean();
        areaSceneMap.clear();
        selfMacFindDevice.clear();
        lonSceneList.clear();
        sortMap.clear();
        epidFindPanelList.clear();
    }

    public static void clearHomeBean() {
        // Empties device, structure, scene and gateway indexes so a new parse starts from empty
        // lists and maps.
        epidFindDeviceMap.clear();
        epidFindSubLightMap.clear();
        epidFindParentEpidMap.clear();
        zoneIdFindDeviceListMap.clear();
        groupFindMemberMap.clear();
        floorIdFindBeanMap.clear();
        zoneIdFindBeanMap.clear();
        epidFindModelMap.clear();

        gatewayFindDeviceListMap.clear();
        etypeFindDeviceListMap.clear();
        zoneIdFindGroupMap.clear();
        epidValFindScene.clear();
        macFindGateway.clear();
        areaDaliSceneMap.clear();
        cp40EpidFindDeviceList.clear();
        cp40EpidFindSceneList.clear();
        zoneIdFindShortcutMap.clear();

        dchanFindDeviceMap.clear();
        gatewayEpidList.clear();
        floorIdList.clear();
        zoneIdList.clear();


        areaList.clear();
    }

    /**
     * Does not set noDataScopes; it uses whatever denial list is current. Devices with an empty or
     * "0" etype count towards their zone's permission but are not indexed. Parent lookups rely on
     * links written when the parent's sub-light list was processed, so a child gets its DALI and
     * parent-based handling only if its parent came earlier in the walk.
     */
    public static void parsingHomeBean(HomeBean homeBean) {
        for (int floorIndex = 0; floorIndex < homeBean.getFloorBeanList().size(); floorIndex++) {
            FloorBean floorBean = homeBean.getFloorBeanList().get(floorIndex);
            List<String> hasPermissionFloor = new ArrayList<>();
            List<String> noPermissionFloor = new ArrayList<>();
            for (int zoneIndex = 0; zoneIndex < floorBean.getmZoneList().size(); zoneIndex++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(zoneIndex);
                List<String> hasPermissionRoom = new ArrayList<>();
                List<String> noPermissionRoom = new ArrayList<>();
                for (int deviceIndex = 0; deviceIndex < zoneBean.getDeviceList().size(); deviceIndex++) {
                    DeviceViewBean deviceViewBean = zoneBean.getDeviceList().get(deviceIndex);
                    if (!hasDevicePermission(deviceViewBean.getEpid())) {
                        noPermissionRoom.add(deviceViewBean.getEpid());
                        continue;
                    }
                    hasPermissionRoom.add(deviceViewBean.getEpid());
                    if (StringUtils.isEmpty(deviceViewBean.getEtype())
                            || "0".equals(deviceViewBean.getEtype())) {
                        continue;
                    }
                    // Hex etype: "FD" gives 253, "14" gives 20, "01" gives 1.
                    int etype = Integer.valueOf(deviceViewBean.getEtype(), 16);
                    setEpidFindDevice(deviceViewBean.getEpid(), deviceViewBean);
                    setDchanFindDeviceMap(deviceViewBean.getDchan(), deviceViewBean);
                    setEpidFindModel(deviceViewBean.getEpid(), deviceViewBean.getModel());
                    // The etype key is the raw string from the bean, so its case and width decide
                    // whether the int overload of getDeviceListByEtype can find it.
                    setEtypeFindDevice(deviceViewBean.getEtype(), deviceViewBean.getEpid());

                    // Etype 253 and 20 devices are registered by gateway MAC; only 253 also enters
                    // the gateway epid list, which setEpidFindDevice has already updated.
                    if (etype == 253
                            || etype == 20) {
                        if (etype == 253) {
                            addGatewayToList(deviceViewBean.getEpid());//记录网关的epid ，若数量等于1，则是单网关，大于1，则是级联
                        }
                        addGatewayByMac(deviceViewBean);
                    }
                    // For a scene device each command entry is tagged with its zone id and name,
                    // indexed by epid_val and gwMac_val, and added to the single-control list when
                    // the device's ctrlType is "1".
                    if (etype == 1) {
                        //场景组
                        setSceneEpidFindSceneList(deviceViewBean.getEpid());
                        for (int scene = 0; scene < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); scene++) {
                            DeviceIBean deviceIBean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(scene);
                            deviceIBean.setZoneId(zoneBean.getId());
                            deviceIBean.setZoneName(zoneBean.getName());
                            addSceneByEpidVal(deviceIBean);
                            if ("1".equals(deviceViewBean.getCtrlType())) {
                                addLonSceneList(deviceIBean);
                            }
                            // The parent of the scene device decides where its entries go: under a
                            // parent with model "0x010C8704" they go to the per-parent DALI scene
                            // list and areaDaliSceneMap, otherwise to areaSceneMap.
                            String parentEpid = getEpidFindParentEpid(deviceViewBean.getEpid());
                            DeviceViewBean parentDeviceViewBean = getDeviceByEpid(parentEpid);
                            if (!StringUtils.isEmpty(parentEpid)
                                    && parentDeviceViewBean.getModel().equals("0x010C8704")) {
                                addDaliSceneByCp40Epid(parentEpid, deviceIBean);
                            }
                            // Area key is floorId + "_" + zoneId, the same form
                            // delDaliSceneByEpidVal rebuilds.
                            String areaId = floorBean.getId() + "_" + zoneBean.getId();
                            if (parentDeviceViewBean != null && parentDeviceViewBean.getModel().equals("0x010C8704")) {
                                addDaliSceneThroughArea(areaId, deviceIBean);
                            } else {
                                addSceneThroughArea(areaId, deviceIBean);
                            }
                        }
                    }
                    // Sub-lights record their parent here, so children appearing later in the walk
                    // can find this device.
                    if (deviceViewBean.getSub().getsLightBeanList().size() > 0) {
                        for (int subLightIndex = 0; subLightIndex < deviceViewBean.getSub().getsLightBeanList().size(); subLightIndex++) {
                            setEpidFindParentEpid(deviceViewBean.getSub().getsLightBeanList().get(subLightIndex).getEpid(), deviceViewBean.getEpid());
                        }
                        setEpidFindSubLightList(deviceViewBean.getEpid(), deviceViewBean.getSub().getsLightBeanList());
                    }
                    // Here only etypes 2 and 4 store group members.
                    if (etype == 2
                            || etype == 4) {
                        if (!"0".equals(deviceViewBean.getGroupFlag())) {
                            setGroupFindMemberList(deviceViewBean.getEpid(), deviceViewBean.getMemberList());
                        }
                    }
                    // Non-scene devices whose parent has model "0x010C8704" are added to that
                    // parent's DALI device list.
                    String parentEpid = getEpidFindParentEpid(deviceViewBean.getEpid());
                    DeviceViewBean parentDeviceViewBean = getDeviceByEpid(parentEpid);
                    if (!StringUtils.isEmpty(parentEpid)
                            && "0x010C8704".equals(parentDeviceViewBean.getModel())
                            && etype != 1) {
                        //父设备为CP40时，记录到其DALI设备列表
                        addDaliDeviceByCp40Epid(parentEpid, deviceViewBean);
                    }

                }
                // Same zone rule as in initData: denied only when it has denied devices and no
                // permitted ones.
                if (noPermissionRoom.size() > 0 && hasPermissionRoom.size() == 0) {
                    zoneBean.setHasPermission(false);
                    noPermissionFloor.add(zoneBean.getId());
                } else {
                    zoneBean.setHasPermission(true);
                    hasPermissionFloor.add(zoneBean.getId());
                    setZoneIdFindBean(zoneBean.getId(), zoneBean);
                    addZoneIdToList(zoneBean.getId());
                    setZoneIdFindDeviceList(zoneBean.getId(), zoneBean.getDeviceList());
                }
            }
            // A floor is denied only when it has denied zones and no permitted ones; otherwise it
            // is registered.
            if (noPermissionFloor.size() > 0 && hasPermissionFloor.size() == 0) {
                floorBean.setHasPermission(false);
            } else {
                floorBean.setHasPermission(true);
                setFloorIdFindBean(floorBean.getId(), floorBean);
                addFloorIdToList(floorBean.getId());
            }
        }
        // Runs after every floor and zone is registered; only zones marked permitted in the first
        // pass become area entries.
        for (int floorIndex = 0; floorIndex < homeBean.getFloorBeanList().size(); floorIndex++) {
            FloorBean floorBean = homeBean.getFloorBeanList().get(floorIndex);
            for (int zoneIndex = 0; zoneIndex < floorBean.getmZoneList().size(); zoneIndex++) {
                if (floorBean.getmZoneList().get(zoneIndex).isHasPermission()) {
                    addAreaToList(floorBean.getId(), floorBean.getmZoneList().get(zoneIndex).getId());
                }
            }
        }

        // Alarms are replaced wholesale by the home's list.
        setAlarmList(homeBean.getAlarmBeanList());
    }

    /**
     * 判断是否级联
     *
     * @return
     */
    public static boolean isCascade() {
        // Counts the registered gateway epids: two or more gives true, while zero or one gives
        // false.
        List<String> list = getGatewayEpidList();
        if (list.size() > 1) {
            return true;
        } else {
            return false;
        }
    }


}
