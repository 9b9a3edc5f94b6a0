/*
 * Wraps the Ezviz open SDK for the app: it loads device lists on background tasks, drives a single
 * EZPlayer for live view, camera switching and recorded playback, and deletes devices. The live
 * view, camera switch and playback entry points set the SDK's access token and app key, release
 * any current player, create a new one, attach a Handler that turns SDK messages into
 * EZUtilPlayListener calls, and then start streaming. Play failures go through handlePlayError,
 * which shows a toast, may ask for the device verify code and replay, and then reports onFailed.
 * The current player, device, surface and listeners live in instance fields shared by all these
 * paths, so setPlayListener must be called before any play method, and stop releases the player.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.third.ezdevice.DataManager;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EZCameraUtil {

    private static final String TAG = "EZCameraUtil";
    /**
     * Used for network checks, reading the logged-in member's login info, building the verify-code
     * dialog and resolving error-tip resources.
     */
    private final Context mContext;
    /**
     * Holds the latest getCameraList result; this same instance is passed to onSuccess, so a later
     * load replaces the contents a caller is holding.
     */
    private final List<EZDeviceInfo> mList_ezdeviceInfo = new ArrayList<>();
    private final List<EZDeviceInfo> mList_ys7UserDeviceInfo = new ArrayList<>();
    /**
     * Set by getCameraList; the task reads this field when it finishes, so a second call before
     * the first completes sends both results to the newer listener.
     */
    private EZUtilLoadListener mLoadListener;
    private EZUtilLoadListener mYs7UserLoadListener;
    /**
     * The device being played, kept so handlePlayError and the verify-code dialog can clear or
     * store its code and replay it.
     */
    private EZDeviceInfo mEZDeviceInfo_play;
    /**
     * Never null-checked before use, so setPlayListener must run before any play, seek or error
     * path fires.
     */
    private EZUtilPlayListener mPlayListener;
    /**
     * At most one player is held; each new live view, camera switch or playback releases the old
     * one before creating its replacement.
     */
    private EZPlayer mEZPlayer;
    /**
     * Remembered so the verify-code dialog can replay onto the same surface after the user enters
     * a code.
     */
    private SurfaceHolder mSurfaceHolder;
    private EZUtilDeleteListener mEZUtilDeleteListener;
    /**
     * Kept as a field so the click callback created inside showVideoPwdDialog can dismiss the
     * dialog it belongs to.
     */
    DialogCommonView dialogCommonView;
    /**
     * Copied from the device on each play; the value 1 is the only one that makes the player
     * receive a stored verify code.
     */
    private int mIsEncrypt;

    public EZCameraUtil(Context context) {
        mContext = context;
    }

    /**
     * Looks up a camera by list index. It returns null when the device is null, has no cameras,
     * has no list, or the index is past the end, e.g. position 2 with two cameras; a negative
     * position is not guarded and must not be passed.
     */
    private EZCameraInfo getCameraInfoFromDevice(EZDeviceInfo ezDeviceInfo, int position) {
        if (ezDeviceInfo == null) {
            return null;
        }

        if (ezDeviceInfo.getCameraNum() <= 0 || ezDeviceInfo.getCameraInfoList() == null
                || ezDeviceInfo.getCameraInfoList().size() <= position) {
            return null;
        }

        return ezDeviceInfo.getCameraInfoList().get(position);
    }

    /**
     * Matches on the camera number rather than the list index, returning the first camera whose
     * number equals cameraNo, or null when none matches or the device is null; a non-null device
     * is expected to carry a non-null camera list.
     */
    public EZCameraInfo getCameraInfoFromCameraNo(EZDeviceInfo ezDeviceInfo, int cameraNo) {
        if (ezDeviceInfo != null) {
            for (EZCameraInfo item : ezDeviceInfo.getCameraInfoList()) {
                if (cameraNo == item.getCameraNo()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Runs GetCamersInfoListTask off the main thread; the result arrives on the main thread
     * through the listener.
     */
    public void getCameraList(EZUtilLoadListener listener) {
        //网络请求耗时，建议放到子线程
        mLoadListener = listener;
        GetCamersInfoListTask getCameraInfoListTask = new GetCamersInfoListTask();
        getCameraInfoListTask.execute();
    }

    /**
     * Same flow as getCameraList, but the task uses the ys7 user's token and app key and fills a
     * separate list.
     */
    public void getYs7UserCameraList(EZUtilLoadListener listener) {
        //网络请求耗时，建议放到子线程
        mYs7UserLoadListener = listener;
        GetCamersInfoListTask2 getCameraInfoListTask = new GetCamersInfoListTask2();
        getCameraInfoListTask.execute();
    }


    /**
     * Starts live view of one camera. The device serial comes from ezDeviceInfo and the channel
     * from ezCameraInfo, which must be non-null.
     */
    public void playVideo(final EZDeviceInfo ezDeviceInfo, EZCameraInfo ezCameraInfo, SurfaceHolder surfaceHolder, String accessToken, String ysAppKey) {
        if (ezDeviceInfo == null) {
            return;
        }
        // Recorded before anything can fail, so a later error or verify-code replay refers to this
        // device and surface.
        mEZDeviceInfo_play = ezDeviceInfo;
        mSurfaceHolder = surfaceHolder;
        mIsEncrypt = ezDeviceInfo.getIsEncrypt();
        // Releasing first keeps only one player alive; the old one's handler would otherwise keep
        // feeding the shared listener.
        if (mEZPlayer != null) {
            mEZPlayer.release();
            mEZPlayer = null;
        }

        // Token and key are set on the SDK singletons, so they apply to the player created next
        // and to any later SDK call until another method overwrites them.
        EZOpenSDK.getInstance().setAccessToken(accessToken);
        EzvizAPI.getInstance().setAppKey(ysAppKey);
        mEZPlayer = EZOpenSDK.getInstance().createPlayer(ezDeviceInfo.getDeviceSerial(), ezCameraInfo.getCameraNo());
        // The player is already created at this point; without network it is left unstarted and
        // the listener gets no callback, only the toast.
        if (!ConnectionDetector.isNetworkAvailable(mContext)) {
            BdToastUtil.show("视频播放失败，请检查您的网络");
            return;
        }

        // For encrypted devices the code stored in DataManager for this serial is handed to the
        // player before it starts.
        if (mIsEncrypt == 1) {
            // 加密的设备需要提供设备密码
            mEZPlayer.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(ezCameraInfo.getDeviceSerial()));
        }

        // The callback turns the SDK's stage messages into steps of progress: 0 right after start,
        // then 20 for message 100, and 40, 60, 80 for 125, 126, 127, until success or failure.
        mEZPlayer.setHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 根据播放器消息更新加载进度或处理结果
                switch (msg.what) {
                    case 100:
                        mPlayListener.onLoading(20);
                        break;
                    case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS:
                        mPlayListener.onSuccess();
                        break;
                    // A failure without an ErrorInfo object is ignored; otherwise the stream is
                    // stopped first and the error code is handled.
                    case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                        if (msg.obj != null) {
                            if (mEZPlayer != null) {
                                mEZPlayer.stopRealPlay();
                            }
                            final ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                            handlePlayError(errorInfo.errorCode);
                        }
                        break;
                    case 125:
                        mPlayListener.onLoading(40);
                        break;
                    case 126:
                        mPlayListener.onLoading(60);
                        break;
                    case 127:
                        mPlayListener.onLoading(80);
                        break;
                    default:
                        Log.i(TAG, "handleMessage: " + msg.what);
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        }));

        // The surface is cleared and then bound, so the player draws only into the holder passed
        // in.
        mEZPlayer.setSurfaceHold(null);
        mEZPlayer.setSurfaceHold(surfaceHolder);
        // Only live view through this method turns the speakerphone on; changeCamera and playback
        // leave it as the SDK default.
        mEZPlayer.setSpeakerphoneOn(true);
        mEZPlayer.startRealPlay();
        // Reported synchronously, so the listener sees 0 before any SDK message arrives.
        mPlayListener.onLoading(0);

    }


    /**
     * Uses the logged-in member's access token and the app's own key.
     */
    public void playVideo(final EZDeviceInfo ezDeviceInfo, EZCameraInfo ezCameraInfo, SurfaceHolder surfaceHolder) {
        playVideo(ezDeviceInfo, ezCameraInfo, surfaceHolder, StoreAppMember.getInstance().getLoginInfo(mContext).getAccessToken(), AppConfig.EZ_APP_KEY);
    }


    /**
     * Live view by camera number instead of a camera object; the handler reports only success and
     * failure, so no intermediate progress steps follow the initial 0.
     */
    public void changeCamera(final EZDeviceInfo ezDeviceInfo, int cameraNo, SurfaceHolder surfaceHolder, String accessToken, String ysAppKey) {
        if (ezDeviceInfo == null) {
            return;
        }

        mEZDeviceInfo_play = ezDeviceInfo;
        mSurfaceHolder = surfaceHolder;
        mIsEncrypt = ezDeviceInfo.getIsEncrypt();
        if (mEZPlayer != null) {
            mEZPlayer.release();
            mEZPlayer = null;
        }

        EZOpenSDK.getInstance().setAccessToken(accessToken);
        EzvizAPI.getInstance().setAppKey(ysAppKey);
        mEZPlayer = EZOpenSDK.getInstance().createPlayer(ezDeviceInfo.getDeviceSerial(),
                cameraNo);
        if (!ConnectionDetector.isNetworkAvailable(mContext)) {
            BdToastUtil.show("视频播放失败，请检查您的网络");
            return;
        }

        if (mIsEncrypt == 1) {
            // 加密的设备需要提供设备密码
            mEZPlayer.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(ezDeviceInfo.getDeviceSerial()));
        }

        mEZPlayer.setHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS) {
                    mPlayListener.onSuccess();

                } else if (msg.what == EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL) {
                    if (msg.obj != null) {
                        if (mEZPlayer != null) {
                            mEZPlayer.stopRealPlay();
                        }
                        final ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        handlePlayError(errorInfo.errorCode);
                    }
                }
                return false;
            }
        }));

        mEZPlayer.setSurfaceHold(null);
        mEZPlayer.setSurfaceHold(surfaceHolder);
        mEZPlayer.startRealPlay();
        mPlayListener.onLoading(0);
    }


    /**
     * Same credentials as the short playVideo overload.
     */
    public void changeCamera(final EZDeviceInfo ezDeviceInfo, int cameraNo, SurfaceHolder surfaceHolder) {
        changeCamera(ezDeviceInfo, cameraNo, surfaceHolder, StoreAppMember.getInstance().getLoginInfo(mContext).getAccessToken(), AppConfig.EZ_APP_KEY);
    }


    /**
     * Plays one recorded file with the same release, credential, network and verify-code steps as
     * playVideo, then calls startPlayback with the record file.
     */
    public void playPlayback(final EZDeviceInfo ezDeviceInfo, EZCameraInfo ezCameraInfo, EZDeviceRecordFile recordFile, SurfaceHolder surfaceHolder, String accessToken, String ysAppKey) {
        if (ezDeviceInfo == null) {
            return;
        }

        mEZDeviceInfo_play = ezDeviceInfo;
        mSurfaceHolder = surfaceHolder;
        mIsEncrypt = ezDeviceInfo.getIsEncrypt();
        if (mEZPlayer != null) {
            mEZPlayer.release();
            mEZPlayer = null;
        }

        EZOpenSDK.getInstance().setAccessToken(accessToken);
        EzvizAPI.getInstance().setAppKey(ysAppKey);
        mEZPlayer = EZOpenSDK.getInstance().createPlayer(ezDeviceInfo.getDeviceSerial(),
                ezCameraInfo.getCameraNo());
        if (!ConnectionDetector.isNetworkAvailable(mContext)) {
            BdToastUtil.show("视频播放失败，请检查您的网络");
            return;
        }

        if (mIsEncrypt == 1) {
            // 加密的设备需要提供设备密码
            mEZPlayer.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(ezDeviceInfo.getDeviceSerial()));
        }

        mEZPlayer.setHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages 205 and 206 are handled here as success and failure respectively; any
                // other code is only logged.
                switch (msg.what) {
                    case 205:
                        mPlayListener.onSuccess();
                        break;
                    case 206:
                        if (msg.obj != null) {
                            if (mEZPlayer != null) {
                                mEZPlayer.stopRealPlay();
                            }
                            ErrorInfo errorInfo = (ErrorInfo) msg.obj;

                            handlePlayError(errorInfo.errorCode);
                        }
                        break;
                    default:
                        Log.e(TAG, "handleMessage: " + msg.what);
                }
                return false;
            }
        }));

        mEZPlayer.setSurfaceHold(null);
        mEZPlayer.setSurfaceHold(surfaceHolder);
        mEZPlayer.startPlayback(recordFile);
        mPlayListener.onLoading(0);
    }

    public void playPlayback(final EZDeviceInfo ezDeviceInfo, EZCameraInfo ezCameraInfo, EZDeviceRecordFile recordFile, SurfaceHolder surfaceHolder) {
        playPlayback(ezDeviceInfo, ezCameraInfo, recordFile, surfaceHolder, StoreAppMember.getInstance().getLoginInfo(mContext).getAccessToken(), AppConfig.EZ_APP_KEY);
    }


    /**
     * Restarts recorded playback over a time range. Unlike the other play methods it keeps an
     * existing player and only creates one when none is held, and mSurfaceHolder and mIsEncrypt
     * are not updated.
     */
    public void seekPlayback(final EZDeviceInfo ezDeviceInfo, EZCameraInfo ezCameraInfo, Calendar offsetTime, Calendar stopTime, SurfaceHolder surfaceHolder, String accessToken, String ysAppKey) {
        if (ezDeviceInfo == null) {
            return;
        }
        mEZDeviceInfo_play = ezDeviceInfo;
        // Checked before creating a player, so with no network nothing is created or changed apart
        // from mEZDeviceInfo_play.
        if (!ConnectionDetector.isNetworkAvailable(mContext)) {
            BdToastUtil.show("视频播放失败，请检查您的网络");
            return;
        }
        if (mEZPlayer == null) {
            // 需要重新创建player

            EZOpenSDK.getInstance().setAccessToken(accessToken);
            EzvizAPI.getInstance().setAppKey(ysAppKey);
            mEZPlayer = EZOpenSDK.getInstance().createPlayer(ezDeviceInfo.getDeviceSerial(),
                    ezCameraInfo.getCameraNo());
            if (ezDeviceInfo.getIsEncrypt() == 1) {
                // 加密的设备需要提供设备密码
                mEZPlayer.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(ezDeviceInfo.getDeviceSerial()));
            }

            mEZPlayer.setSurfaceHold(null);
            // The surface is only bound for a newly created player; a reused player keeps the
            // surface it already had.
            mEZPlayer.setSurfaceHold(surfaceHolder);
        }
        // The handler is replaced on every seek, so only the latest callback reports to the
        // listener.
        mEZPlayer.setHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case 205: {
                        mPlayListener.onSuccess();
                    }
                    break;
                    case 206: {

                        if (msg.obj != null) {
                            if (mEZPlayer != null) {
                                mEZPlayer.stopRealPlay();
                            }
                            ErrorInfo errorInfo = (ErrorInfo) msg.obj;

                            handlePlayError(errorInfo.errorCode);
                        }
                    }
                    break;
                    default:
                        Log.e(TAG, "handleMessage: " + msg.what);
                }
                return false;
            }
        }));
        // The running playback is stopped before starting again from offsetTime to stopTime.
        mEZPlayer.stopPlayback();
        // 从指定时间段重新开始回放
        mEZPlayer.startPlayback(offsetTime, stopTime);
        mPlayListener.onLoading(0);
    }


    /**
     * Same credentials as the other short overloads.
     */
    public void seekPlayback(final EZDeviceInfo ezDeviceInfo, EZCameraInfo ezCameraInfo, Calendar offsetTime, Calendar stopTime, SurfaceHolder surfaceHolder) {
        seekPlayback(ezDeviceInfo, ezCameraInfo, offsetTime, stopTime, surfaceHolder, StoreAppMember.getInstance().getLoginInfo(mContext).getAccessToken(), AppConfig.EZ_APP_KEY);
    }


    /**
     * Ends live view and frees the player; afterwards getEZPlayer returns null and a new play call
     * is needed.
     */
    public void stop() {
        LocalInfo localInfo = LocalInfo.getInstance();
        // The stored sound flag is cleared first, so the check that follows takes the closeSound
        // branch whenever a player exists.
        if (localInfo != null && localInfo.isSoundOpen()) {
            localInfo.setSoundOpen(false);
            if (mEZPlayer != null) {
                if (localInfo.isSoundOpen()) {
                    mEZPlayer.openSound();
                } else {
                    mEZPlayer.closeSound();
                }
            }
        }

        if (mEZPlayer != null) {
            // Detaching the handler before stopping means no message reaches the listener after
            // release.
            mEZPlayer.setHandler(null);
            mEZPlayer.stopRealPlay();
            mEZPlayer.release();
            mEZPlayer = null;
        }
    }

    /**
     * Restarts the live stream on the current player with its existing handler; does nothing when
     * no player is held.
     */
    public void resumePlayer() {
        if(mEZPlayer!=null){
            mEZPlayer.startRealPlay();
        }
    }

    /**
     * Stops the stream but keeps the player, so resumePlayer can restart it.
     */
    public void pausePlayer() {
        if(mEZPlayer!=null){
            mEZPlayer.stopRealPlay();
        }
    }

    /**
     * 播放失败业务流程处理
     */
    private void handlePlayError(final int errorCode) {
        String errorTip = null;
        LogUtil.i("EZCameraUtil", "handlePlayError: errorCode:" + errorCode);
        switch (errorCode) {
            case 380045:
                errorTip = "设备连接数过大，停止其他连接后再试试吧";
                break;
            case 101011:
            case 120005: // 不提示
            {
            }
            break;

            case 395416: // 设备直连取流连接数量过大
            {
                errorTip = "设备直连取流连接数量过大";
            }
            break;

            case 400903: // 请在萤石客户端关闭终端绑定
            {
                errorTip = "请在萤石客户端关闭终端绑定";
            }
            break;
            // 需要验证码（设备验证码或访问码）
            case 400035:
            case 400036:
            {
                // The stored code is cleared so that a wrong code is not reused, and the dialog
                // asks for a new one; onFailed still follows with a null tip.
                DataManager.getInstance().setDeviceSerialVerifyCode(mEZDeviceInfo_play.getDeviceSerial(), null);
                showVideoPwdDialog();
            }
            break;
            case 400034: // 连接设备异常
            {

                errorTip = "播放失败，连接设备异常";
            }
            break;
            case 400901: // 设备不在线
            {
                errorTip = "设备不在线";
            }
            ;
            break;
            case 400902:
                return;


            default: // 其他错误码
            {
                errorTip = Utils.getErrorTip(mContext, R.string.realplay_play_fail,
                        errorCode);
            }
            break;
        }

        // TextUtils.isEmpty also covers the null tip of the silent codes.
        if (!TextUtils.isEmpty(errorTip)) {
            BdToastUtil.show(errorTip);
            Log.e(TAG, "handlePlayError: " + errorTip);
        }
        // Runs for every code except 400902, including the silent ones and the verify-code path.
        mPlayListener.onFailed(errorTip);

    }


    /**
     * Asks for the device verify code. On confirm with a non-empty code it stores the code for the
     * played device's serial, syncs the encryption status on a background thread and replays at
     * once; an empty code only shows a toast and leaves the dialog open.
     */
    private void showVideoPwdDialog() {
        dialogCommonView = new DialogCommonView(mContext, new DialogCommonView.OnEditClickListener() {
            @Override
            public void onNameEdit(final String verifyCode) {
                if (TextUtils.isEmpty(verifyCode)) {
                    BdToastUtil.show("验证码为空");
                } else {
                    dialogCommonView.dismiss();
                    // Stored before replaying so that playVideo's encrypted branch reads this code
                    // from DataManager.
                    DataManager.getInstance().setDeviceSerialVerifyCode(mEZDeviceInfo_play.getDeviceSerial(), verifyCode);
                    // With no player held, for instance after stop, the code is stored but nothing
                    // is replayed.
                    if (mEZPlayer != null) {
                        // 同步设备加密状态，失败不做提示
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    EZOpenSDK.getInstance().setAccessToken(StoreAppMember.getInstance().getLoginInfo(mContext).getAccessToken());
                                    EzvizAPI.getInstance().setAppKey(AppConfig.EZ_APP_KEY);
                                    EZOpenSDK.getInstance().setDeviceEncryptStatus(mEZDeviceInfo_play.getDeviceSerial(), verifyCode, true);
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();

                        // Replays the device's first camera in its list, not necessarily the
                        // camera that failed, with the member's credentials and the remembered
                        // surface.
                        playVideo(mEZDeviceInfo_play, mEZDeviceInfo_play.getCameraInfoList().get(0), mSurfaceHolder);
                    }
                }

            }
        });
        // The dialog is shown first and then given its title, buttons, hint and tip text.
        dialogCommonView.show();

        String editHint = "请输入视频图片加密密码";
        String userTip = "您的视频已加密，请输入密码进行查看，初始密码为机身标签上的验证码，如果没有验证码，请输入ABCDEF(密码区分大小写)";
        dialogCommonView.setEditDialogViewShow(true, true, "密码", "取消", "确定", editHint, userTip);
    }


    /**
     * Stores the listener in a shared field and runs the deletion in the background; a second
     * delete before the first finishes reports both results to the newer listener.
     */
    public void delete(EZDeviceInfo deviceInfo, EZUtilDeleteListener listener) {
        mEZUtilDeleteListener = listener;
        new DeleteDeviceTask(deviceInfo).execute();
    }

    public void setPlayListener(EZUtilPlayListener listener) {
        mPlayListener = listener;
    }

    /**
     * Null before the first play and after stop.
     */
    public EZPlayer getEZPlayer() {
        return mEZPlayer;
    }

    /**
     * onFailed receives the message string built by the load task.
     */
    public interface EZUtilLoadListener {
        void onSuccess(List<EZDeviceInfo> ezDeviceInfoList);

        void onFailed(Object obj);
    }


    /**
     * onLoading receives a percentage between 0 and 80; onFailed receives the error tip, which may
     * be null.
     */
    public interface EZUtilPlayListener {
        void onLoading(int i);

        void onSuccess();

        void onFailed(Object obj);
    }

    /**
     * onFailed always receives an empty string; the reason is shown only as a toast.
     */
    public interface EZUtilDeleteListener {
        void onSuccess();

        void onFailed(Object obj);
    }

    /**
     * Loads the member's device list in the background and drops excluded serials; a failure
     * message set in the background is reported from onPostExecute instead of the list.
     */
    private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

        private String mFailMsg;

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... arg) {
            try {
                // The failure message is kept here and reported from onPostExecute on the main
                // thread, instead of onSuccess.
                if (!ConnectionDetector.isNetworkAvailable(mContext)) {
                    mFailMsg = "视频加载失败，请检查您的网络";
                    return null;
                }
                // The member's token and app key are set before the SDK call, replacing any ys7
                // user credentials set by the other task.
                EZOpenSDK.getInstance().setAccessToken(StoreAppMember.getInstance().getLoginInfo(mContext).getAccessToken());
                EzvizAPI.getInstance().setAppKey(AppConfig.EZ_APP_KEY);

                // Requests the first page of up to 100 devices; devices beyond that are not
                // loaded.
                List<EZDeviceInfo> deviceList = EZOpenSDK.getInstance().getDeviceList(0, 100);
                // The excluded serials arrive as one string joined by AppConfig.SEPARATOR_DOTE;
                // for example two serials joined by that separator exclude exactly those two
                // devices.
                String noDataScopeIpc = StoreAppMember.getInstance().getLoginInfo(mContext).getNoDataScopeIpc();
                List<String> noDataScope = new ArrayList<>();
                if (!StringUtils.isEmpty(noDataScopeIpc)) {
                    noDataScope.addAll(Arrays.asList(noDataScopeIpc.split(AppConfig.SEPARATOR_DOTE)));
                }

                List<EZDeviceInfo> list = new ArrayList<>();
                if (deviceList != null) {
                    for (EZDeviceInfo item : deviceList) {
                        if (!noDataScope.contains(item.getDeviceSerial())) {
                            list.add(item);
                        }
                    }
                }
                return list;
            } catch (BaseException  | NullPointerException e) {
                String message = e.getMessage();
                if (mLoadListener != null) {
                    mFailMsg = "视频加载失败:" + message;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<EZDeviceInfo> result) {
            super.onPostExecute(mList_ezdeviceInfo);
            // On failure the stored list keeps its previous contents.
            if (mFailMsg != null) {
                mLoadListener.onFailed(mFailMsg);
                return;
            }
            // A successful load with no devices still calls onSuccess, with an empty list.
            mList_ezdeviceInfo.clear();
            if (null != result && !result.isEmpty()) {
                mList_ezdeviceInfo.addAll(result);
            }

            mLoadListener.onSuccess(mList_ezdeviceInfo);
        }
    }


    /**
     * 获取萤石设备列表
     */
    private class GetCamersInfoListTask2 extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

        private String mFailMsg;

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... arg) {
            try {
                if (!ConnectionDetector.isNetworkAvailable(mContext)) {
                    mFailMsg = "视频加载失败，请检查您的网络";
                    return null;
                }
                // With no ys7 user the task returns null without a failure message, so
                // onPostExecute clears the list and reports onSuccess with an empty list.
                if (StoreAppMember.getInstance().getYs7User() == null) {
                    return null;
                }


                // These credentials stay on the SDK singletons afterwards; the play and delete
                // paths set the member's again before their own calls.
                EZOpenSDK.getInstance().setAccessToken(StoreAppMember.getInstance().getYs7User().getAccessToken());
                EzvizAPI.getInstance().setAppKey(StoreAppMember.getInstance().getYs7User().getAppKey());

                List<EZDeviceInfo> deviceList = EZOpenSDK.getInstance().getDeviceList(0, 100);
                // The exclusion list still comes from the logged-in member's login info, not from
                // the ys7 user.
                String noDataScopeIpc = StoreAppMember.getInstance().getLoginInfo(mContext).getNoDataScopeIpc();
                List<String> noDataScope = new ArrayList<>();
                if (!StringUtils.isEmpty(noDataScopeIpc)) {
                    noDataScope.addAll(Arrays.asList(noDataScopeIpc.split(AppConfig.SEPARATOR_DOTE)));
                }

                List<EZDeviceInfo> list = new ArrayList<>();
                if (deviceList != null) {
                    for (EZDeviceInfo item : deviceList) {
                        if (!noDataScope.contains(item.getDeviceSerial())) {
                            list.add(item);
                        }
                    }
                }
                return list;
            } catch (BaseException  | NullPointerException e) {
                e.printStackTrace();
                String message = e.getMessage();
                mFailMsg = "视频加载失败:" + message;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<EZDeviceInfo> result) {
            super.onPostExecute(mList_ys7UserDeviceInfo);
            if (mFailMsg != null) {
                mYs7UserLoadListener.onFailed(mFailMsg);
                return;
            }

            // mList_ys7UserDeviceInfo is cleared on each load, so the list instance passed on holds
            // only the latest result.
            mList_ys7UserDeviceInfo.clear();
            if (null != result && !result.isEmpty()) {
                mList_ys7UserDeviceInfo.addAll(result);
            }

            mYs7UserLoadListener.onSuccess(mList_ys7UserDeviceInfo);

        }
    }


    /**
     * 对设备删除
     */
    private class DeleteDeviceTask extends AsyncTask<Void, Void, Boolean> {

        private final EZDeviceInfo mEZDeviceInfo;
        /**
         * Stays 0 on success; on failure it holds the SDK error code or 120006, which this task
         * also sets itself when there is no network.
         */
        private int mErrorCode = 0;

        public DeleteDeviceTask(EZDeviceInfo ezDeviceInfo) {
            mEZDeviceInfo = ezDeviceInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                if (!ConnectionDetector.isNetworkAvailable(mContext)) {
                    mErrorCode = 120006;
                    return false;
                }
                EZOpenSDK.getInstance().setAccessToken(StoreAppMember.getInstance().getLoginInfo(mContext).getAccessToken());
                EzvizAPI.getInstance().setAppKey(AppConfig.EZ_APP_KEY);
                EZOpenSDK.getInstance().deleteDevice(mEZDeviceInfo.getDeviceSerial());

                return true;
            } catch (BaseException e) {
                e.printStackTrace();
                // The code is read from the exception's ErrorInfo.
                mErrorCode = e.getObject().errorCode;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                BdToastUtil.show("删除成功");
                mEZUtilDeleteListener.onSuccess();
            } else {
                // 110002 and 120004 fail without a toast; 120010 shows its own toast and then
                // falls through to the generic failure toast as well; 120006 shows the network
                // toast; any other code shows the generic one.
                switch (mErrorCode) {
                    case 110002:
                    case 120004:
                        break;
                    case 120010:
                        BdToastUtil.show("验证码错误，请核对");
                    default:
                        BdToastUtil.show("删除失败");
                        break;
                    case 120006:
                        BdToastUtil.show("删除失败，请检查您的网络");
                        break;
                }

                mEZUtilDeleteListener.onFailed("");
            }
        }
    }
}
