/*
 * One shared instance is created by init and returned by get, which returns null before init.
 * openDriver opens and configures the camera; startPreview and stopPreview keep mPreviewing in
 * step with the preview; requestPreviewFrame arms a one-shot callback that posts a single frame;
 * closeDriver stops the preview and releases the camera. Every method checks mCamera and
 * mPreviewing first, so repeated or out-of-order calls return without touching the camera again.
 */
package com.smarthome.aoogee.app.ui.general.widget.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scan screens: opens it onto a preview surface and hands preview
 * frames to the decoder. init must run before get.
 */
public final class CameraManager {
    private static CameraManager sCameraManager;

    /**
     * Null while closed; openDriver on an open camera returns at once, so a second holder is
     * ignored.
     */
    private Camera mCamera;
    private boolean mPreviewing;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    /**
     * Opens the back camera onto the surface, in portrait. Throws IOException when the device has
     * no back camera or the surface cannot take the preview.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return;
        }
        // Camera.open() with no id opens the first back-facing camera and returns null when there
        // is none.
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("No back camera");
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Released on failure so the camera is not left held open.
            camera.release();
            throw e;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is set only when the camera lists it; otherwise the camera's
        // default focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        mCamera = camera;
    }

    public void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Clears any armed one-shot callback so no frame is posted after the preview stops.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with the frame's width and height
     * in arg1 and arg2 and its bytes (NV21) in obj. Returns false when no preview is running.
     */
    public boolean requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera == null || !mPreviewing) {
            return false;
        }
        // One-shot: each call yields at most one frame, and the caller must ask again for the next
        // one.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The frame size is read from the camera's parameters when the frame arrives.
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
        return true;
    }
}
