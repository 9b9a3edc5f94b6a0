// Stand-in for the EZVIZ open SDK (not served here): a player of one camera. A camera of the account that is online plays:
// live play and playback send the handler their success message and draw nothing on the surface; playback runs on the
// clock to the end of the span and sends the finish message. Capture gives a plain grey picture, a local recording is a
// small file, talk takes the phone's audio for a call where the camera talks. Any other camera sends the failure message
// with an ErrorInfo (400901: the camera is not online).
package com.videogo.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class EZPlayer {

    private final Context context;
    private final String deviceSerial;
    private final int cameraNo;
    private final boolean online;
    private final boolean talks;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private String verifyCode;
    private boolean soundOn;
    private boolean speakerphoneOn;
    private boolean live;
    private boolean talking;
    private FileOutputStream record;
    /** playback: the span, the stream time reached when it last paused or started, and the clock then (0: paused) */
    private Calendar spanStop;
    private long spanAt;
    private long runningSince;

    EZPlayer(Context context, String deviceSerial, int cameraNo, boolean online, boolean talks) {
        this.context = context;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.online = online;
        this.talks = talks;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * The code is only stored in this stub, so an encrypted camera plays with any code, whereas in
     * the EZVIZ SDK the code decrypts the video and a wrong one fails.
     */
    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public boolean startRealPlay() {
        if (!online) {
            fail(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL);
            return true;
        }
        stopPlayback();
        live = true;
        send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS, null);
        return true;
    }

    public boolean stopRealPlay() {
        live = false;
        stopLocalRecord();
        return true;
    }

    public boolean startPlayback(EZDeviceRecordFile recordFile) {
        return startPlayback(recordFile.getStartTime(), recordFile.getStopTime());
    }

    /** plays the span from its start (a seek starts it later) */
    public boolean startPlayback(Calendar startTime, Calendar stopTime) {
        if (!online) {
            fail(EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL);
            return true;
        }
        stopRealPlay();
        spanStop = stopTime;
        spanAt = startTime.getTimeInMillis();
        send(EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_SUCCESS, null);
        resumePlayback();
        return true;
    }

    public boolean stopPlayback() {
        pausePlayback();
        spanStop = null;
        return true;
    }

    public boolean pausePlayback() {
        if (spanStop == null || runningSince == 0) {
            return false;
        }
        spanAt = streamTime();
        runningSince = 0;
        if (handler != null) {
            handler.removeMessages(EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FINISH);
        }
        return true;
    }

    public boolean resumePlayback() {
        if (spanStop == null || runningSince != 0) {
            return false;
        }
        runningSince = SystemClock.uptimeMillis();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FINISH,
                    Math.max(0, spanStop.getTimeInMillis() - spanAt));
        }
        return true;
    }

    /** full-duplex talk with a camera that talks; refused otherwise */
    public boolean startVoiceTalk() {
        if (!online || !talks) {
            send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL, new ErrorInfo(EZConstants.EZErrorCode.TALK_NOT_SUPPORT,
                    "camera " + deviceSerial + " does not talk"));
            return false;
        }
        talking = true;
        context.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_COMMUNICATION);
        send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS, null);
        return true;
    }

    public boolean stopVoiceTalk() {
        if (talking) {
            talking = false;
            context.getSystemService(AudioManager.class).setMode(AudioManager.MODE_NORMAL);
            send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_STOP, null);
        }
        return true;
    }

    /** the stream's sound, while something plays */
    public boolean openSound() {
        soundOn = live || spanStop != null;
        return soundOn;
    }

    public boolean closeSound() {
        soundOn = false;
        return true;
    }

    public void setSpeakerphoneOn(boolean on) {
        speakerphoneOn = on;
    }

    /** a plain grey picture of the live stream; null when nothing plays */
    public Bitmap capturePicture() {
        if (!live) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    /** records the live stream into the file (an MP4 header here) until stopLocalRecord */
    public boolean startLocalRecordWithFile(String path) {
        if (!live || record != null) {
            return false;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            record = new FileOutputStream(file);
            record.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0});
            return true;
        } catch (IOException e) {
            record = null;
            return false;
        }
    }

    public boolean stopLocalRecord() {
        if (record == null) {
            return true;
        }
        try {
            record.write(("\0\0\0\u0018mdat" + deviceSerial + "/" + cameraNo).getBytes(StandardCharsets.ISO_8859_1));
            record.close();
        } catch (IOException e) {
            return false;
        } finally {
            record = null;
        }
        return true;
    }

    /** the time shown in the stream: now in live play, the played time in playback; null when nothing plays */
    public Calendar getOSDTime() {
        if (!live && spanStop == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        if (spanStop != null) {
            calendar.setTimeInMillis(streamTime());
        }
        return calendar;
    }

    public void release() {
        stopVoiceTalk();
        stopRealPlay();
        stopPlayback();
        handler = null;
        surfaceHolder = null;
    }

    private long streamTime() {
        long at = runningSince == 0 ? spanAt : spanAt + SystemClock.uptimeMillis() - runningSince;
        return Math.min(at, spanStop.getTimeInMillis());
    }

    private void send(int what, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    private void fail(int what) {
        send(what, new ErrorInfo(EZConstants.EZErrorCode.PLAY_DEVICE_NOT_EXIST, "camera " + deviceSerial + " is not online"));
    }
}
