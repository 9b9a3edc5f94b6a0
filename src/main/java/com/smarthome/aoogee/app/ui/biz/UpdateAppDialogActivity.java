/*
 * Shows an app-update prompt and then downloads and installs the new package. The URL, version and
 * force flag come from the launching intent. A confirm tap first passes a PermissionX
 * storage-permission check, then calls downloadOrInstall. That method reads the confirm button's
 * label to decide whether to start an OkHttp download or install the file already downloaded. The
 * download runs on OkHttp's worker thread, streams the body into a file under /sdcard and posts
 * progress to the views through runOnUiThread. On success it relabels the buttons for installing
 * and stores the file in downFile; on failure mDownloadFailed restores the prompt. In force mode
 * the user cannot cancel or go back, so the only ways forward are downloading or installing.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UpdateAppDialogActivity extends BaseSupportActivity implements View.OnClickListener {
    /**
     * These extra keys are read once in initView. A missing KEY_IS_FORCE defaults to false, which
     * gives the prompt that can be dismissed.
     */
    public static final String KEY_URL = "key_url";//下载的地址
    public static final String KEY_VERSION = "key_version";//版本号
    public static final String KEY_IS_FORCE = "key_is_force";//是否支持强制更新
    private static final String TAG = "UpdateAppDialogActivity";
    /**
     * When true, the cancel button and its divider are hidden and onBackPressedSupport ignores
     * back presses.
     */
    private boolean mIsForce;
    private String mUrl;
    private String mVersion;

    private View mView_btn_line;
    private TextView mTv_cancel, mTv_confirm;
    private TextView mTv_content;
    private View mView_progress1, mView_progress2;
    private ProgressBar mProgressBar;
    private TextView mTv_downloadSize, mTv_downloadPercent;
    private static final int CODE_REQUEST_PERMISSION = 1001;

    private HttpURLConnection mHttpURLConnection;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_update_app;
    }

    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mUrl = getIntent().getStringExtra(KEY_URL);
        mVersion = getIntent().getStringExtra(KEY_VERSION);
        mIsForce = getIntent().getBooleanExtra(KEY_IS_FORCE, false);

        mTv_content = findViewById(R.id.tv_content);
        mView_btn_line = findViewById(R.id.view_btn_line);
        mTv_cancel = findViewById(R.id.tv_cancel);
        mTv_confirm = findViewById(R.id.tv_confirm);
        mView_progress1 = findViewById(R.id.view_progress1);
        mProgressBar = findViewById(R.id.progressBar);
        mView_progress2 = findViewById(R.id.view_progress2);
        mTv_downloadSize = findViewById(R.id.tv_downloadSize);
        mTv_downloadPercent = findViewById(R.id.tv_downloadPercent);
        mTv_cancel.setOnClickListener(this);
        mTv_confirm.setOnClickListener(this);
        //是否强制更新
        if (mIsForce) {
            mView_btn_line.setVisibility(View.GONE);
            mTv_cancel.setVisibility(View.GONE);
        }

        String content = mIsForce ? String.format("当前有新版本%s，请下载安装后再使用", mVersion)
                : String.format("有新版本%s，是否立即更新？", mVersion);
        mTv_content.setText(content);
        // The confirm label set here is the exact text downloadOrInstall compares against to
        // choose the download branch. If the two strings differ, the first tap goes to the install
        // branch with no downloaded file.
        mTv_cancel.setText("暂不更新");
        mTv_confirm.setText("立即更新");

    }

    @Override
    public void initData() {
    }

    @Override
    public void viewClickEvent(View v) {
        int i = v.getId();
        // Cancel stops any request stored in call and then closes the dialog whether or not a
        // download was running.
        if (i == R.id.tv_cancel) {
            //取消下载
            if (null != call) {
                call.cancel();
                BdToastUtil.show("已停止");
            }
            finish();
        } else if (i == R.id.tv_confirm) {
            // On API 30 (Android 11) and later, a different storage permission set from AppConfig
            // is requested.
            String[] permission = AppConfig.PermissionArr.STORAGE;
            if (Build.VERSION.SDK_INT >= 30) {
                permission = AppConfig.PermissionArr.STORAGE_11;
            }
            // Both the download and the install pass through this gate, because downloadOrInstall
            // runs only when every requested permission is granted. A denial shows a toast and
            // leaves the dialog as it is.
            PermissionX.init(this)
                    .permissions(permission)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason(new ExplainReasonCallback() {
                        //第一次拒绝权限后，再次请求权限，弹窗提示玩家为什么要开启权限
                        @Override
                        public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                            String message = "更新App，需要允许存储权限";
                            scope.showRequestReasonDialog(deniedList, message, "我知道了", "取消");
                        }
                    })
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                downloadOrInstall();
                            } else {
                                BdToastUtil.show("更新App需要存储权限");
                            }

                        }
                    });


        }
    }

    //用户点击回退键,if true 拦截用户点击
    @Override
    public void onBackPressedSupport() {
        // In force mode the back press is consumed without calling super, so the activity stays
        // open.
        if (mIsForce) {
            return;
        }
        super.onBackPressedSupport();
    }

    /**
     * Puts the update prompt back after a failed download (request or write), so it can be tried again.
     */
    private final Runnable mDownloadFailed = new Runnable() {
        @Override
        public void run() {
            // This runs on the UI thread after a failure and restores the prompt text and the
            // confirm button. The confirm label is changed only on success, so it still holds the
            // download text and the next tap retries the download.
            mTv_confirm.setVisibility(View.VISIBLE);
            mTv_confirm.setClickable(true);
            String content = mIsForce ? String.format("当前有新版本%s，请下载安装后再使用", mVersion)
                    : String.format("有新版本%s，是否立即更新？", mVersion);
            mTv_content.setText(content);
            mView_progress1.setVisibility(View.GONE);
            mView_progress2.setVisibility(View.GONE);
        }
    };

    private void downloadOrInstall() {
        // The button label is the state: the download label starts a download, and the install
        // label set after success falls through to installAok(downFile).
        if (mTv_confirm.getText().toString().trim().equals("立即更新")) {
            mTv_confirm.setClickable(false);
            mTv_confirm.setVisibility(View.GONE);
            mTv_content.setText("正在下载" + mVersion);
            mView_progress1.setVisibility(View.VISIBLE);
            mView_progress2.setVisibility(View.VISIBLE);
            // The URL is base server plus path plus "?__sid=" and the user token. The POST body is
            // a JSON object with a fixed software type and subtype plus the version from the
            // intent.
            String baseUrl = AoogeeApi.getInstance().getBaseServer(this);
            String urlPath = "/wl/file/getAppSoft";
            String url = baseUrl + urlPath;
            String token = StoreAppMember.getInstance().getUserToken(this);
            String params = "?__sid=" + token;
            url = url + params;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("softwareType", "Android");
            jsonObject.put("subType", "FiiRee");
            jsonObject.put("version", mVersion);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString());
            Log.i(TAG, "downloadOrInstall: " + baseUrl + urlPath);
            Log.i(TAG, "downloadOrInstall: " + JSON.toJSONString(jsonObject));
            Request request = new Request.Builder().url(url).post(requestBody).build();
            // A new client is built for each download. The call is kept in a field so the cancel
            // button can stop it.
            OkHttpClient client = new OkHttpClient();
            call = client.newCall(request);
            // OkHttp runs these callbacks on a worker thread, so every view change below goes
            // through runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(mDownloadFailed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("TAG", "response===" + response.body().byteStream());
                    //创建一个Buffer缓存去，用于缓存读取到的数据
                    byte[] buffer = new byte[1024 * 4];
                    String fileName = "update" + mVersion + ".apk";
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        // A non-2xx status is turned into an IOException so the same catch block
                        // restores the prompt.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // The folder is created if it is missing. FileOutputStream overwrites any
                        // existing file with the same version name.
                        File fileDir = new File("/sdcard/FiiRee/apk/"); //安装包的下载路径
                        if (!fileDir.exists()) {
                            //如果文件夹不存在，则创建文件夹
                            fileDir.mkdirs();
                        }
                        File file = new File("/sdcard/FiiRee/apk/" + fileName);   //实际的文件名
                        //文件下载（IO流读取文件数据写入文件）
                        is = response.body().byteStream();
                        // The total comes from the response's content length and is the
                        // denominator for both the percentage and the MB text.
                        final long total = response.body().contentLength();
                        fos = new FileOutputStream(file);
                        int len = -1;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);  //每读完一次数据则进行一次数据下载
                            //安装包的下载数量
                            downcurr += len;
                            // For example, with total 10,485,760 bytes and downcurr 5,242,880,
                            // progress is (int)(5,242,880 * 100.0 / 10,485,760) = 50 and the label
                            // shows "5.00MB/10.00MB".
                            final int progress = (int) (downcurr * 100.0 / total);
                            Log.e("UpdateAppDialogActivity", "progress: " + progress);
                            AppLog.e("UpdateAppDialogActivity", "下载中..." + progress + "%");

                            // A new Runnable is posted for each chunk of up to 4 KB and captures
                            // progress and total as finals. downcurr is read from the field when
                            // the Runnable runs, so the MB text can be slightly ahead of the
                            // percent.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setMax(100);
                                    mProgressBar.setProgress(progress);
                                    double downSizeProgress = downcurr / 1024.0 / 1024.0;
                                    double totalMb = total / 1024.0 / 1024.0;
                                    mTv_downloadSize.setText(String.format("%.2fMB/%.2fMB", downSizeProgress, totalMb));
                                    mTv_downloadPercent.setText(progress + "%");
                                }
                            });
                        }

                        // The loop has ended because read returned -1, meaning the whole body has
                        // been written.
                        fos.flush();
                        Log.e("UpdateAppDialogActivity", "onResponse: 下载完成");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTv_confirm.setVisibility(View.VISIBLE);
                                mTv_confirm.setClickable(true);
                                // downFile is assigned only here, on the UI thread after a full
                                // write, and the install branch uses it on the next confirm tap.
                                downFile = file;
                                mTv_content.setText("安装包已下载完成，是否立即安装？");
                                mTv_confirm.setText("立即安装");
                                mTv_cancel.setText("暂不安装");
                                mView_progress1.setVisibility(View.GONE);
                                mView_progress2.setVisibility(View.GONE);
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(mDownloadFailed);
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            installAok(downFile);
        }
    }

    /**
     * Shared between downloadOrInstall, which assigns it, and the cancel click, which cancels it.
     */
    Call call;
    /**
     * Total bytes written so far. The worker thread adds to it and the UI Runnables read it.
     */
    long downcurr;


    /**
     * The finished package, set only after a successful download.
     */
    private File downFile;

    /**
     * @param context 上下文件
     * @param file    要安装的文件
     */
    private static void install(Context context, File file) {
        // Permissions are changed through a shell chmod. An IOException here is only printed, and
        // the install intent is still started.
        try {
            String command = "chmod " + "777" + " " + file.getCanonicalPath();
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // From API 24 a content URI from FileProvider is used, and the read grant lets the package
        // installer open it. The authority has to match a FileProvider declared for the app, or
        // getUriForFile throws.
        if (Build.VERSION.SDK_INT >= 24) {
            //是用Intent.ACTION_VIEW、Intent.ACTION_EDIT等方式打开应用交由系统控制，不会来回弹出弹窗，体验相对好一些
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.smarthome.fiiree.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // Below API 24 a plain file URI is handed straight to the installer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * 启动安装
     */

    public void installAok(File file) {
        try {
            // Any exception thrown by install, such as from getUriForFile or startActivity, is
            // caught here and shown as a toast.
            install(this, file);
        } catch (Exception ex) {
            ex.printStackTrace();
            BdToastUtil.show("安装失败，请在设置中打开权限");
            Log.e(TAG, "installAok: 安装失败，请重试-1(" + ex + ")");
        }
    }

}
