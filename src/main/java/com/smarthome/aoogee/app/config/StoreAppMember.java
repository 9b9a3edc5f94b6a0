/*
 * Keeps the app's device-wide and per-user settings behind one lazily created singleton. Most
 * values go through SharedPreUtils under string keys, and many are passed through AESencrypt with
 * the same key string before writing and after reading. Many keys embed the user id and home id
 * from the stored LoginInfo, so those accessors read and parse the login record on each call and
 * rely on setLoginInfo having stored one. Sort, group and node keys use the UserBean id instead. A
 * few values are also held in fields as in-memory copies, and clearUserInfo resets the login,
 * token and home state together.
 */
package com.smarthome.aoogee.app.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.Ys7UserGetResBean;
import com.norteren.org.mqtt.ble.MqttBleSearchInfo;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.UserBean;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.AESencrypt;
import com.smarthome.aoogee.app.utils.APPVersionUtils;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *     app 在SharedPreUtils 中存储用户信息，目前包括：
 *     1、是否首次运行app:boolean；
 *     2、是否已读用户使用协议:boolean；
 *     3、是否提醒版本更新:boolean；
 *     4、用户token:String；
 *     5、用户名称:String；
 */
public class StoreAppMember {

    /**
     * The single shared instance, created on the first getInstance call and kept for the life of
     * the process.
     */
    private static StoreAppMember mStoreAppMember;

    /**
     * Background-audio bean, held in memory only; nothing here writes it to the store, so it is
     * lost when the process ends.
     */
    private DeviceViewBean mDeviceViewBean;
    private RhythmReqBean rhythmBean;
    /**
     * In-memory copy of the gateway add list. It starts empty, so getIngDeviceInfoList falls back
     * to the stored copy until a non-empty list is set.
     */
    private List<MqttBleSearchInfo> ingDeviceInfoList = new ArrayList<>();
    /**
     * In-memory copy of the vanished-device list; it starts empty and is used like
     * ingDeviceInfoList.
     */
    private List<String> unbindList = new ArrayList<>();
    /**
     * Mirror of the stored sequence number, overwritten from the store on every getSequenceNumber
     * call.
     */
    private int sequenceNumber;

    /**
     * Private so that instances come only from getInstance.
     */
    private StoreAppMember() {
    }

    /**
     * 获取StoreAppMember的单实例对象
     */
    public static synchronized StoreAppMember getInstance() {
        // The method is synchronized on the class, so two threads racing here cannot each create
        // an instance.
        if (mStoreAppMember == null) {
            mStoreAppMember = new StoreAppMember();
        }
        return mStoreAppMember;
    }

    /**
     * 获取背景音对象
     */
    public DeviceViewBean getBackAudioBean() {
        return mDeviceViewBean;
    }

    public void setBackAudioBean(DeviceViewBean mDeviceViewBean) {
        this.mDeviceViewBean = mDeviceViewBean;
    }

    /**
     * 判断是否是首次启动
     */
    public synchronized boolean isFristRun(Context context) {
        // Falls back to true when nothing was written, so a fresh install reports a first run
        // until setIsFristRun(context, false) is called.
        return SharedPreUtils.getBoolean("csm_is_first_run", true, context);
    }

    public synchronized void setIsFristRun(Context context, boolean isFristRun) {
        SharedPreUtils.putBoolean("csm_is_first_run", isFristRun, context);
    }

    /**
     * 保存用户协议同意情况
     */
    public synchronized boolean isReadUserService(Context context) {
        // The key carries the version name, so agreement is tracked per version. Agreement saved
        // on version 1.0 sits under the key ending in 1.0; after an upgrade to 1.1 the lookup
        // misses and returns the false fallback, so the user is asked again.
        return SharedPreUtils.getBoolean("CSM_IS_READ_USER_ARGEEMENT" + APPVersionUtils.getVersionName(context), false, context);
    }

    public synchronized void setReadUserService(Context context, boolean argeement) {
        SharedPreUtils.putBoolean("CSM_IS_READ_USER_ARGEEMENT" + APPVersionUtils.getVersionName(context), argeement, context);
    }

    /**
     * 保存app是否提醒版本更新设置情况
     */
    public synchronized boolean isRemindMeVersion(Context context) {
        // Falls back to true, so reminders stay on until the user turns them off through
        // setIsRemindMeVersion.
        return SharedPreUtils.getBoolean("csm_is_ingore_version", true, context);
    }

    public synchronized void setIsRemindMeVersion(Context context, boolean remind) {
        SharedPreUtils.putBoolean("csm_is_ingore_version", remind, context);
    }


    /**
     * 获取和设置用户的token
     */
    public synchronized String getUserToken(Context context) {
        String userToken = "";
        try {
            // The stored text is decrypted before it is returned. Any exception is printed and
            // swallowed, so callers get "" rather than an exception.
            userToken = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString("csm_token", context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userToken;
    }

    public synchronized void setUserToken(String token, Context context) {
        // An empty token is ignored, so it never overwrites a stored one; clearing goes through
        // cleanUserToken instead.
        if (!StringUtils.isEmpty(token)) {
            token = AESencrypt.encrypt2PHP("YOUR_AES_KEY", token);
            SharedPreUtils.putString("csm_token", token, context);
        }
    }


    /**
     * 存储UserBean。
     * @param context
     */
    public synchronized UserBean getUserBean(Context context) {
        // Returns whatever readObject yields, cast to UserBean. Callers such as setDeviceSortId
        // and setGroupId dereference the result directly, so a UserBean must have been saved
        // first.
        return (UserBean) SharedPreUtils.readObject(context, "user_bean");
    }

    public synchronized void setUserBean(UserBean mUser, Context context) {
        // The session id is also written through setUserToken, so getUserToken returns it without
        // the bean being read. mUser must not be null.
        if (!StringUtils.isEmpty(mUser.getSessionid())) {
            setUserToken(mUser.getSessionid(), context);
        }
        SharedPreUtils.saveObject(context, "user_bean", mUser);
    }

    /**
     * 清空用户token
     */
    public synchronized void cleanUserToken(Context context) {
        // Writes the encryption of an empty string rather than removing the entry, so the token
        // key stays present but holds no token.
        SharedPreUtils.putString("csm_token", AESencrypt.encrypt2PHP("YOUR_AES_KEY", ""), context);
    }

    /**
     * 获取 服务端URL
     */
    public synchronized String getTestServerUrl(Context context) {
        // This fallback is used only when reading or decrypting the stored value throws; a value
        // that decrypts cleanly is returned as is.
        String TEST_SERVER_DEFAULT_URL = "http://test.server.example:8090/app";
        String url;
        try {
            url = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString("user_test_server_url", context));
        } catch (Exception e) {
            url = TEST_SERVER_DEFAULT_URL;
        }
        return url;
    }

    public synchronized void setTestServerUrl(String url, Context context) {
        SharedPreUtils.putString("user_test_server_url", AESencrypt.encrypt2PHP("YOUR_AES_KEY", url), context);
    }

    /**
     * 获取和设置Mqtt服务器地址
     */

    public synchronized String getMqttServerUrl(Context context) {
        String key = String.format("user_mqtt_server_url", getLoginInfo(context).getUserId());
        String url;
        try {
            // Any failure yields "" here, unlike the test URL, which falls back to a default.
            url = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
        } catch (Exception e) {
            url = "";
        }
        return url;
    }

    public synchronized void setMqttServerUrl(String url, Context context) {
        String key = String.format("user_mqtt_server_url", getLoginInfo(context).getUserId());
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", url), context);
    }

    /**
     * 获取和设置用户登录信息
     */
    public synchronized void setLoginInfo(LoginInfo userLoginInfo, Context context) {
        // A null login is stored as an encrypted empty string, which getLoginInfo then treats as
        // no login and answers with null.
        String jsonStr = userLoginInfo != null ? JSON.toJSONString(userLoginInfo) : "";

        SharedPreUtils.putString("csm_user_login_info_json", AESencrypt.encrypt2PHP("YOUR_AES_KEY", jsonStr), context);
    }

    public synchronized LoginInfo getLoginInfo(Context context) {
        LoginInfo userLoginInfo = null;
        try {
            // An empty decrypted string skips parsing and leaves null, and any decrypt or parse
            // exception also ends in null. Callers that chain getUserId on the result need a
            // stored login.
            String jsonStr = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString("csm_user_login_info_json", context));
            if (!StringUtils.isEmpty(jsonStr)) {
                userLoginInfo = JSON.parseObject(jsonStr, LoginInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            userLoginInfo = null;
        }
        return userLoginInfo;
    }

    /**
     * 保存和读取用户头像
     */
    public synchronized void saveHeadImg(String img, Context context){
        // The user id fills the single slot: user "42" gives "user_42_custom_head_img". The image
        // string is stored without encryption, unlike most values here.
        String key = String.format("user_%1$s_custom_head_img",getLoginInfo(context).getUserId());
        SharedPreUtils.putString(key,img,context);
    }
    public synchronized String loadHeadImg(Context context){
        String key = String.format("user_%1$s_custom_head_img",getLoginInfo(context).getUserId());
        return SharedPreUtils.getString(key,context);
    }

    /**
     * 保存和读取用户面板logo
     */
    public synchronized void saveLogoImg(String img, Context context){
        // User id and home id are joined with no separator into the one slot: user "42" and home
        // "7" give "user_427_custom_logo_img". getLoginInfo is called twice, and each call
        // decrypts and parses the login again.
        String key = String.format("user_%1$s_custom_logo_img",getLoginInfo(context).getUserId()+getLoginInfo(context).getHomeId());
        SharedPreUtils.putString(key,img,context);
    }
    public synchronized String loadLogoImg(Context context){
        String key = String.format("user_%1$s_custom_logo_img",getLoginInfo(context).getUserId()+getLoginInfo(context).getHomeId());
        return SharedPreUtils.getString(key,context);
    }

    /**
     * 存储家庭信息。
     */
    private static HomeBean homeBean;

    public HomeBean getHomeBean(Context context) {
        try {
            // Loaded from the store only while the static cache is null, so after the first
            // successful read the store is not consulted again. After setHomeBean(null), the next
            // call reads the store afresh.
            if (null == homeBean) {
                homeBean = (HomeBean) SharedPreUtils.readObject(context, "csm_user_xml_homebean_object");
            }
        } catch (Exception e) {
            // A failed read returns null and leaves the cache unset, so the next call retries the
            // read.
            return null;
        }
        return homeBean;
    }

    public synchronized void setHomeBean(HomeBean mHomeBean, Context context) {
        // The cache is updated before saving, so later getHomeBean calls return this object
        // without reading the store.
        homeBean=mHomeBean;
        SharedPreUtils.saveObject(context, "csm_user_xml_homebean_object", mHomeBean);
    }

    /**
     * 设置、获取APP本地密码
     * @param context
     */
    public synchronized String getLocalPassword(Context context) {
        // The password is kept per user id and returned as null when decryption throws.
        String key = String.format("user_local_pwd_%1$s",getLoginInfo(context).getUserId());
        String pwd;
        try {
            pwd = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
        } catch (Exception e) {
            pwd = null;
        }
        return pwd;
    }

    public synchronized void setLocalPassword(String localPwd, Context context) {
        String key = String.format("user_local_pwd_%1$s",getLoginInfo(context).getUserId());
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", localPwd), context);
    }

    /**
     * 设置、获取场景背景图片的路径
     * @param sceneId
     * @param context
     */
    public synchronized String getLocalScenePicUrl(String sceneId, Context context) {
        String userId = getLoginInfo(context).getUserId();
        // Example key: home "7", user "42" and scene "s1" give
        // "user_scene_pic_homeId_7_uid_42_sceneid_s1". Keys are per home, user and scene.
        String key = String.format("user_scene_pic_homeId_%1$s_uid_%2$s_sceneid_%3$s",getLoginInfo(context).getHomeId(),userId,sceneId);
        String pwd;
        try {
            pwd = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
        } catch (Exception e) {
            pwd = null;
        }
        return pwd;
    }

    public synchronized void setLocalScenePicUrl(String sceneId,String localPicUrl, Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_scene_pic_homeId_%1$s_uid_%2$s_sceneid_%3$s",getLoginInfo(context).getHomeId(),userId,sceneId);
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", localPicUrl), context);
    }

    /**
     * 设置、获取区域背景图片的路径
     * @param areaId
     * @param context
     */
    public synchronized String getLocalAreaPicUrl(String areaId, Context context) {
        String userId = getLoginInfo(context).getUserId();
        // The "sceneid" label is reused, but the "user_area_pic" prefix keeps area entries apart
        // from scene entries with the same id.
        String key = String.format("user_area_pic_homeId_%1$s_uid_%2$s_sceneid_%3$s",getLoginInfo(context).getHomeId(),userId,areaId);
        String pwd;
        try {
            pwd = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
        } catch (Exception e) {
            pwd = null;
        }
        return pwd;
    }

    public synchronized void setLocalAreaPicUrl(String areaId,String localPicUrl, Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_area_pic_homeId_%1$s_uid_%2$s_sceneid_%3$s",getLoginInfo(context).getHomeId(),userId,areaId);
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", localPicUrl), context);
    }

    /**
     * 设置、获取设备类型图片的路径
     * @param type
     * @param context
     */
    public synchronized String getLocalDeviceTypePicUrl(String type, Context context) {
        String userId = getLoginInfo(context).getUserId();
        // Device types are keyed like scenes, with the type string in the last slot, under their
        // own prefix.
        String key = String.format("user_device_type_pic_homeId_%1$s_uid_%2$s_sceneid_%3$s",getLoginInfo(context).getHomeId(),userId,type);
        String result;
        try {
            result = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public synchronized void setLocalDeviceTypePicUrl(String type,String localPicUrl, Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_device_type_pic_homeId_%1$s_uid_%2$s_sceneid_%3$s",getLoginInfo(context).getHomeId(),userId,type);
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", localPicUrl), context);
    }

    /**
     * 设置、获取区域、楼层排序信息
     * @param context
     */
    public synchronized Map<String,List<String>> getTopAreaFloorMap(Context context) {
        // User id and home id sit next to each other with no separator, so user "42" and home "7"
        // give "user_top_area_uid_427".
        String key = String.format("user_top_area_uid_%1$s%2$s",getLoginInfo(context).getUserId(),getLoginInfo(context).getHomeId());
        Map<String,List<String>> sortMap;
        try {
            String result = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
            if(!StringUtils.isEmpty(result)) {
                // For object text, fastjson's JSON.parse returns a JSONObject, which is a Map,
                // with JSON arrays as List values. The cast is unchecked, so stored text of
                // another shape fails only where the result is used.
                sortMap = (Map<String,List<String>>) JSON.parse(result);
            } else {
                sortMap = null;
            }
        } catch (Exception e) {
            sortMap = null;
        }
        return sortMap;
    }

    public synchronized void setTopAreaFloorMap(Map<String,List<String>> sortedMap, Context context) {
        String key = String.format("user_top_area_uid_%1$s%2$s",getLoginInfo(context).getUserId(),getLoginInfo(context).getHomeId());
        // A null map is stored as an encrypted empty string, which the getter turns back into
        // null.
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", sortedMap==null?"":JSON.toJSONString(sortedMap)), context);
    }

    /**
     * 设置、获取场景、楼层排序信息
     * @param context
     */
    public synchronized Map<String,List<String>> getTopSceneFloorMap(Context context) {
        // Scene ordering uses the same user-plus-home key scheme and null rules as the area
        // ordering, under its own prefix.
        String key = String.format("user_top_scene_uid_%1$s%2$s",getLoginInfo(context).getUserId(),getLoginInfo(context).getHomeId());
        Map<String,List<String>> sortMap;
        try {
            String result = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
            if(!StringUtils.isEmpty(result)) {
                sortMap = (Map<String,List<String>>) JSON.parse(result);
            } else {
                sortMap = null;
            }
        } catch (Exception e) {
            sortMap = null;
        }
        return sortMap;
    }

    public synchronized void setTopSceneFloorMap(Map<String,List<String>> sortedMap, Context context) {
        String key = String.format("user_top_scene_uid_%1$s%2$s",getLoginInfo(context).getUserId(),getLoginInfo(context).getHomeId());
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", sortedMap==null?"":JSON.toJSONString(sortedMap)), context);
    }

    /**
     * 设置、获取设备类型排序信息
     * @param context
     */
    public synchronized List<String> getTopDeviceTypeList(Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_top_device_type_homeId_%1$s_uid_%2$s",getLoginInfo(context).getHomeId(),userId);
        List<String> sortList;
        try {
            String result = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
            if(!StringUtils.isEmpty(result)) {
                // For array text, JSON.parse returns a JSONArray, which is a List; the cast is
                // unchecked, as with the maps above.
                sortList = (List<String>) JSON.parse(result);
            } else {
                sortList = null;
            }
        } catch (Exception e) {
            sortList = null;
        }
        return sortList;
    }

    public synchronized void setTopDeviceTypeList(List<String> sortedMap, Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_top_device_type_homeId_%1$s_uid_%2$s",getLoginInfo(context).getHomeId(),userId);
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", sortedMap==null?"":JSON.toJSONString(sortedMap)), context);
    }

    /**
     * 保存、获取传感器设备对应的设置
     * @param epid
     * @param context
     * @return
     */
    public synchronized EntitySensorSetting getDeviceSensorSetting(String epid,Context context) {
        EntitySensorSetting setting;
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_sensor_setting_homeId_%1$s_uid_%2$s_epid_%3$s",getLoginInfo(context).getHomeId(),userId,epid);
        try {
            String json = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
            // Any decrypt or parse failure yields null, meaning no saved setting for this
            // endpoint.
            setting = JSON.parseObject(json,EntitySensorSetting.class);
        } catch (Exception e) {
            setting = null;
        }
        return setting;
    }

    public synchronized void setDeviceSensorSetting(String epid, EntitySensorSetting setting, Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_sensor_setting_homeId_%1$s_uid_%2$s_epid_%3$s",getLoginInfo(context).getHomeId(),userId,epid);
        // A null setting is stored as an encrypted empty string.
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", setting==null?"":JSON.toJSONString(setting)), context);
    }

    /**
     * 保存、获取按键提示音设置
     * @param context
     * @return
     */
    public synchronized boolean getIsPlayBtnClickBeef(Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_is_play_btn_beef_uid_%1$s",userId);
        boolean result;
        try {
            String json = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
            if(!StringUtils.isEmpty(json)) {
                // Any stored text other than exactly "false" counts as on, and empty or unreadable
                // values also give true, so the click sound defaults to on.
                result = !json.equals("false");
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    public synchronized void setIsPlayBtnClickBeef(boolean isPlayBeef, Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_is_play_btn_beef_uid_%1$s",userId);
        // Stored as the text "true" or "false", which is what the getter compares against.
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", isPlayBeef?"true":"false"), context);
    }

    /**
     * 保存、获取震动反馈设置
     * @param context
     */
    public synchronized void setIsVibrate(boolean isVibrate, Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_is_play_btn_vibrate_uid_%1$s",userId);
        SharedPreUtils.putString(key, AESencrypt.encrypt2PHP("YOUR_AES_KEY", isVibrate?"true":"false"), context);
    }

    public synchronized boolean getIsPlayBtnClickVibrate(Context context) {
        String userId = getLoginInfo(context).getUserId();
        String key = String.format("user_is_play_btn_vibrate_uid_%1$s",userId);
        boolean result;
        try {
            String json = AESencrypt.decrypt2PHP("YOUR_AES_KEY", SharedPreUtils.getString(key, context));
            if(!StringUtils.isEmpty(json)) {
                // Unlike the click sound, only exactly "true" counts as on, and empty or
                // unreadable values give false, so vibration defaults to off.
                result = json.equals("true");
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 推出登陆时、清空用户信息
     */
    public synchronized void clearUserInfo(Context context) {
        // A fresh LoginInfo carrying only the previous login name replaces the stored one. User
        // and home ids are dropped while the name survives; with no stored login, an encrypted
        // empty string is written instead.
        LoginInfo login = new LoginInfo();
        if (getLoginInfo(context) != null) {
            login.setLoginName(getLoginInfo(context).getLoginName());
            setLoginInfo(login, context);
        } else {
            setLoginInfo(null, context);
        }
        // After the login record, the token is blanked and the home bean is cleared from both the
        // static cache and the store.
        cleanUserToken(context);
        // 清除homeBean
        setHomeBean(null, context);
        pushSetTag("", context);
    }

    private void pushSetTag(String userId, Context context) {
    }

    /**
     * 保存联动列表
     * @param bean
     * @param context
     */
    public void setLinkage(LinkageList bean,Context context) {
        // Unlike most accessors here, this is not synchronized and writes the object without
        // encryption.
        SharedPreUtils.saveObject(context, "user_linkage_bean", bean);
    }

    /**
     * 获取联动列表
     * @param context
     * @return
     */
    public LinkageList getLinkage(Context context) {
        // Never returns null: an empty LinkageList is returned when nothing is stored, and that
        // empty list is not saved.
        LinkageList bean = (LinkageList) SharedPreUtils.readObject(context, "user_linkage_bean");
        if (null != bean) {
            return bean;
        }
        return new LinkageList();
    }

    /**
     * 保存在网关下添加设备列表
     * @param context
     * @param list
     */
    public void setIngDeviceInfoList(Context context,List<MqttBleSearchInfo> list) {
        SharedPreUtils.saveObject(context, "ing_device_info", list);
        // The field keeps a reference to the caller's list, so later changes the caller makes to
        // it show up in getIngDeviceInfoList.
        this.ingDeviceInfoList = list;
    }


    /**
     * 获取下添加设备列表
     * @return
     */
    public List<MqttBleSearchInfo> getIngDeviceInfoList(Context context) {
        // A non-empty cache wins. An empty cache triggers a store read whose result is not cached,
        // so each call reads the store again until a non-empty list is set.
        if(ingDeviceInfoList.size() > 0 ) {
            return ingDeviceInfoList;
        }
        List<MqttBleSearchInfo> list = (List<MqttBleSearchInfo>) SharedPreUtils.readObject(context, "ing_device_info");
        if (null != list) {
            return list;
        }
        // A fresh empty list is returned when nothing is stored; it is not saved or cached.
        return new ArrayList<>();
    }

    /**
     * 保存在网关下消失的设备列表
     * @param context
     * @param list
     */
    public void setUnbindList(Context context, List<String> list) {
        SharedPreUtils.saveObject(context, "unbind_device_info", list);
        this.unbindList = list;
    }


    /**
     * 获取下消失设备列表
     * @return
     */
    public List<String> getUnbindList(Context context) {
        // Same rule as the add list: a non-empty cache wins, otherwise the stored copy is read on
        // every call.
        if(unbindList.size() > 0 ) {
            return unbindList;
        }
        List<String> list = (List<String>) SharedPreUtils.readObject(context, "unbind_device_info");
        if (null != list) {
            return list;
        }
        return new ArrayList<>();
    }

    public int getSequenceNumber() {
        // Reads through the application instance instead of a passed context, with 0 when nothing
        // is stored; the field only mirrors the last value read.
        sequenceNumber = SharedPreUtils.getInt("key_sequence_number",0,MyApplication.getInstance());
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        // The field and the store are updated together, but getSequenceNumber reads the store, not
        // the field.
        SharedPreUtils.putInt("key_sequence_number",sequenceNumber,MyApplication.getInstance());
    }

    /**
     * 保存、读取设备排序
     * @param context
     * @param sortId
     */
    public void setDeviceSortId(Context context,String epid, String sortId) {
        // Example key: UserBean id 42 and epid "e1" give "deviceSortId_42_e1". The sort id is
        // stored as plain text.
        SharedPreUtils.putString("deviceSortId_"+getUserBean(context).getId()+"_"+epid, sortId, context);
    }

    public String getDeviceSortId(Context context, String epid) {
        return SharedPreUtils.getString("deviceSortId_"+getUserBean(context).getId()+"_"+epid,context);
    }

    /**
     * 保存、读区域排序
     * @param context
     * @param sortId
     */
    public void setAreaSortId(Context context,String areaId, String sortId) {
        // Area sort ids use the same scheme with the "areaSortId_" prefix, for example
        // "areaSortId_42_a1".
        SharedPreUtils.putString("areaSortId_"+getUserBean(context).getId()+"_"+areaId, sortId, context);
    }

    public String getAreaSortId(Context context, String areaId) {
        return SharedPreUtils.getString("areaSortId_"+getUserBean(context).getId()+"_"+areaId,context);
    }


    /**
     * 设置、获取默认本地地址
     * @param context
     */
    public int getDefaultLocalAddress(Context context) {
        getLoginInfo(context);
        // 蓝牙连接时默认为1，否则默认为9
        if(CommonToolUtils.isBleConnect()){
            return 1;
        } else {
            return 9;
        }
    }

    public void setDefaultLocalAddress(Context context,int address) {
        // Example key: UserBean id 42 gives "42_local_address".
        SharedPreUtils.putInt(getUserBean(context).getId()+"_local_address",address, context);
    }

    /**
     * 设置、获取每类设备的最新版本
     * @param context
     * @param modelId
     * @param latestVer
     */
    public void setLatestVer(Context context,String modelId,String latestVer) {
        // An empty model id or version is ignored, so existing entries in IndexUtil are never
        // overwritten with blanks.
        if(!StringUtils.isEmpty(modelId) && !StringUtils.isEmpty(latestVer)) {
            IndexUtil.setLatestVer(modelId,latestVer);
        }
    }

    public String getLatestVer(Context context,String modelId) {
        String latestVer = IndexUtil.getLatestVer(modelId);
        // A missing or empty version is reported as "0", so callers always get a version string to
        // compare.
        if(StringUtils.isEmpty(latestVer)) {
            latestVer = "0";
        }
        return latestVer;
    }

    /**
     * 设置、获取蓝牙设备groupid
     * @param context
     * @param tag
     * @param groupid
     */
    public void setGroupId(Context context,String tag,String groupid) {
        // The key is "<user id>_<tag>", for example "42_t". It shares the user-id prefix with
        // "42_local_address" and the isAddNode keys, so tags must not collide with those suffixes.
        SharedPreUtils.putString(getUserBean(context).getId()+"_"+tag,groupid, context);
    }

    public String getGroupId(Context context,String tag) {
        // Returns "" when no group id was stored for the tag.
        return SharedPreUtils.getString(getUserBean(context).getId()+"_"+tag,"",context);
    }

    /**
     * 设置、获取某个蓝牙设备时候已经成功添加到mqtt网关
     * @param context
     * @param bluepod
     * @param isAddNode
     */
    public void setIsAddNode(Context context,String bluepod,boolean isAddNode) {
        // Example key: user 42 and bluepod "b1" give "42_b1_isAddNode". The getter falls back to
        // false, so a device counts as not added until this is set to true.
        SharedPreUtils.putBoolean(getUserBean(context).getId()+"_"+bluepod+"_isAddNode", isAddNode, context);
    }

    public boolean isAddNode(Context context,String bluepod) {
        return SharedPreUtils.getBoolean(getUserBean(context).getId()+"_"+bluepod+"_isAddNode",false, context);
    }


    /**
     * This user object is held in memory only; nothing here persists it.
     */
    public Ys7UserGetResBean.User getYs7User() {
        return ys7User;
    }

    public void setYs7User(Ys7UserGetResBean.User ys7User) {
        this.ys7User = ys7User;
    }

    private Ys7UserGetResBean.User ys7User;

    public static class HikObject {
        /**
         * A public, non-final static string, shared across the whole process and writable by any
         * caller.
         */
        public static String OAUTH_TOKEN = "**服务端下发的oauthToken**";
    }

    /**
     * A public, unsynchronized map that callers change directly. Its values are the HikObject type
     * from the testbean package, not the nested class of the same simple name.
     */
    public Map<String, com.norteren.org.testbean.HikObject> hikMap  = new HashMap<>();

    public RhythmReqBean getRhythmBean() {
        RhythmReqBean rhythmBean = this.rhythmBean;
        // When no bean has been set, a new empty one is returned without being stored. Changes
        // made to that fallback are lost unless it is passed to setRhythmBean.
        return rhythmBean == null ? new RhythmReqBean() : rhythmBean;
    }

    public void setRhythmBean(RhythmReqBean rhythmBean) {
        this.rhythmBean = rhythmBean;
    }

}
