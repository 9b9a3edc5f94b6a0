// Stand-in for the EZVIZ open SDK (not served here): the SDK entry point, answering as a cloud account that has no devices:
// lists are empty, calls on a device throw BaseException (device does not exist), players play nothing.
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EZOpenSDK {

    private static final String TAG = "EZOpenSDK";
    private static EZOpenSDK instance;
    private static boolean showLog;

    private String accessToken;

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

    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        log("getDeviceList: no devices");
        return new ArrayList<>();
    }

    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        EZProbeDeviceInfoResult result = new EZProbeDeviceInfoResult();
        result.setBaseException(notExist(deviceSerial));
        return result;
    }

    public boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        throw notExist(deviceSerial);
    }

    public boolean deleteDevice(String deviceSerial) throws BaseException {
        throw notExist(deviceSerial);
    }

    public boolean setDeviceEncryptStatus(String deviceSerial, String verifyCode, boolean encrypt) throws BaseException {
        throw notExist(deviceSerial);
    }

    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        throw notExist(deviceSerial);
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                               Calendar startTime, Calendar endTime) throws BaseException {
        throw notExist(deviceSerial);
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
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
