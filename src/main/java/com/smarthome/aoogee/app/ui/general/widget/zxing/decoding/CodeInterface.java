/*
 * Contract between a scan screen and CaptureActivityHandler: the screen returns a CodeCallBack
 * from getListener. The handler calls drawViewfinder on it when scanning starts and handleDecode
 * once a code has been read.
 */
package com.smarthome.aoogee.app.ui.general.widget.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.smarthome.aoogee.app.ui.general.widget.zxing.view.ViewfinderView;

/**
 * What a scan screen gives CaptureActivityHandler.
 */
public interface CodeInterface {

    CodeCallBack getListener();

    interface CodeCallBack {

        /**
         * A code was read. barcode is null: no picture of the code is kept.
         */
        void handleDecode(Result result, Bitmap barcode);

        ViewfinderView getViewfinderView();

        Handler getHandler();

        Activity getActivity();

        void drawViewfinder();
    }
}
