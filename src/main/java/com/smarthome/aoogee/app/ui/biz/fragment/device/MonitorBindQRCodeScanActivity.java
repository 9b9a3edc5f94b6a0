/*
 * Scans a QR code with the camera and hands the decoded text back to the caller. initData sets up
 * CameraManager, an InactivityTimer and the camera permission request. initScanner runs after
 * permission is granted and on every onResume; it opens the camera once the preview surface exists
 * and creates the CaptureActivityHandler, which works with this activity through the CodeCallBack.
 * A decode vibrates, plays the beep when enabled, then finishes with result code 2001 and the text
 * under SCAN_RESULT. The action bar's right image finishes with 2002 and no data. onPause releases
 * the handler and camera, and onDestroy also releases the beep player and the timer.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.norteren.org.views.MyActionBar;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.zxing.camera.CameraManager;
import com.smarthome.aoogee.app.ui.general.widget.zxing.decoding.CaptureActivityHandler;
import com.smarthome.aoogee.app.ui.general.widget.zxing.decoding.CodeInterface;
import com.smarthome.aoogee.app.ui.general.widget.zxing.decoding.InactivityTimer;
import com.smarthome.aoogee.app.ui.general.widget.zxing.view.ViewfinderView;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.io.IOException;
import java.util.List;

public class MonitorBindQRCodeScanActivity extends BaseSupportActivity {
    /**
     * Extra key under which the decoded text is returned with result code 2001.
     */
    public static final String SCAN_RESULT = "scan_result";
    public static final String MONITOR_EPID = "monitor_epid";
    //震动时间
    private static final long VIBRATE_DURATION = 200L;
    private static final int CODE_REQUEST_CAMERA = 100;
    //音量
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * 是否声音
     */
    private boolean mPlayBeep;
    /**
     * 是否震动
     */
    private boolean mVibrate;
    MediaPlayer mediaPlayer;
    ViewfinderView mViewfinderView;
    SurfaceView mSurfaceView;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; it decides whether initScanner can
     * open the camera at once or must wait for the surface.
     */
    private boolean mHasSurfaceView = false;
    /**
     * Created in initCamera and set to null in onPause, so each resume builds a new one.
     */
    CaptureActivityHandler mCaptureActivityHandler;
    MyActionBar myActionBar;

    /**
     * Created in initData, told of activity on each decode and shut down in onDestroy.
     */
    InactivityTimer inactivityTimer;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_monitor_qrcode_scan;
    }

    @Override
    public void initView() {
        mViewfinderView = findView(R.id.viewfinder_view);
        mSurfaceView = findView(R.id.preview_view);
        myActionBar = findView(R.id.myActionBar);
    }

    @Override
    public void initData() {
        mViewfinderView.setScanText("请扫描设备机身或说明书上的二维码");
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Closing returns result code 2002 with no intent, unlike the 2001 sent with a
                // scan result.
                setResult(2002);
                finish();
            }
        });

        //初始化CameraManager
        CameraManager.init(this);
        inactivityTimer = new InactivityTimer(mActivity);

        //permissions
        PermissionX.init(this)
                .permissions(AppConfig.PermissionArr.SCAN_QRCODE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "扫码需要允许摄像头权限", "我知道了", "取消");
                    }
                }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                // When any permission is denied the scanner is not started here.
                if (allGranted) {
                    initScanner();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera that onPause released; it also runs after the permission result, so
        // initScanner can run more than once.
        initScanner();
    }

    private void initScanner() {
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        if (mHasSurfaceView) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // initScanner may register several callbacks; this check lets only the first
                    // surfaceCreated open the camera.
                    if (!mHasSurfaceView) {
                        mHasSurfaceView = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    mHasSurfaceView = false;
                }
            });
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // The beep is turned off whenever the ringer is silent or vibrate-only, while vibration
        // stays on in every mode.
        mPlayBeep = true;
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(getApplication().AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mPlayBeep = false;
        }
        initBeepSound();
        mVibrate = true;
    }

    private void initBeepSound() {
        // The player is built once and reused across resumes; it is not built at all while the
        // beep is off.
        if (mPlayBeep && mediaPlayer == null) {
            // Lets the volume keys change the music stream the beep plays on.
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Rewinds after each play so the next start begins at the start of the sound.
                    mediaPlayer.seekTo(0);
                }
            });
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.record);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // Nulling the player after a load failure makes playBeepSoundAndVibrate skip the
                // sound but still vibrate.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (mPlayBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(mActivity.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            // A failed open returns before any handler is created, so nothing is decoded until the
            // next resume tries again.
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        // Gives the decoding classes the viewfinder, the current handler and the activity, and
        // receives each decoded result.
        CodeInterface codeInterface = new CodeInterface() {
            @Override
            public CodeCallBack getListener() {
                return new CodeCallBack() {
                    @Override
                    public void handleDecode(Result rawResult, Bitmap barcode) {
                        inactivityTimer.onActivity();
                        // Feedback comes before finish, so the beep and vibration start while the
                        // activity closes.
                        playBeepSoundAndVibrate();
                        String value = rawResult.getText();
                        BdToastUtil.show("扫描成功");
                        Intent intent = new Intent();
                        intent.putExtra(SCAN_RESULT, value);

                        // The raw decoded text is returned unparsed; MonitorBindFragment splits it
                        // on '\r'.
                        setResult(2001, intent);
                        finish();
                    }

                    @Override
                    public ViewfinderView getViewfinderView() {
                        return mViewfinderView;
                    }

                    @Override
                    public Handler getHandler() {
                        // Returns the field as it is when called, so it is null before the handler
                        // is assigned and after onPause.
                        return mCaptureActivityHandler;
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
        // Only one decode handler runs at a time; onPause ends it, so a resume starts a new one.
        if (mCaptureActivityHandler == null) {
            mCaptureActivityHandler = new CaptureActivityHandler(codeInterface, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera and its decode handler are released while paused; onResume opens them again
        // through initScanner.
        if (mCaptureActivityHandler != null) {
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }
        // Camera errors on release are caught and logged so that pausing does not crash.
        try {
            CameraManager.get().stopPreview();
            CameraManager.get().closeDriver();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closes the camera again on destroy, with the same catch.
            CameraManager.get().stopPreview();
            CameraManager.get().closeDriver();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            // Releasing and nulling the player frees its audio resources.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        inactivityTimer.shutdown();
    }

    @Override
    public void viewClickEvent(View v) {
    }
}
