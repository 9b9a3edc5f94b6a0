// Stand-in for the EZVIZ open SDK (not served here): the SDK entry point, answering as a camera cloud whose accounts (one per
// access token) hold only the cameras added to them (none at first); such a camera has one channel and is offline, so
// players play nothing. Calls on a device the account lacks throw BaseException (device does not exist).
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EZOpenSDK {

    private static final String TAG = "EZOpenSDK";
    private static EZOpenSDK instance;
    private static boolean showLog;

    private String accessToken;
    /** access token -> serials of the account's cameras */
    private final Map<String, Set<String>> accounts = new HashMap<>();

    private EZOpenSDK() {
    }

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    public static void enableP2P(boolean enable) {
    }

    public static synchronized boolean initLib(Application application, String appKey) {
        instance = new EZOpenSDK();
        EzvizAPI.getInstance().setAppKey(appKey);
        return true;
    }

    /** null until initLib has run */
    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        List<EZDeviceInfo> list = new ArrayList<>();
        for (String serial : account()) {
            EZDeviceInfo d = new EZDeviceInfo();
            d.setDeviceSerial(serial);
            d.setDeviceName("Camera " + serial);
            d.setStatus(2);
            EZCameraInfo c = new EZCameraInfo();
            c.setDeviceSerial(serial);
            c.setCameraNo(1);
            c.setCameraName(serial + " channel 1");
            d.getCameraInfoList().add(c);
            list.add(d);
        }
        log("getDeviceList: " + list.size() + " devices");
        return list;
    }

    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        EZProbeDeviceInfoResult result = new EZProbeDeviceInfoResult();
        result.setBaseException(notExist(deviceSerial));
        return result;
    }

    public synchronized boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        return account().add(deviceSerial);
    }

    public synchronized boolean deleteDevice(String deviceSerial) throws BaseException {
        if (!account().remove(deviceSerial)) {
            throw notExist(deviceSerial);
        }
        return true;
    }

    public boolean setDeviceEncryptStatus(String deviceSerial, String verifyCode, boolean encrypt) throws BaseException {
        throw notExist(deviceSerial);
    }

    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        throw notExist(deviceSerial);
    }

    /** a camera of the account has one recording: the whole span asked for */
    public synchronized List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                               Calendar startTime, Calendar endTime) throws BaseException {
        if (!account().contains(deviceSerial)) {
            throw notExist(deviceSerial);
        }
        EZDeviceRecordFile file = new EZDeviceRecordFile();
        file.setStartTime(startTime);
        file.setStopTime(endTime);
        List<EZDeviceRecordFile> list = new ArrayList<>();
        list.add(file);
        return list;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    private Set<String> account() {
        return accounts.computeIfAbsent(String.valueOf(accessToken), k -> new LinkedHashSet<>());
    }

    private BaseException notExist(String deviceSerial) {
        log("device " + deviceSerial + " does not exist");
        return new BaseException("device does not exist", EZConstants.EZErrorCode.DEVICE_NOT_EXIST);
    }

    private static void log(String msg) {
        if (showLog) {
            Log.d(TAG, msg);
        }
    }
}
