/*
 * Holds the fields of a login result as strings: user and session identifiers, display data, home
 * and device identifiers, flags, and a local MQTT host and port. Every accessor stores or returns
 * its field unchanged except getHomeId, which substitutes "h0" when no home id is set.
 * noDataScopeList starts as an empty ArrayList, while all other fields start null.
 */
package com.norteren.org.http.response;

import android.text.TextUtils;

import com.norteren.org.testbean.EntityBase222;

import java.util.ArrayList;
import java.util.List;

public class LoginInfo extends EntityBase222 {
    /**
     * userId, uid and ipcUserId are three independent fields; no accessor here copies one into
     * another or checks one against another.
     */
    private String userId;
    private String   loginName;
    private String uid;   //用户id
    private  String  sessionid;
    /**
     * UserHead starts with a capital letter, unlike the other fields; setUserHead and getUserHead
     * still read and write it directly.
     */
    private String UserHead;
    private String noDataScopeIpc;
    private String displayName;
    private String homeName;
    private String mobile;
    private String ipcUserId;
    private String accessToken;
    private String hw;

    private String bindFlag;
    private String infoAes;
    private String model;
    private String sn;
    private String userType;
    private String noDataScope;
    private String homeId;
    private String upSn;
    private String configFlag;
    private String mqttLocalHost;
    /**
     * mqttLocalPort is kept as a String, so callers must parse it before using it as a number;
     * nothing here rejects a non-numeric value.
     */
    private String mqttLocalPort;
    private String lastSn;
    private String bleMode;

    /**
     * The empty list lets getNoDataScopeList return a usable list on a new instance.
     * setNoDataScopeList can still replace it with null, and this class, unlike getHomeBridge in
     * HomeBridgeResBean, never restores it. The list is kept apart from the noDataScope string,
     * and neither setter updates the other.
     */
    private List<String> noDataScopeList = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getUserHead() {
        return UserHead;
    }

    public void setUserHead(String userHead) {
        this.UserHead = userHead;
    }

    public String getNoDataScopeIpc() {
        return noDataScopeIpc;
    }

    public void setNoDataScopeIpc(String noDataScopeIpc) {
        this.noDataScopeIpc = noDataScopeIpc;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIpcUserId() {
        return ipcUserId;
    }

    public void setIpcUserId(String ipcUserId) {
        this.ipcUserId = ipcUserId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getHw() {
        return hw;
    }

    public void setHw(String hw) {
        this.hw = hw;
    }

    public String getBindFlag() {
        return bindFlag;
    }

    public void setBindFlag(String bindFlag) {
        this.bindFlag = bindFlag;
    }

    public String getInfoAes() {
        return infoAes;
    }

    public void setInfoAes(String infoAes) {
        this.infoAes = infoAes;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getNoDataScope() {
        return noDataScope;
    }

    public void setNoDataScope(String noDataScope) {
        this.noDataScope = noDataScope;
    }

    public String getHomeId() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so after
        // setHomeId(null) or setHomeId("") this returns "h0". Any other value, even one made of
        // spaces, is returned as stored.
        if (TextUtils.isEmpty(homeId)) {
            return "h0";
        }
        return homeId;
    }

    /**
     * Stores the raw value, including null or empty; the "h0" fallback applies only when reading,
     * so the field itself may still be empty.
     */
    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getUpSn() {
        return upSn;
    }

    public void setUpSn(String upSn) {
        this.upSn = upSn;
    }

    public String getConfigFlag() {
        return configFlag;
    }

    public void setConfigFlag(String configFlag) {
        this.configFlag = configFlag;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes to it show up in this object.
     */
    public List<String> getNoDataScopeList() {
        return noDataScopeList;
    }

    public void setNoDataScopeList(List<String> noDataScopeList) {
        this.noDataScopeList = noDataScopeList;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMqttLocalHost() {
        return mqttLocalHost;
    }

    public void setMqttLocalHost(String mqttLocalHost) {
        this.mqttLocalHost = mqttLocalHost;
    }

    public String getMqttLocalPort() {
        return mqttLocalPort;
    }

    public void setMqttLocalPort(String mqttLocalPort) {
        this.mqttLocalPort = mqttLocalPort;
    }

    public String getLastSn() {
        return lastSn;
    }

    public void setLastSn(String lastSn) {
        this.lastSn = lastSn;
    }

    public String getBleMode() {
        return bleMode;
    }

    public void setBleMode(String bleMode) {
        this.bleMode = bleMode;
    }
}
