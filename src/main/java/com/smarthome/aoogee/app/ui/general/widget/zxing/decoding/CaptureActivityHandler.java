package com.smarthome.aoogee.app.ui.general.widget.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.smarthome.aoogee.app.ui.general.widget.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Starts the camera preview and decodes its frames on a background thread until one holds a
 * code, which is then reported once on the main thread. The camera must be open
 * (CameraManager.openDriver) before this is built.
 */
public final class CaptureActivityHandler extends Handler {
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;

    private final CodeInterface.CodeCallBack mCallBack;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final HandlerThread mDecodeThread = new HandlerThread("decode");
    private final Handler mDecodeHandler;

    /**
     * Null formats mean QR codes; a null character set lets the reader guess the text encoding.
     */
    public CaptureActivityHandler(CodeInterface codeInterface, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        mCallBack = codeInterface.getListener();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mReader.setHints(hints);
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        CameraManager.get().startPreview();
        mCallBack.drawViewfinder();
        requestFrame();
    }

    private void requestFrame() {
        if (!CameraManager.get().requestPreviewFrame(mDecodeHandler, MSG_DECODE)) {
            // The camera was closed: scanning is over.
            mDecodeThread.quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame.
        } finally {
            mReader.reset();
        }
        if (result != null) {
            obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        }
    }

    /** Ends decoding: the decode thread stops and a result not yet reported is dropped. */
    public void quitSynchronously() {
        mDecodeThread.quit();
        try {
            mDecodeThread.join();
        } catch (InterruptedException e) {
            // Leaving anyway.
        }
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DECODE_SUCCEEDED:
                mDecodeThread.quit();
                mCallBack.handleDecode((Result) msg.obj, null);
                break;
            case MSG_DECODE_FAILED:
                requestFrame();
                break;
            default:
                break;
        }
    }
}
