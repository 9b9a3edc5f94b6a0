/*
 * Plays short sounds through one shared MediaPlayer, held by a lazily created singleton built on
 * the Application context. Each capture, record or ring request first stops and releases the
 * previous player, then creates a new one, sets looping and starts it. stopAudioPlay ends
 * playback. The key click bypasses the player and uses the system sound effect instead.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.smarthome.aoogee.R;

/**
 * 提示音播放：拍照、录像、按键音和门铃铃声
 */
public class AudioPlayUtil {

    public static final int CAPTURE_SOUND = 1;
    public static final int RECORD_SOUND = 2;
    public static final int BTN_SOUND2 = 3;
    public static final int CALL_RING = 4;

    private static AudioPlayUtil mInstance;

    private final Context mContext;
    private MediaPlayer mMediaPlayer;

    private AudioPlayUtil(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's Application is kept. The method is synchronized so that concurrent
     * first calls create a single instance.
     */
    public static synchronized AudioPlayUtil getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new AudioPlayUtil(application);
        }
        return mInstance;
    }

    public void playAudioFile(int soundType) {
        playAudioFileLoop(soundType, 0);
    }

    /**
     * @param loop -1为循环播放直到stopAudioPlay，其他值播放一次
     */
    public synchronized void playAudioFileLoop(int soundType, int loop) {
        // The key click leaves mMediaPlayer alone, so a ringing call keeps playing.
        if (soundType == BTN_SOUND2) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
            return;
        }
        // Releases the old player before the reference is replaced. An unknown soundType only
        // stops playback, since no new player is created.
        stopAudioPlay();
        try {
            if (soundType == CAPTURE_SOUND) {
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.paizhao);
            } else if (soundType == RECORD_SOUND) {
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.record);
            } else if (soundType == CALL_RING) {
                mMediaPlayer = MediaPlayer.create(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            }
            if (mMediaPlayer != null) {
                // Only -1 loops; 0 or any other value plays once.
                mMediaPlayer.setLooping(loop == -1);
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopAudioPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
