/*
 * OkHttp callback that saves a firmware image for one model and version to external storage and
 * then passes its bytes to the activity's bleOTA. onResponse writes the body to disk in 2048-byte
 * chunks and posts a progress Runnable to the UI thread after every chunk. It then posts a
 * completion Runnable, reads the file back through readFirmware, and posts the OTA Runnable only
 * when that returns bytes. onFailure only logs, so no loading state is reset there.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.util.Log;

import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DeviceInfoDetailActivity$48 implements Callback {
    final DeviceInfoDetailActivity this$0;
    final String val$httpUrl;
    final String val$model;
    final String val$version;
    
    DeviceInfoDetailActivity$48(final DeviceInfoDetailActivity this$0, final String val$httpUrl, final String val$model, final String val$version) {
        this.this$0 = this$0;
        this.val$httpUrl = val$httpUrl;
        this.val$model = val$model;
        this.val$version = val$version;
    }
    
    @Override
    public void onFailure(final Call call, final IOException e) {
        Log.e("DeviceInfoDetailActivit", "onFailure: 下载失败");
        e.printStackTrace();
    }
    
    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        Log.e("DeviceInfoDetailActivit", "onResponse: " + this.val$httpUrl);
        final byte[] buf = new byte[2048];
        // Model and version are joined with no separator, so model X1 and version 2 give X12.bin.
        // A later download of the same pair overwrites that file, because the output stream below
        // opens it fresh.
        final String fileName = this.val$model + this.val$version + ".bin";
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            final String path = "/sdcard/FiiRee/Ble/bin/";
            final File files = new File(path);
            // The directory tree is created on first use. The mkdirs result is not checked, so a
            // failure shows up as an IOException when the output stream opens, and that exception
            // is caught below.
            if (!files.exists()) {
                files.mkdirs();
            }
            final File file = new File(path + fileName);
            // the server answers an error (e.g. an expired session) as a JSON body with status 200
            if (!response.isSuccessful() || (response.body().contentType() != null && "json".equals(response.body().contentType().subtype()))) {
                Log.e("DeviceInfoDetailActivit", "onResponse: 下载失败 " + response.code());
                response.close();
                return;
            }
            is = response.body().byteStream();
            final long total = response.body().contentLength();
            long sum = 0L;
            fos = new FileOutputStream(file);
            while (true) {
                final int len = is.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
                sum += len;
                // Percent of bytes written so far against the declared body length; for example,
                // 4096 of 10240 bytes gives 40.
                final int progress = (int)(sum * 100.0 / total);
                // A new Runnable is posted for every chunk, so the UI receives each intermediate
                // percent in order.
                this.this$0.runOnUiThread(new DeviceInfoDetailActivity$48$1(this, progress));
            }
            fos.flush();
            Log.e("DeviceInfoDetailActivit", "onResponse: 下载完成");
            this.this$0.runOnUiThread(new DeviceInfoDetailActivity$48$2(this));
            final String downLoadPath = path + fileName;
            final byte[] firmware = this.this$0.readFirmware(downLoadPath);
            // A null or empty image only shows a toast, and no update is started.
            if (firmware == null || firmware.length == 0) {
                BdToastUtil.show("固件信息有误");
            }
            else {
                this.this$0.runOnUiThread(new DeviceInfoDetailActivity$48$3(this, firmware));
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Both streams are closed in finally whether the copy finished or threw. Each close
            // has its own catch, so a failure closing the input still lets the file stream close.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
