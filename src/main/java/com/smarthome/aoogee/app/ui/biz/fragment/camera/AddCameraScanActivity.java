/*
 * Scans a QR code with the camera to get a camera serial number, a verification code and a device
 * type, then passes them to SeriesNumSearchActivity. initData sets up CameraManager and asks for
 * camera permission; once permission is granted the camera opens as soon as a preview surface
 * exists. initCamera then builds a CaptureActivityHandler whose callback receives the decoded
 * text. Each decode beeps and vibrates, and handleScanResult parses the text in one of two
 * formats, a URL form or a line-separated form. isValidate then checks the serial locally and
 * checks the network before launching the search screen. onPause releases the decoder and the
 * camera, and onResume opens them again while the surface still exists.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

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
import com.videogo.exception.BaseException;
import com.videogo.util.Base64;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalValidate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Vector;

/**
 * @Description:添加摄像机扫描界面
 */
public class AddCameraScanActivity extends BaseActivity
{

    private ViewfinderView mViewfinderView;
    private SurfaceView mSurfaceView;
    /**
     * These three fields are reset to empty at the start of each parse and sent in the bundle by
     * isValidate, so values from an earlier scan never carry over.
     */
    private String mSerialNoStr  = null;
    private String mSerialVeryCodeStr = null;
    private static final int CODE_REQUEST_CAMERA = 100;
    private String deviceType= "";

    /**
     * Non-null only from initCamera until onPause; the decode callback's getHandler reads this
     * field at call time rather than a copy.
     */
    private CaptureActivityHandler handler;

    /**
     * 是否surfaceView对象
     */
    private boolean mHasSurfaceView;

    private InactivityTimer inactivityTimer;

    /**
     * Stays null when the beep is disabled or preparing the sound failed, and
     * playBeepSoundAndVibrate checks for that.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Both flags start false and are set only after permission is granted, so a denied request
     * gives neither sound nor vibration.
     */
    private boolean mPlayBeep;

    private boolean mVibrate;

    /**
     * Vibration lasts 200 ms, and the beep plays at a tenth of full volume on both channels.
     */
    private static final long VIBRATE_DURATION = 200L;

    private static final float BEEP_VOLUME = 0.10f;

    /**
     * LocalValidate对象
     */
    private LocalValidate mLocalValidate = null;

    /**
     * Set to null together with characterSet before any handler exists, and passed unchanged to
     * the CaptureActivityHandler constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    @Override
    public void viewClickEvent(View v)
    {

    }

    @Override
    public void initView()
    {
        // The right-hand action bar image switches to manual entry and finishes this screen, so
        // pressing back from manual entry does not return to the scanner.
        MyActionBar bar = (MyActionBar) findView(R.id.myActionBar);
        bar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                startActivity(AddCameraInputSerialActivity.class);
                finish();
            }
        });

        mViewfinderView = (ViewfinderView) findView(R.id.viewfinder_view);
        mSurfaceView = (SurfaceView) findView(R.id.preview_view);
    }

    @Override
    public void initData()
    {
        // Must run before any CameraManager.get() call in initCamera, onPause or onDestroy.
        CameraManager.init(mActivity);
        mHasSurfaceView = false;
        inactivityTimer = new InactivityTimer(mActivity);
        // The reason dialog is shown before the system prompt; the callback below acts only when
        // every listed permission was granted.
        PermissionX.init(this)
                .permissions(AppConfig.PermissionArr.SCAN_QRCODE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "扫码需要开启摄像头权限", "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // If any permission is denied nothing further happens: the camera never
                        // opens and mHasSurfaceView stays false, so onResume does not open it
                        // either.
                        if (allGranted) {
                            // 相机权限已授予，执行相机操作
                            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
                            if (mHasSurfaceView)
                            {
                                initCamera(surfaceHolder);
                            }
                            else
                            {
                                surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                                    @Override
                                    public void surfaceCreated(SurfaceHolder holder) {
                                        // The guard stops a second camera open when the isValid
                                        // branch below has already opened it for this surface.
                                        if (!mHasSurfaceView) {
                                            mHasSurfaceView = true;
                                            initCamera(holder);
                                        }
                                    }

                                    @Override
                                    public void surfaceDestroyed(SurfaceHolder holder) {
                                        // Cleared so that onResume does not try to open the camera
                                        // on a surface that no longer exists; the next
                                        // surfaceCreated opens it again.
                                        mHasSurfaceView = false;

                                    }

                                    @Override
                                    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                                               int height) {

                                    }
                                });
                                // Needed for camera preview on older Android versions; newer
                                // versions set this type automatically and ignore the call.
                                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                                // A surface that already exists gets no further surfaceCreated call.
                                if (surfaceHolder.getSurface().isValid())
                                {
                                    mHasSurfaceView = true;
                                    initCamera(surfaceHolder);
                                }
                            }
                            decodeFormats = null;
                            characterSet = null;

                            mPlayBeep = true;
                            AudioManager audioService = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                            // The beep is skipped in silent and vibrate ringer modes, but mVibrate
                            // is still set to true below, so vibration happens in every mode.
                            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
                            {
                                mPlayBeep = false;
                            }
                            // Called after mPlayBeep has been decided, because initBeepSound
                            // builds the player only when the beep is enabled.
                            initBeepSound();
                            mVibrate = true;
                        }
                    }
                });

    }
    /**
     * Rewinds the finished beep so the next start() plays it from the beginning instead of doing
     * nothing at the end of the clip.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            mediaPlayer.seekTo(0);
        }

    };

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.activity_add_camera_scan;
    }

    private void initBeepSound()
    {
        // The player is built at most once; later calls keep the existing prepared instance.
        if (mPlayBeep && mediaPlayer == null)
        {
            // The volume on STREAM_SYSTEM is not adjustable, and users found it
            // too loud,
            // so we now play on the music stream.
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.paizhao);
            try
            {
                // The offset and length are needed because the raw resource sits inside the
                // package file; the descriptor is closed once the player holds the data.
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            }
            catch (IOException e)
            {
                // A failed preparation leaves no player, so later scans vibrate without a sound.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate()
    {
        if (mPlayBeep && mediaPlayer != null)
        {
            mediaPlayer.start();
        }
        if (mVibrate)
        {
            Vibrator vibrator = (Vibrator) mActivity
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder)
    {
        try
        {
            // If opening the driver fails, the method returns before a handler is created, so no
            // decoding runs and the user gets no message.
            CameraManager.get().openDriver(surfaceHolder);
        }
        catch (IOException ioe)
        {
            return;
        }
        catch (RuntimeException e)
        {
            return;
        }
        // Only one CaptureActivityHandler runs at a time; onPause ends it, so a resume makes a new
        // one.
        if (handler == null)
        {
            CodeInterface codeInterface = new CodeInterface() {
                @Override
                public CodeCallBack getListener() {
                    return new CodeCallBack() {

                        @Override
                        public void handleDecode(Result rawResult, Bitmap barcode) {

                            // Resets the inactivity timer on every decode, whether or not the text
                            // turns out to be usable.
                            inactivityTimer.onActivity();
                            playBeepSoundAndVibrate();
                            String resultString = rawResult.getText();
                            // An empty decode shows a failure toast and stays on the scanner; any
                            // other text is parsed.
                            if (TextUtils.isEmpty(resultString))
                            {
                                BdToastUtil.show(AddCameraScanActivity.this.getResources().getString(R.string.add_gateway_scan_code_fail_text));

                            } else
                            {
                                handleScanResult(resultString);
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

            // Decoded results from this handler arrive in handleDecode above, which the handler
            // reaches through codeInterface.
            handler = new CaptureActivityHandler(codeInterface,
                    decodeFormats, characterSet);
        }
    }

    /**
     * 处理扫描结果
     */
    private void handleScanResult(String resultString)
    {
        // The URL form: the payload after "f=" is Base64 text that holds the fields after a "$$$"
        // marker.
        if (resultString.startsWith("http://")&&resultString.contains("smart.jd.com"))
        {
            mSerialNoStr= "";
            mSerialVeryCodeStr = "";
            deviceType = "";
            try
            {
                // Decoded first, so that percent escapes inside the Base64 payload are restored
                // before it is cut out.
                resultString = URLDecoder.decode(resultString, "UTF-8");
                int index = resultString.indexOf("f=");
                // Without "f=", the whole decoded URL is used as the serial and handed to local
                // validation.
                if (index < 0)
                {
                    mSerialNoStr = resultString;
                    isValidate();
                    return;
                }
                resultString = resultString.substring(index + 2).trim();
                // The decoded bytes become a String using the platform default charset.
                byte[] buf = Base64.decode(resultString);
                resultString = new String(buf);
                int start = resultString.indexOf("$$$");
                // Without the "$$$" marker, the whole decoded payload is used as the serial.
                if (start < 0)
                {
                    mSerialNoStr = resultString;
                    isValidate();
                    return;
                }
                resultString = resultString.substring(start + 3);
                // Fields are split on CRLF, and index 0 is skipped; for example,
                // "A\r\nS\r\nC\r\nT" gives serial S, code C and type T, and any field that is
                // missing stays empty.
                String[] ss = resultString.split("\r\n");
                if (ss.length >= 2)
                {
                    mSerialNoStr = ss[1];
                }
                if (ss.length >= 3)
                {
                    mSerialVeryCodeStr = ss[2];
                }
                if (ss.length >= 4)
                {
                    deviceType = ss[3];
                }
                isValidate();
            }
            catch (UnsupportedEncodingException e)
            {
                // Only the stack trace is printed; isValidate is not called, so the scanner stays
                // open with no message.
                e.printStackTrace();
            }

        } else
        {
            // The line-separated form: the first line is dropped, then come the serial, the
            // verification code and the device type.
            mSerialNoStr = "";
            mSerialVeryCodeStr = "";
            deviceType = "";
            String substring = resultString;

            // Two-character pairs are tried before single characters, so a CRLF is taken as one
            // separator instead of stopping at the "\r".
            String[] seq = {"\n\r","\r\n","\r","\n"};
            // 第一个分隔符
            int seq1Index = -1;
            int length1 = 1;
            // The loop keeps the first separator in this list order that appears anywhere in the
            // text, not the one at the earliest position.
            for (String s :seq)
            {
                if (seq1Index == -1)
                {
                    seq1Index = resultString.indexOf(s);
                    // A separator in the last two characters does not count as the first
                    // separator; for "ABC\n", index 3 is greater than 4 - 3 = 1, so the search
                    // goes on with the next separator.
                    if (seq1Index > resultString.length()-3)
                    {
                        seq1Index = -1;
                    }
                    if (seq1Index!=-1)
                    {
                        length1 = s.length();
                    }
                }
            }
            if (seq1Index!=-1)
            {
                // Everything up to and including the first separator is dropped.
                substring = resultString.substring(seq1Index+length1);
            }
            // 第二个分隔符
            int seq2Index = -1;
            int length2 = 1;
            // Same search on the rest of the text; for "X\r\nSN1\r\nC\r\nT" the rest is
            // "SN1\r\nC\r\nT", "\r\n" is found at 3, and the serial becomes "SN1".
            for (String s :seq)
            {
                if (seq2Index == -1)
                {
                    seq2Index = substring.indexOf(s);
                    if (seq2Index!=-1)
                    {
                        mSerialNoStr = substring.substring(0,seq2Index);
                        length2 = s.length();
                    }
                }
            }
            if ((mSerialNoStr != null)&&(seq2Index!=-1)&&(seq2Index+length2<=substring.length()))
            {
                // Moves past the serial line, leaving "C\r\nT" in the example.
                substring = substring.substring(seq2Index+length2);
            }

            // 第三个分隔符
            int seq3Index = -1;
            for (String s :seq)
            {
                if (seq3Index == -1)
                {
                    // The next separator ends the verification code, which is "C" in the example.
                    seq3Index = substring.indexOf(s);
                    if (seq3Index!=-1)
                    {
                        mSerialVeryCodeStr = substring.substring(0,seq3Index);
                    }
                }
            }
            if ((mSerialNoStr != null)&&(seq3Index!=-1)&&(seq3Index+length2<=substring.length()))
            {
                // Skips past the verification code line and its separator, leaving "T" in the
                // example.
                substring = substring.substring(seq3Index+length2);
            }



            // Whatever text remains becomes the device type.
            if(   (substring!=null)
               && (substring.length()>0)){
                deviceType = substring;
            }

            // With no second separator, the remaining text is also the serial; a single-line scan
            // "ABC123" gives "ABC123" as both the serial and the device type.
            if (seq2Index==-1){
                mSerialNoStr = substring;
            }

            if (mSerialNoStr == null){
                mSerialNoStr = resultString;
            }



            isValidate();
        }
    }

    /**
     * 序列号校验
     */
    private void isValidate()
    {
        // localValidatSerialNo reports a bad serial by throwing BaseException, and its error code
        // picks the toast.
        mLocalValidate = new LocalValidate();
        try
        {
            mLocalValidate.localValidatSerialNo(mSerialNoStr);
        }
        catch (BaseException e)
        {
            int errorCode = e.getErrorCode();
            handleLocalValidateSerialNoFail(errorCode);
            return;
        }

        // Checked only after the serial passes, so a malformed scan gets the serial message even
        // when the device is offline.
        if (!ConnectionDetector.isNetworkAvailable(mActivity))
        {
            BdToastUtil.show("查询失败，网络不给力");
            return;
        }
        // The search screen reads these keys; key_type is 1 for this scan path.
        Bundle bundle= new Bundle();
        bundle.putInt("key_type", 1);
        bundle.putString("key_serial_no",mSerialNoStr);
        bundle.putString("key_very_code",mSerialVeryCodeStr);
        bundle.putString("key_device_type",deviceType);
        Intent intent = new Intent(mActivity,SeriesNumSearchActivity.class);
        intent.putExtras(bundle);
        // Finished so that pressing back from the search screen does not reopen the scanner.
        startActivity(intent);
        finish();
    }

    private void handleLocalValidateSerialNoFail(int errorCode)
    {
        // Two error codes get their own messages, and every other code shows the generic
        // serial-error toast.
        switch (errorCode)
        {
            case 410026: //序列号不能为空
                BdToastUtil.show("序列号不能为空");
                break;
            case 410030: // 无法识别二维码，你可以点击屏幕\n右上角的按钮手动输入
                BdToastUtil.show("无法识别二维码，你可以点击屏幕\\n右上角的按钮手动输入");

                break;
            default: // 序列号错误
                BdToastUtil.show("序列号错误");
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The camera closed in onPause opens again on a surface that outlived the pause; a new
        // surface opens it in surfaceCreated.
        if (mHasSurfaceView)
        {
            initCamera(mSurfaceView.getHolder());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The decode handler and the camera are released while paused, so the camera is not held
        // in the background.
        if (handler != null)
        {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy()
    {
        // Ends the decode handler and releases the camera opened in initCamera; CameraManager.init
        // in initData must have run first.
        if (handler != null)
        {
            handler.quitSynchronously();
        }
        CameraManager.get().closeDriver();
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        inactivityTimer.shutdown();
        super.onDestroy();
    }

}
