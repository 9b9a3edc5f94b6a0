// Stand-in for the EZVIZ open SDK (not served here): the SDK entry point, answering as a camera cloud whose accounts (one per
// access token) hold only the cameras added to them (none at first). The cloud knows the cameras in CAMERAS (its data): each
// is online with one channel, says whether it talks, turns (PTZ) and records a clip at the top of every hour; any other
// serial is a camera that never came online, so its players fail. Calls on a device the account lacks throw BaseException
// (device does not exist).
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

    /** the cameras online at this cloud: serial, talk ("talk": full duplex, "-": none), PTZ ("ptz" or "-") */
    private static final String[][] CAMERAS = {
            {"C60000001", "talk", "ptz"},
            {"C60000002", "-", "-"},
            {"D80000001", "talk", "-"},
    };
    /** length of the clip each online camera records at the top of every hour */
    private static final int CLIP_SECONDS = 10;

    private Application application;
    private String accessToken;
    /** access token -> serials of the account's cameras */
    private final Map<String, Set<String>> accounts = new HashMap<>();
    /** serial -> pan and tilt steps, moved by PTZ starts */
    private final Map<String, int[]> ptzPositions = new HashMap<>();

    private EZOpenSDK() {
    }

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    /**
     * The flag is ignored in this stub, unlike the EZVIZ SDK, where it switches P2P streaming on
     * or off.
     */
    public static void enableP2P(boolean enable) {
    }

    public static synchronized boolean initLib(Application application, String appKey) {
        instance = new EZOpenSDK();
        instance.application = application;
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

    /**
     * pageIndex and pageSize are ignored here, so every camera of the account comes back in one
     * list, whereas the EZVIZ SDK returns one page of the account's devices.
     */
    public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        List<EZDeviceInfo> list = new ArrayList<>();
        for (String serial : account()) {
            EZDeviceInfo d = new EZDeviceInfo();
            d.setDeviceSerial(serial);
            d.setDeviceName("Camera " + serial);
            String[] known = known(serial);
            d.setStatus(known != null ? 1 : 2);
            d.setSupportTalk(known != null && known[1].equals("talk")
                    ? EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex : EZConstants.EZTalkbackCapability.EZTalkbackNoSupport);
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

    /**
     * This stub always reports that the device does not exist, whatever the serial or type, while
     * the EZVIZ SDK asks the cloud about that device.
     */
    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        EZProbeDeviceInfoResult result = new EZProbeDeviceInfoResult();
        result.setBaseException(notExist(deviceSerial));
        return result;
    }

    /**
     * verifyCode is ignored here and any serial is added, even one the cloud does not know,
     * whereas the EZVIZ SDK has the cloud check the code.
     */
    public synchronized boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        return account().add(deviceSerial);
    }

    public synchronized boolean deleteDevice(String deviceSerial) throws BaseException {
        if (!account().remove(deviceSerial)) {
            throw notExist(deviceSerial);
        }
        return true;
    }

    /**
     * This stub always throws that the device does not exist, even for the account's own cameras,
     * so encryption never changes, unlike the EZVIZ SDK, which sets it on the device.
     */
    public boolean setDeviceEncryptStatus(String deviceSerial, String verifyCode, boolean encrypt) throws BaseException {
        throw notExist(deviceSerial);
    }

    /** a start moves the camera one step that way (the stand-in keeps where it points); a stop ends the move */
    public synchronized boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        String[] camera = online(deviceSerial);
        if (!camera[2].equals("ptz")) {
            throw new BaseException("device does not support PTZ", EZConstants.EZErrorCode.PTZ_NOT_SUPPORT);
        }
        int[] position = ptzPositions.computeIfAbsent(deviceSerial, k -> new int[2]);
        if (action == EZConstants.EZPTZAction.EZPTZActionSTART) {
            int step = command == EZConstants.EZPTZCommand.EZPTZCommandLeft || command == EZConstants.EZPTZCommand.EZPTZCommandDown ? -1 : 1;
            position[command == EZConstants.EZPTZCommand.EZPTZCommandLeft || command == EZConstants.EZPTZCommand.EZPTZCommandRight ? 0 : 1] += step;
        }
        log("PTZ " + deviceSerial + " " + command + " " + action + ": pan " + position[0] + ", tilt " + position[1]);
        return true;
    }

    /** the clips the camera recorded in the span: one at the top of every hour that has begun, cut at now */
    public synchronized List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                               Calendar startTime, Calendar endTime) throws BaseException {
        online(deviceSerial);
        List<EZDeviceRecordFile> list = new ArrayList<>();
        Calendar hour = (Calendar) startTime.clone();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        for (; hour.before(endTime) && hour.getTimeInMillis() < now; hour.add(Calendar.HOUR_OF_DAY, 1)) {
            if (hour.getTimeInMillis() + CLIP_SECONDS * 1000L <= startTime.getTimeInMillis()) {
                continue;
            }
            EZDeviceRecordFile file = new EZDeviceRecordFile();
            file.setStartTime((Calendar) hour.clone());
            Calendar stop = (Calendar) hour.clone();
            stop.setTimeInMillis(Math.min(now, hour.getTimeInMillis() + CLIP_SECONDS * 1000L));
            file.setStopTime(stop);
            list.add(file);
        }
        return list;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        String[] camera;
        synchronized (this) {
            camera = account().contains(deviceSerial) ? known(deviceSerial) : null;
        }
        return new EZPlayer(application, deviceSerial, cameraNo, camera != null, camera != null && camera[1].equals("talk"));
    }

    /** the cloud's entry of an online camera, null for a serial it does not know */
    private static String[] known(String deviceSerial) {
        for (String[] camera : CAMERAS) {
            if (camera[0].equals(deviceSerial)) {
                return camera;
            }
        }
        return null;
    }

    /** the entry of the account's camera, which must be online */
    private String[] online(String deviceSerial) throws BaseException {
        if (!account().contains(deviceSerial)) {
            throw notExist(deviceSerial);
        }
        String[] camera = known(deviceSerial);
        if (camera == null) {
            throw new BaseException("device is offline", EZConstants.EZErrorCode.DEVICE_OFFLINE);
        }
        return camera;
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
