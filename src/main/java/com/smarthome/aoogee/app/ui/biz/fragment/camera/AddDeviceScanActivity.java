/*
 * Shows a camera preview that scans codes for adding a camera device; each decode beeps, vibrates
 * and shows the decoded text as a toast, or a failure message when the text is empty. Nothing
 * camera-related starts until PermissionX reports the scan permissions granted in initData; that
 * callback hooks the preview surface, opens the camera through CameraManager and prepares the
 * beep. The mHasSurfaceView flag is shared by the permission callback, the surface callbacks and
 * onResume, so the camera opens once the surface exists and reopens after a pause. The action
 * bar's right button swaps this screen for manual serial entry.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.norteren.org.views.MyActionBar;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.zxing.camera.CameraManager;
import com.smarthome.aoogee.app.ui.general.widget.zxing.decoding.CaptureActivityHandler;
import com.smarthome.aoogee.app.ui.general.widget.zxing.decoding.CodeInterface;
import com.smarthome.aoogee.app.ui.general.widget.zxing.decoding.InactivityTimer;
import com.smarthome.aoogee.app.ui.general.widget.zxing.view.ViewfinderView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.videogo.util.LocalValidate;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * 添加摄像头 - 扫码添加
 */

public class AddDeviceScanActivity extends BaseActivity{

    private static final int CODE_REQUEST_CAMERA = 100;

    private final String mSerialNoStr = null;
    private final String mSerialVeryCodeStr = null;
    private final String deviceType = "";
    private final LocalValidate mLocalValidate = null;

    /**
     * True while the preview surface exists; set by the permission callback or surfaceCreated and
     * cleared by surfaceDestroyed.
     */
    private boolean mHasSurfaceView;

    /**
     * Built in initCamera after the camera opens, and handed to the decoder through getHandler,
     * which reads this field at call time, so it returns null after onPause.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView mViewfinderView;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean mPlayBeep;
    private boolean mVibrate;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Left and right channel scale for MediaPlayer.setVolume, on its 0 to 1 range.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private SurfaceView mSurfaceView;
    /**
     * Both are reset to null in the permission callback and passed unchanged to
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    @Override
    public void initView() {

        // Keeps the display awake while the user lines up the code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MyActionBar myActionBar = findView(R.id.myActionBar);
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {

                startActivity(AddCameraInputSerialActivity.class);

                // Finishing removes the scanner from the back stack, so going back from manual
                // entry does not return here.
                finish();
            }
        });

        mViewfinderView = findView(R.id.viewfinder_view);
        mViewfinderView.setScanText("扫码添加设备");

        mSurfaceView = findView(R.id.preview_view);

    }

    @Override
    public void initData() {

        // Runs before the permission request, so it precedes the CameraManager.get() calls in
        // initCamera, onPause and onDestroy.
        CameraManager.init(mActivity);
        mHasSurfaceView = false;
        inactivityTimer = new InactivityTimer(mActivity);

        //申请摄像头权限
        PermissionX.init(this)
                .permissions(AppConfig.PermissionArr.SCAN_QRCODE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "扫码需要开启摄像头权限", "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // If any permission is denied, none of this runs: no camera, no beep
                        // player, and mVibrate stays false.
                        if (allGranted) {
                            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
                            // If the surface is already valid when permission arrives, the camera
                            // opens now; otherwise surfaceCreated opens it. The callback is added
                            // in both cases, so a surface recreated later also reopens the camera.
                            if (surfaceHolder.getSurface().isValid()) {
                                mHasSurfaceView = true;
                                initCamera(surfaceHolder);
                            }
                                surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                                    @Override
                                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                                        // Skips a second open when the flag was already set on the
                                        // immediate path above.
                                        if (!mHasSurfaceView) {
                                            mHasSurfaceView = true;
                                            initCamera(surfaceHolder);
                                        }
                                    }
                                    @Override
                                    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                                    }
                                    @Override
                                    public void surfaceDestroyed(SurfaceHolder arg0) {
                                        // With the flag cleared, onResume skips initCamera and the
                                        // next surfaceCreated opens the camera instead.
                                        mHasSurfaceView = false;
                                    }
                                });
                                // Android 3.0 and later ignore this type and set it automatically.
                                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                            decodeFormats = null;
                            characterSet = null;
                            mPlayBeep = true;
                            AudioManager audioService = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                            // Silent or vibrate ringer modes turn off the beep only; vibration is
                            // still enabled just below.
                            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                                mPlayBeep = false;
                            }
                            initBeepSound();
                            mVibrate = true;

                        }
                    }
                });

    }

    private void initBeepSound() {
        // The null check makes this run at most once per successful prepare.
        if (mPlayBeep && mediaPlayer == null) {
            // Points the volume keys at the music stream, the one the beep plays on.
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.paizhao);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // MediaPlayer keeps its own handle after setDataSource, so the asset descriptor is
                // closed right away.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // With no player, playBeepSoundAndVibrate skips the sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next decode's start() plays the sound from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Called once per decode result.
     */
    private void playBeepSoundAndVibrate() {
        if (mPlayBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {

        try {

            // If opening fails, the method returns before any handler exists, so the preview stays
            // without decoding until a later initCamera call succeeds.
            CameraManager.get().openDriver(surfaceHolder);

        } catch (IOException ioe) {

            return;

        } catch (RuntimeException e) {

            return;
        }

        // Only one decode handler runs at a time, even if the surface is recreated and the camera
        // reopened; onPause ends it, so a resume makes a new one.
        if (handler == null) {
            // Gives CaptureActivityHandler what it needs from this screen: the decode callback,
            // the viewfinder, the current handler, the activity and a redraw hook.
            CodeInterface codeInterface = new CodeInterface() {
                @Override
                public CodeCallBack getListener() {

                    return new CodeCallBack() {
                        @Override
                        public void handleDecode(Result result, Bitmap barcode) {

                            // Each decode counts as user activity for the inactivity timer.
                            inactivityTimer.onActivity();

                            playBeepSoundAndVibrate();

                            // The result only becomes a toast; no device is added or opened from
                            // here.
                            String resultString = result.getText();

                            //处理扫描结果（在界面上显示）
                            if (TextUtils.isEmpty(resultString)) {

                                BdToastUtil.show(getResources().getString(R.string.add_gateway_scan_code_fail_text));

                            } else {

                                BdToastUtil.show(resultString);

                            }

                        }

                        @Override
                        public ViewfinderView getViewfinderView() {

                            return mViewfinderView;
                        }

                        @Override
                        public Handler getHandler() {

                            return handler;
                        }

                        @Override
                        public Activity getActivity() {

                            return mActivity;
                        }

                        @Override
                        public void drawViewfinder() {

                            mViewfinderView.drawViewfinder();
                        }
                    };
                }
            };

            handler = new CaptureActivityHandler(codeInterface, decodeFormats, characterSet);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_device_scan;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera closed in onPause opens again on a surface that outlived the pause; a new
        // surface opens it in surfaceCreated.
        if (mHasSurfaceView) {
            initCamera(mSurfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler and the camera are released while paused, so the camera is not held
        // in the background.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Ends the decode handler and releases the camera opened in initCamera, the beep's player
        // and the inactivity timer.
        if (handler != null) {
            handler.quitSynchronously();
        }
        CameraManager.get().closeDriver();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The timer was created in initData, so it is non-null here.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void viewClickEvent(View v) {

    }
}
