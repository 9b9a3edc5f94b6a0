/*
 * Wraps the app's HTTP calls in one lazily created singleton. Each request method logs the URL,
 * sends the request through HttpUtils (or through the xUtils client for file uploads), turns the
 * response body into beans with fastjson and reports to a callback as onSuccess, onFailure or
 * onNetworkError. Most string and form variants also append request and response to the in-memory
 * HTTP log list, and several open the login screen when the body carries a status of "-100".
 * postRequestXml is the configuration path: it saves the downloaded XML, clears the cached home
 * data and hands the text to parseFileToStr, which builds a HomeBean tree of floors, zones,
 * devices, alarms and coloured lights for IndexUtil.
 */
package com.smarthome.aoogee.app.server.http.api;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmBean;
import com.norteren.org.testbean.AlarmZoneBean;
import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.AppExtendBean;
import com.norteren.org.testbean.ColouredLights;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.SubLightBean;
import com.norteren.org.testbean.ZoneBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.RequestParams;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.model.EntityUploadFile;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.abase.EntityBase;
import com.smarthome.aoogee.app.model.bean.LogInfo;
import com.smarthome.aoogee.app.server.http.HttpCallback;
import com.smarthome.aoogee.app.server.http.HttpUtils;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBackFileUpload;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.log.MqttLog;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.util.FileSystem;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no request state apart from the singleton instance and the handle of the latest upload, so
 * one instance serves every caller.
 */
public class BaseApi {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BaseApi mBaseApi;

    /**
     * Overwritten by each uploadData or uploadOriginalData call, so it refers only to the most
     * recent upload.
     */
    private HttpHandler handler; //上传文件的请求句柄

    /**
     * synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized BaseApi getInstance() {
        if (mBaseApi == null) {
            mBaseApi = new BaseApi();
        }
        return mBaseApi;
    }

    /**
     * Returns null until an upload has been started.
     */
    public HttpHandler getHandler() {
        return handler;
    }

    /**
     * Element names that parseFileToStr compares against start and end tags of the configuration
     * XML; "area" and "elem" each map to two kinds of bean, chosen by attribute count or by the
     * surrounding element.
     */
    public static String PARSE_CMD = "cmd";
    public static String PARSE_CONF = "conf";
    public static String PARSE_FLOOR = "floor";
    public static String PARSE_AREA = "area";
    public static String PARSE_VIEW = "view";
    public static String PARSE_ELEM = "elem";
    public static String PARSE_I = "i";
    public static String PARSE_GROUP = "group";
    public static String PARSE_ALARM = "alarm";
    public static String PARSE_MEMBER = "member";
    public static String PARSE_ZONE = "zone";
    public static String PARSE_LONCOLORTRIPS = "lonColorTrips";
    public static String PARSE_EXT = "ext";
    public static String PARSE_S = "s";
    public static String PARSE_SUB = "sub";
    public static String PARSE_APP_EXTEND = "appExtend";

    /**
     * 发送请求
     *
     * @param paramsStr
     * @param apiUrl
     * @param context
     * @param mCallback
     */
    public void postRequestString(final String paramsStr, final String apiUrl, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        // Posts a prebuilt parameter string and returns the parsed object with code "0"; no
        // success flag in the body is checked. A parse failure is only printed, so the callback
        // then receives null as the result instead of onNetworkError. The token is masked in the
        // header log line.
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + paramsStr);
        AppLog.e("doConnect--------header::: ", "token=***");
        HttpUtils.postNoRepeat(context, apiUrl, null, paramsStr, false, null, new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                try {
                    AppLog.i("↓ response is from url: ", apiUrl + "?" + paramsStr);
                    AppLog.e("1--------onSuccess():::  ", str);
                    // The exchange is logged before the status check, so login-expired responses
                    // are logged too.
                    addLocalLog(apiUrl + "? " + paramsStr, str);
                    // A "-100" status opens the login screen, but processing continues, so the
                    // caller still gets onSuccess with the parsed body.
                    if (str.contains("\"status\":\"-100\""))
                        MyApplication.getInstance().goLogin();
                    Object mEntityBase = null;
                    try {
                        mEntityBase = JSON.parseObject(str, aClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCallback != null) {
                        mCallback.onSuccess("0", mEntityBase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onNetworkError();
                    }
                }
            }

            @Override
            public void onNetworkError(String str) {
                AppLog.e("doConnect--------onNetworkError():::  ", str);
                addLocalLog(apiUrl + "? " + paramsStr, str);
                if (mCallback != null) {
                    mCallback.onNetworkError();
                }
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {

            }
        });
    }

    /**
     * 场景保存应用
     *
     * @param paramsStr
     * @param apiUrl
     * @param context
     * @param mCallback
     */
    public void postSaveAndApply(final String paramsStr, final String apiUrl, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        // Same flow as postRequestString, except that no "-100" check is made here, so a body with
        // that status is delivered to onSuccess like any other.
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + paramsStr);
        AppLog.e("doConnect--------header::: ", "token=***");
        HttpUtils.postNoRepeat(context, apiUrl, null, paramsStr, false, null, new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                try {
                    AppLog.i("↓ response is from url: ", apiUrl + "?" + paramsStr);
                    AppLog.e("2--------onSuccess():::  ", str);
                    addLocalLog(apiUrl + "? " + paramsStr, str);

                    Object mEntityBase = null;
                    try {
                        mEntityBase = JSON.parseObject(str, aClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCallback != null) {
                        mCallback.onSuccess("0", mEntityBase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onNetworkError();
                    }
                }
            }

            @Override
            public void onNetworkError(String str) {
                AppLog.e("doConnect--------onNetworkError():::  ", str);
                addLocalLog(apiUrl + "? " + paramsStr, str);
                if (mCallback != null) {
                    mCallback.onNetworkError();
                }
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {

            }
        });
    }


    /**
     * 发送请求
     *
     * @param paramsStr
     * @param apiUrl
     * @param context
     * @param mCallback
     */
    public void getRequestString(final String paramsStr, final String apiUrl, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        // Unlike the other string posts, this one passes true as the flag to postNoRepeat, uses
        // the application context, and chooses between onSuccess and onFailure from the body
        // itself. aClass must extend EntityBase; a body that fails to parse, or parses to
        // something without a usable EntityBase, throws and is reported as onNetworkError.
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + paramsStr);
        AppLog.e("doConnect--------header::: ", "token=***");
        HttpUtils.postNoRepeat(context.getApplicationContext(), apiUrl, null, paramsStr, true, null, new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                try {
                    AppLog.i("↓ response is from url: ", apiUrl + "?" + paramsStr);
                    // Parsing happens before addLocalLog, so a body that cannot be parsed is never
                    // written to the local log.
                    EntityBase mEntityBase = (EntityBase) JSON.parseObject(str, aClass);
                    addLocalLog(apiUrl + "? " + paramsStr, str);
                    // isSuccess picks the callback, and getCode is forwarded as the code argument
                    // in both cases.
                    if (mEntityBase.isSuccess()) {
                        if (mCallback != null) {
                            AppLog.e("3--------onSuccess():::  ", str);
                            mCallback.onSuccess(mEntityBase.getCode(), mEntityBase);
                        }
                    } else {
                        if (mCallback != null) {
                            AppLog.e("--------onFailure():::  ", str);
                            mCallback.onFailure(mEntityBase.getCode(), mEntityBase);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        AppLog.e("--------onNetworkError():::  ", str);
                        mCallback.onNetworkError();
                    }
                }
            }

            @Override
            public void onNetworkError(String str) {
                // Network failures on this path go to logcat only and are not added to the local
                // HTTP log.
                AppLog.e("--------onNetworkError():::  ", str);
                if (mCallback != null) {
                    mCallback.onNetworkError();
                }
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {

            }
        });
    }


    /**
     * 发送请求
     *
     * @param params
     * @param apiUrl
     * @param context
     * @param mCallback
     */
    public void postRequest(final RequestParams params, final String apiUrl, final Context context, final int delay, final RequestCallBack mCallback, final Class<?> aClass) {
        // Form-parameter post with a caller-chosen timeout in milliseconds; the body is parsed
        // into aClass and passed on with code "0". mCallback must be non-null here, since it is
        // called without a check.
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + params.toString());
        // The timeout is set on the client returned by HttpUtils.getClient() before the request is
        // sent.
        HttpUtils.getClient().setTimeout(delay);

        HttpUtils.postNoRepeat(context, apiUrl, params, null, false, null, new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                AppLog.i("↓ response is from url: ", apiUrl + "?" + params);
                AppLog.e("4--------onSuccess():::  ", str);
                addLocalLog(apiUrl + "? " + params, str);
                try {
                    //status为-100时跳转登录
                    if (str.contains("\"status\":\"-100\""))
                        MyApplication.getInstance().goLogin();
                    Object mEntityBase = JSON.parseObject(str, aClass);
                    // Any exception while parsing, or thrown from the caller's onSuccess, is only
                    // printed, and no further callback is made.
                    mCallback.onSuccess("0", mEntityBase);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(String str) {
                AppLog.e("--------onNetworkError():::  ", str);
                addLocalLog(apiUrl + "? " + params, str);
                mCallback.onNetworkError();
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
            }
        });
    }

    /**
     * Convenience overload with a 15000 ms timeout, so the request gives up after 15 seconds.
     */
    public void postRequest(final RequestParams params, final String apiUrl, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        postRequest(params, apiUrl, context, 15000, mCallback, aClass);
    }

    /**
     * Form post whose body is a JSON array. Each element is parsed into aClass and the resulting
     * list goes to onSuccess; the code argument is a fixed placeholder string, not a status read
     * from the body.
     */
    public void postRequestList(final RequestParams params, final String apiUrl, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + params.toString());
        HttpUtils.postNoRepeat(context, apiUrl, params, null, false, null, new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                AppLog.e("5--------onSuccess():::  ", apiUrl + "\n" + str);
                addLocalLog(apiUrl + "? " + params, str);
                try {
                    AppLog.e("6--------onSuccess():::  ", StringUtils.isEmpty(str) + "   " + str.indexOf("\"status\":\"-100\""));
                    // Here a "-100" status opens login and returns without any callback, unlike
                    // postRequestString, which still reports success.
                    if (!StringUtils.isEmpty(str) && str.indexOf("\"status\":\"-100\"") >= 0) {
                        MyApplication.getInstance().goLogin();
                        return;
                    }

                    // The list stays empty when parseArray throws a JSONException.
                    List list = new ArrayList<>();
                    try {
                        list = JSON.parseArray(str, aClass);
                    } catch (JSONException e) {
                        mCallback.onNetworkError();
                    }
                    mCallback.onSuccess("object.getStatus()", list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.onNetworkError();
                }
            }

            @Override
            public void onNetworkError(String str) {
                AppLog.e("doConnect--------onNetworkError():::  ", str);
                addLocalLog(apiUrl + "? " + params, str);
                mCallback.onNetworkError();
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
            }
        });
    }

    /**
     * String-parameter variant of postRequestList. The "-100" check returns early without a
     * callback; otherwise the body is parsed as an array of aClass and passed on with code "0".
     * Neither responses nor failures on this path are added to the local HTTP log.
     */
    public void postRequestStringList(final String paramsStr, final String apiUrl, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + paramsStr);
        HttpUtils.postNoRepeat(context, apiUrl, null, paramsStr, false, null, new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                AppLog.e("7--------onSuccess():::  ", str);
                try {
                    AppLog.e("8--------onSuccess():::  ", StringUtils.isEmpty(str) + "   " + str.indexOf("\"status\":\"-100\""));
                    if (!StringUtils.isEmpty(str) && str.indexOf("\"status\":\"-100\"") >= 0) {
                        MyApplication.getInstance().goLogin();
                        return;
                    }

                    EntityBase222 mEntityBase = JSON.parseObject(str, EntityBase222.class);
                    List list = null;
                    try {
                        // If the array parse fails, list stays null and onSuccess is still called
                        // with null.
                        list = JSON.parseArray(str, aClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mCallback != null) {
                        mCallback.onSuccess("0", list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onNetworkError();
                    }
                }
            }

            @Override
            public void onNetworkError(String str) {
                AppLog.e("doConnect--------onNetworkError():::  ", str);
                mCallback.onNetworkError();
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
            }
        });
    }

    /**
     * 发送请求  本地
     *
     * @param params
     * @param apiUrl
     * @param context
     * @param mCallback
     */
    public void getRequestLocal(final RequestParams params, final String apiUrl, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        // Form-parameter post that, like getRequestString, passes true as the flag to
        // postNoRepeat, but handles the response like postRequestString: the object parsed into
        // aClass, or null if parsing fails, goes to onSuccess with code "0".
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + params.toString());
        HttpUtils.postNoRepeat(context, apiUrl, params, null, true, null, new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                try {
                    AppLog.e("doConnect--------URL::: ", apiUrl + "?" + params);
                    AppLog.e("9--------onSuccess():::  ", str);
                    addLocalLog(apiUrl + "? " + params, str);
                    Object mEntityBase = null;
                    try {
                        mEntityBase = JSON.parseObject(str, aClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCallback != null) {
                        mCallback.onSuccess("0", mEntityBase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onNetworkError();
                    }
                }
            }

            @Override
            public void onNetworkError(String str) {
                AppLog.e("doConnect--------onNetworkError():::  ", str);
                addLocalLog(apiUrl + "? " + params, str);
                if (mCallback != null) {
                    mCallback.onNetworkError();
                }
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
            }
        });
    }

    /**
     * Fetches the configuration XML. The body is saved locally before parsing, so the last
     * response is kept even when it fails to parse. mCallback must be non-null.
     */
    public void postRequestXml(final RequestParams params, final String apiUrl, final Context context, final RequestCallBack mCallback) {
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + params.toString());
        // Passes an empty string as the last argument, where the other calls pass null.
        HttpUtils.postNoRepeat(context, apiUrl, params, null, false, "", new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                AppLog.i("10--------onSuccess():::", apiUrl + "请求配置参数成功");
                saveXmlToLocal(context, str);
                try {
                    // The cached home data is cleared before parsing, so a failed parse leaves the
                    // cache empty rather than holding the previous configuration.
                    IndexUtil.clearHomeBean();
                    parseFileToStr(str, mCallback);
                } catch (Exception e) {
                    // A body that is not valid XML usually ends up here. onNetworkError is
                    // reported first, and then the body is read as a JSON status object.
                    e.printStackTrace();
                    mCallback.onNetworkError();

                    try {
                        EntityBase222 mEntityBase = JSON.parseObject(str, EntityBase222.class);
                        // Status "-1" and status "-100" each show the server message in a toast
                        // and are forwarded to onFailure with that status as the code; any other
                        // status gets no further callback.
                        if ("-1".equals(mEntityBase.getStatus())) {
                            BdToastUtil.show(mEntityBase.msg);
                            mCallback.onFailure("-1", mEntityBase.msg);
                        } else if (mEntityBase.status.equals("-100")) {
                            BdToastUtil.show(mEntityBase.msg);
                            mCallback.onFailure("-100", mEntityBase.msg);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }

            @Override
            public void onNetworkError(String str) {
                AppLog.e("doConnect--------onNetworkError():::  ", str);
                mCallback.onNetworkError();
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
            }
        });
    }

    //把xml文件存到本地
    private void saveXmlToLocal(Context context, String content) {

        // Writes the XML only when there is content, Constant.DEFAULT_MAC is non-empty and storage
        // permission is already granted. It then asks PermissionX for the full storage set and
        // writes only if every permission in it is granted.
        if (StringUtils.isEmpty(content)) {
            return;
        }

        if (StringUtils.isEmpty(Constant.DEFAULT_MAC)) {
            return;
        }

        //判断是否获取到存储权限
        if (!PermissionX.isGranted(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.MANAGE_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        String[] permissionArr = AppConfig.PermissionArr.STORAGE;
        // Android 11 and later request the STORAGE_11 set instead of STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissionArr = AppConfig.PermissionArr.STORAGE_11;
        }

        // context must be a FragmentActivity for this cast. The result arrives asynchronously in
        // onResult, after saveXmlToLocal has already returned.
        PermissionX.init((FragmentActivity) context)
                .permissions(permissionArr)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            try {
                                // Colons are stripped from the MAC, so "AA:BB:CC:DD:EE:FF" becomes
                                // the file "appXml_AABBCCDDEEFF.txt".
                                String fileName = "appXml_" + Constant.DEFAULT_MAC.replace(":", "");
                                File f = new File("/sdcard/FiiRee/Log/Xml/");
                                if (!f.exists()) {
                                    // mkdir creates only the last directory, so it succeeds only
                                    // when the parent directories already exist.
                                    f.mkdir();
                                }
                                FileSystem.writeString(new File("/sdcard/FiiRee/Log/Xml/"), fileName + ".txt", content);
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                });


    }

    /**
     * 方法描述：从assets中读取txt  
     */
    public String getFromAssets(Context context, String fileName) {
        // Reads the whole asset into a buffer sized by available() and decodes it with
        // EncodingUtils using the charset name given here. Any exception, such as a missing asset,
        // returns an empty string.
        String result;
        try {
            InputStream in = context.getResources().getAssets().open(fileName);
            int length = in.available();

            byte[] buffer = new byte[length];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "android.media.audiorecord.encoding");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 解析xml配置参数文件到缓存
     *
     * @param result 文件转为string类型传参
     */
    public void parseFileToStr(String result, RequestCallBack mCallback) throws Exception {


        // Walks the XML with a pull parser and keeps one current bean per element kind. Start tags
        // create or fill the current bean, and end tags attach it to its parent, so children must
        // appear inside their parents in document order. At the conf end tag the assembled
        // HomeBean goes to onSuccess, and after the whole document it is passed to
        // IndexUtil.parsingHomeBean. Parser errors propagate to the caller.
        String scope = MyApplication.getInstance().getmNoDataScope();
        // Devices whose epid appears in this list are left out of their zone's device list; the
        // scope string is split on AppConfig.SEPARATOR_DOTE.
        List mNoDataList = new ArrayList();
        if (!StringUtils.isEmpty(scope)) {
            String[] scopes = scope.split(AppConfig.SEPARATOR_DOTE);
            mNoDataList.addAll(Arrays.asList(scopes));
        }


        XmlPullParser pullParser = Xml.newPullParser(); // 基于XML的pull解析器
        StringReader stringReader = new StringReader(result);
        pullParser.setInput(stringReader);
        // The loop handles the current event first and only then advances, so START_DOCUMENT is
        // seen and END_DOCUMENT ends the loop after the last end tag has been handled.
        int eventType = pullParser.getEventType(); // 触发第一个事件
        String parseType = "";
        // These beans start non-null, so an end tag or child element that arrives before its
        // parent still has an object to use.
        HomeBean homeBean = new HomeBean();
        List<FloorBean> mFloorBeanList = new ArrayList<FloorBean>();
        List<AlarmBean> mAlarmBeanList = new ArrayList<AlarmBean>();
        List<ColouredLights> mColouredLigtsList = new ArrayList<ColouredLights>();
        FloorBean mFloorBean = new FloorBean();
        ZoneBean mZoneBean = new ZoneBean();
        DeviceViewBean mDeviceViewBean = new DeviceViewBean();
        DeviceCmdBean mDeviceCmdBean = new DeviceCmdBean();
        DeviceIBean mDeviceIBean = new DeviceIBean();
        AppExtendBean mAppExtendBean = new AppExtendBean();
        AppExtIBean mAppExtIBean = new AppExtIBean();
        SubLightBean mSubLightBean = new SubLightBean();
        SLightBean msLightBean = new SLightBean();
        List<String> epidList = new ArrayList<String>();
        AlarmBean mAlarmBean = new AlarmBean();
        AlarmAreaBean mAlarmAreaBean = new AlarmAreaBean();
        AlarmZoneBean mAlarmZoneBean = new AlarmZoneBean();
        ColouredLights light = new ColouredLights();
        Map<String, String> attrMap = new HashMap<>();
        // zoneType records whether the current area is an alarm area (true) or a floor zone
        // (false); the matching area end tag uses it to pick the parent list.
        boolean zoneType = false;
        // True between the start and end of a lonColorTrips element; it switches elem from device
        // handling to coloured-light handling.
        boolean lonColorTrips = false;
        while (true) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:// 文档开始事件,可以进行数据初始化处理
                    break;
                case XmlPullParser.START_TAG: // 开始元素事件
                    parseType = pullParser.getName();
                    // A fresh map for each start tag, so a missing attribute reads as null rather
                    // than as the value from a previous element.
                    attrMap = new HashMap<>();
                    for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                        attrMap.put(pullParser.getAttributeName(i), pullParser.getAttributeValue(i));
                    }
                    if (PARSE_FLOOR.equals(parseType)) {
                        mFloorBean = new FloorBean();
                        // Each setter in this method runs only when its attribute has a non-empty
                        // value, so an absent attribute leaves the bean's default.
                        if (!StringUtils.isEmpty(attrMap.get("id"))) {
                            mFloorBean.setId(attrMap.get("id"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("name"))) {
                            mFloorBean.setName(attrMap.get("name"));
                        }
                    } else if (PARSE_AREA.equals(parseType)) {//3个属性为楼层下的区域，2个属性为告警区域
                        mZoneBean = new ZoneBean();
                        // The attribute count alone decides the kind. For example, id, atype and
                        // name (3 attributes) make a floor zone, while id and name (2) make an
                        // alarm area. Any other count gives a new empty zone and keeps the
                        // previous zoneType.
                        if (pullParser.getAttributeCount() == 3) {
                            zoneType = false;
                            if (!StringUtils.isEmpty(attrMap.get("id"))) {
                                mZoneBean.setId(attrMap.get("id"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("atype"))) {
                                mZoneBean.setAtype(attrMap.get("atype"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("name"))) {
                                mZoneBean.setName(attrMap.get("name"));
                            }
                            // The zone takes the id of the most recent floor, so areas must follow
                            // their floor's start tag.
                            mZoneBean.setFloorId(mFloorBean.getId());
                        } else if (pullParser.getAttributeCount() == 2) {
                            zoneType = true;
                            mAlarmAreaBean = new AlarmAreaBean();
                            if (!StringUtils.isEmpty(attrMap.get("id"))) {
                                mAlarmAreaBean.setId(attrMap.get("id"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("name"))) {
                                mAlarmAreaBean.setName(attrMap.get("name"));
                            }
                        }
                    } else if (PARSE_VIEW.equals(parseType)) {
                        // view does not create a bean; it fills the device created by the
                        // enclosing elem start tag.
                        if (!StringUtils.isEmpty(attrMap.get("etype"))) {
                            mDeviceViewBean.setEtype(attrMap.get("etype"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("ctrltype"))) {
                            mDeviceViewBean.setCtrlType(attrMap.get("ctrltype"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("name"))) {
                            mDeviceViewBean.setName(attrMap.get("name"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("hidden"))) {
                            mDeviceViewBean.setHidden(attrMap.get("hidden"));
                        }

                        if (!StringUtils.isEmpty(attrMap.get("reactorEps"))) {
                            mDeviceViewBean.setReactorEps(attrMap.get("reactorEps"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("alkFlag"))) {
                            mDeviceViewBean.setAlkFlag(attrMap.get("alkFlag"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("groupFlag"))) {
                            mDeviceViewBean.setGroupFlag(attrMap.get("groupFlag"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("gwMac"))) {
                            mDeviceViewBean.setGwMac(attrMap.get("gwMac"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("model"))) {
                            mDeviceViewBean.setModel(attrMap.get("model"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("dchan"))) {
                            mDeviceViewBean.setDchan(attrMap.get("dchan"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("hidden"))) {
                            mDeviceViewBean.setHidden(attrMap.get("hidden"));
                        }

                    } else if (PARSE_CMD.equals(parseType)) {
                        // The cmd copies etype from the current view, so view must come before cmd
                        // inside an elem. A ctype attribute is written to both the view and the
                        // cmd.
                        mDeviceCmdBean = new DeviceCmdBean();
                        mDeviceCmdBean.setEtype(mDeviceViewBean.getEtype());
                        if (!StringUtils.isEmpty(attrMap.get("epid"))) {
                            mDeviceCmdBean.setEpid(attrMap.get("epid"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("ctype"))) {
                            mDeviceViewBean.setCtype(attrMap.get("ctype"));
                            mDeviceCmdBean.setCtype(attrMap.get("ctype"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("rw"))) {
                            mDeviceCmdBean.setRw(attrMap.get("rw"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("viewType"))) {
                            mDeviceCmdBean.setViewType(attrMap.get("viewType"));
                        }
                    } else if (PARSE_ELEM.equals(parseType)) {
                        // Outside lonColorTrips an elem starts a new device and resets its
                        // sub-light list; inside, it starts a coloured light instead.
                        if (!lonColorTrips) {
                            mDeviceViewBean = new DeviceViewBean();
                            //重置sub下的灯列表
                            mSubLightBean = new SubLightBean();
                        } else {
                            light = new ColouredLights();
                            if (!StringUtils.isEmpty(attrMap.get("type"))) {
                                light.setType(attrMap.get("type"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("epid"))) {
                                light.setEpid(attrMap.get("epid"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("Addr1"))) {
                                // Addr1 and Addr2 must be decimal integers; anything else throws
                                // NumberFormatException out of this method.
                                light.setAddr1(Integer.parseInt(attrMap.get("Addr1")));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("Addr2"))) {
                                light.setAddr2(Integer.parseInt(attrMap.get("Addr2")));
                            }

                            if (!StringUtils.isEmpty(attrMap.get("direction"))) {
                                light.setDirection(attrMap.get("direction"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("top"))) {
                                light.setTop(attrMap.get("top"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("left"))) {
                                light.setLeft(attrMap.get("left"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("rigth"))) {
                                light.setRigth(attrMap.get("rigth"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("bottom"))) {
                                light.setBottom(attrMap.get("bottom"));
                            }
                        }

                    } else if (PARSE_I.equals(parseType)) {
                        // Only i tags with more than five attributes are read; for example, id,
                        // oname, name, dtype, oid and val make six. Tags with five or fewer are
                        // ignored. Each accepted item inherits epid, etype and rw from the current
                        // cmd and is appended to that cmd's list.
                        if (pullParser.getAttributeCount() > 5) {
                            mDeviceIBean = new DeviceIBean();
                            if (!StringUtils.isEmpty(attrMap.get("id"))) {
                                mDeviceIBean.setId(attrMap.get("id"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("oname"))) {
                                mDeviceIBean.setOname(attrMap.get("oname"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("name"))) {
                                mDeviceIBean.setName(attrMap.get("name"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("dtype"))) {
                                mDeviceIBean.setDtype(attrMap.get("dtype"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("oid"))) {
                                mDeviceIBean.setOid(attrMap.get("oid"));
                            }
                            if (!StringUtils.isEmpty(attrMap.get("val"))) {
                                mDeviceIBean.setVal(attrMap.get("val"));
                                // The value is stored twice: once as the working value and once as
                                // the value read from the XML.
                                mDeviceIBean.setXmlVal(attrMap.get("val"));
                            }
                            mDeviceIBean.setEpid(mDeviceCmdBean.getEpid());
                            mDeviceIBean.setEtype(mDeviceCmdBean.getEtype());
                            mDeviceIBean.setRw(mDeviceCmdBean.getRw());
                            mDeviceCmdBean.getmDeviceIList().add(mDeviceIBean);
                        }

                    } else if (PARSE_APP_EXTEND.equals(parseType)) {
                        // Ext items that follow are collected here until the appExtend end tag
                        // copies them to the zone and possibly the device.
                        mAppExtendBean = new AppExtendBean();
                    } else if (PARSE_EXT.equals(parseType)) {
                        mAppExtIBean = new AppExtIBean();
                        if (!StringUtils.isEmpty(attrMap.get("cmdOid"))) {
                            mAppExtIBean.setCmdOid(attrMap.get("cmdOid"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("cmdVal"))) {
                            mAppExtIBean.setCmdVal(attrMap.get("cmdVal"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("name"))) {
                            mAppExtIBean.setName(attrMap.get("name"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("value"))) {
                            mAppExtIBean.setValue(attrMap.get("value"));
                        }
                        mAppExtendBean.getiBeanList().add(mAppExtIBean);
                    } else if (PARSE_SUB.equals(parseType)) {
                        // Both sub and elem reset the sub-light list, so s tags collect into
                        // whichever of them came last.
                        mSubLightBean = new SubLightBean();
                    } else if (PARSE_S.equals(parseType)) {
                        msLightBean = new SLightBean();
                        if (!StringUtils.isEmpty(attrMap.get("epid"))) {
                            msLightBean.setEpid(attrMap.get("epid"));
                        }
                        mSubLightBean.getsLightBeanList().add(msLightBean);
                    } else if (PARSE_GROUP.equals(parseType)) {
                        // Member tags that follow add their epid to this list until the group end
                        // tag assigns it to the current device.
                        epidList = new ArrayList<String>();
                    } else if (PARSE_MEMBER.equals(parseType)) {
                        epidList.add(attrMap.get("epid"));
                    } else if (PARSE_ALARM.equals(parseType)) {
                        // Alarm areas read after this tag are attached to this alarm at their own
                        // area end tags.
                        mAlarmBean = new AlarmBean();
                        if (!StringUtils.isEmpty(attrMap.get("id"))) {
                            mAlarmBean.setId(attrMap.get("id"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("type"))) {
                            mAlarmBean.setType(attrMap.get("type"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("epid"))) {
                            mAlarmBean.setEpid(attrMap.get("epid"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("name"))) {
                            mAlarmBean.setName(attrMap.get("name"));
                        }
                    } else if (PARSE_LONCOLORTRIPS.equals(parseType)) {
                        // lonColorTrips stays set until its end tag, so every elem inside a
                        // lonColorTrips element is treated as a light.
                        lonColorTrips = true;
                    } else if (PARSE_ZONE.equals(parseType)) {
                        // Alarm zones are attached to the current alarm area as soon as they
                        // start, not at an end tag.
                        mAlarmZoneBean = new AlarmZoneBean();
                        if (!StringUtils.isEmpty(attrMap.get("id"))) {
                            mAlarmZoneBean.setId(attrMap.get("id"));
                        }
                        if (!StringUtils.isEmpty(attrMap.get("name"))) {
                            mAlarmZoneBean.setName(attrMap.get("name"));
                        }
                        mAlarmAreaBean.getmAlarmZoneList().add(mAlarmZoneBean);
                    }

                    break;
                case XmlPullParser.TEXT: // 文本事件

                    break;
                case XmlPullParser.END_TAG:// 结束元素事件
                    if (null != pullParser.getName()) {
                        String endName = pullParser.getName();
                        if (PARSE_FLOOR.equals(endName)) {
                            // The floor is listed only at its end tag, after all of its zones have
                            // been added to it.
                            mFloorBeanList.add(mFloorBean);
                        } else if (PARSE_AREA.equals(endName)) {
                            if (!zoneType) {
                                mFloorBean.getmZoneList().add(mZoneBean);
                            } else {
                                // An alarm area goes to the most recent alarm, so areas of this
                                // kind must appear inside an alarm element.
                                mAlarmBean.getmAlarmAreaList().add(mAlarmAreaBean);
                            }
                        } else if (PARSE_APP_EXTEND.equals(endName)) {
                            // Ext items always go to the current zone, and are appended if the
                            // zone already has some. They also go to the current device when its
                            // etype read as hex is 2 or 3 (for example "3" gives 3), when its
                            // model matches one of the two listed strings, or when its ctype read
                            // as decimal is 30.
                            if (mAppExtendBean != null) {
                                if (mZoneBean.getAppExtendBean() == null) {
                                    mZoneBean.setAppExtendBean(mAppExtendBean);
                                } else {
                                    mZoneBean.getAppExtendBean().getiBeanList().addAll(mAppExtendBean.getiBeanList());
                                }
                                // The conditions are evaluated left to right, so etype must be
                                // valid hex, and ctype, when reached, a decimal integer; otherwise
                                // NumberFormatException leaves the method.
                                if (2 == Integer.parseInt(mDeviceViewBean.getEtype(), 16) || "0x010A8601".equals(mDeviceViewBean.getModel())
                                        || 3 == Integer.parseInt(mDeviceViewBean.getEtype(), 16)
                                        || "0x01128620".equals(mDeviceViewBean.getModel()) || 30 == Integer.parseInt(mDeviceViewBean.getCtype())) {
                                    if (mDeviceViewBean.getAppExtendBean() == null) {
                                        mDeviceViewBean.setAppExtendBean(mAppExtendBean);
                                    } else {
                                        mDeviceViewBean.getAppExtendBean().getiBeanList().addAll(mAppExtendBean.getiBeanList());
                                    }
                                }
                            }
                        } else if (PARSE_GROUP.equals(endName)) {
                            // Assigns the list built since the last group start tag to the current
                            // device.
                            mDeviceViewBean.setMemberList(epidList);
                        } else if (PARSE_ELEM.equals(endName)) {
                            // At elem end the device takes its epid from the current cmd, plus the
                            // ids and names of the current floor and zone, its sub-light list and
                            // the cmd. It is added to the zone only if hidden is not "2", its epid
                            // is not in the no-data list and its etype is not "0"; for example, a
                            // device with etype "0" is parsed but not listed.
                            if (!lonColorTrips) {
                                if (mDeviceCmdBean != null) {
                                    mDeviceViewBean.setEpid(mDeviceCmdBean.getEpid());
                                    mDeviceViewBean.setFloorId(mFloorBean.getId());
                                    mDeviceViewBean.setFloorName(mFloorBean.getName());
                                    mDeviceViewBean.setZoneId(mZoneBean.getId());
                                    mDeviceViewBean.setZoneName(mZoneBean.getName());
                                    mDeviceViewBean.setSub(mSubLightBean);
                                    mDeviceViewBean.setDeviceCmdBean(mDeviceCmdBean);
                                }
                                //hidden为2的设备不加入列表
                                if (!"2".equals(mDeviceViewBean.getHidden())) {
                                    //不在mNoDataScope中且etype不为0的设备才加入区域
                                    if (!mNoDataList.contains(mDeviceViewBean.getEpid()) && !"0".equals(mDeviceViewBean.getEtype())) {
                                        mZoneBean.getDeviceList().add(mDeviceViewBean);
                                    }
                                }
                            } else {
                                // Inside lonColorTrips the finished light goes to the home-level
                                // list instead of to a zone.
                                mColouredLigtsList.add(light);
                            }
                        } else if (PARSE_CMD.equals(endName)) {
                            // Each cmd is also kept in the zone's command list, whether or not its
                            // device was listed.
                            mZoneBean.getmDeviceCmdList().add(mDeviceCmdBean);
                        } else if (PARSE_ALARM.equals(endName)) {
                            mAlarmBeanList.add(mAlarmBean);
                        } else if (PARSE_LONCOLORTRIPS.equals(endName)) {
                            lonColorTrips = false;
                        } else if (PARSE_CONF.equals(endName)) {
                            // The conf end tag triggers onSuccess right away, before the rest of
                            // the document is read and before IndexUtil processes the bean. If
                            // there is no conf end tag, the callback is never called.
                            homeBean.setFloorBeanList(mFloorBeanList);
                            homeBean.setAlarmBeanList(mAlarmBeanList);
                            homeBean.setColouredLigtsList(mColouredLigtsList);
                            mCallback.onSuccess("", homeBean);
                        }
                    }
                    break;
            }
            // The next event comes from the parser. A malformed document throws here, and the
            // exception leaves the method.
            eventType = pullParser.next(); // 进入下一个元素并触发相应事件
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;
        }
        // Runs after the loop even when no conf end tag set the lists on homeBean.
        IndexUtil.parsingHomeBean(homeBean);
    }

    /**
     * 发送请求
     *
     * @param mEntityUploadFile
     * @param params
     * @param apiUrl
     * @param context
     * @param mCallback
     */
    public void uploadData(final File mEntityUploadFile, final com.lidroid.xutils.http.RequestParams params, final String apiUrl, final Context context, final RequestCallBackFileUpload mCallback, final Class<?> aClass, final int taskId) {
        // Uploads through the xUtils client with a 60000 ms timeout and keeps the request handle
        // in handler. The local file is deleted once the request finishes, whether it succeeded or
        // failed. aClass must yield an EntityUploadFile: errorCode "0" goes to onSuccess, any
        // other code to onFailure, and parse errors to onNetworkError, each tagged with taskId.
        AppLog.e("uploadFile", apiUrl);
        com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils(60000);
        handler = httpUtils.send(HttpRequest.HttpMethod.POST, apiUrl, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                AppLog.e("uploadFile", "onFailure:" + error.toString());
                if (mEntityUploadFile.exists()) {
                    mEntityUploadFile.delete();
                }
                mCallback.onNetworkError(taskId);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AppLog.e("uploadFile", "onSuccess:上传图片文件成功");
                if (mEntityUploadFile.exists()) {
                    mEntityUploadFile.delete();
                }
                try {
                    EntityUploadFile mEntityBase = (EntityUploadFile) JSON.parseObject(responseInfo.result, aClass);
                    if (mEntityBase.getErrorCode().equals("0")) {
                        mCallback.onSuccess(taskId, mEntityBase);
                    } else {
                        mCallback.onFailure(taskId, mEntityBase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.onNetworkError(taskId);
                }
            }
        });
    }

    /**
     * 上传原图 ： 需要进度
     *
     * @param mEntityUploadFile
     * @param params
     * @param apiUrl
     * @param context
     * @param mCallback
     */
    public void uploadOriginalData(final File mEntityUploadFile, final com.lidroid.xutils.http.RequestParams params, final String apiUrl, final Context context, final RequestCallBackFileUpload mCallback, final Class<?> aClass, final int taskId) {
        // Same upload as uploadData, but progress is reported through onLoading and the local file
        // is left in place afterwards.
        AppLog.e("uploadFile", apiUrl);
        com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils(60000);
        handler = httpUtils.send(HttpRequest.HttpMethod.POST, apiUrl, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The first argument is always 0; current, total and the upload flag are passed
                // through as xUtils reports them.
                mCallback.onProgress(0, current, total, isUploading);
                if (total > current) {
                    Log.w("test", "" + current + "/" + total);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AppLog.e("uploadFile", "onFailure:" + error.toString());
                mCallback.onNetworkError(taskId);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AppLog.e("uploadFile", "onSuccess:上传图片文件成功");

                try {
                    EntityUploadFile mEntityBase = (EntityUploadFile) JSON.parseObject(responseInfo.result, aClass);
                    if (mEntityBase.getErrorCode().equals("0")) {
                        mCallback.onSuccess(taskId, mEntityBase);
                    } else {
                        mCallback.onFailure(taskId, mEntityBase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.onNetworkError(taskId);
                }
            }
        });
    }


    /**
     * 发送请求 海康
     *
     * @param params
     * @param apiUrl
     * @param context
     * @param mCallback
     */
    public void hikPostRequest(final Object params, final String apiUrl, final String methodType, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        // Sends params.toString() as the body through a RequestThread built here and
        // HttpUtils.hikPostNoRepeat. The content type defaults to application/json when methodType
        // is empty. The parsed result goes to onSuccess with code "0", or onNetworkError if
        // parsing throws; this path has no "-100" check and no local log.
        AppLog.e("doConnect--------URL::: ", apiUrl + "?" + params.toString());

        HttpUtils.RequestThread thread = new HttpUtils().new RequestThread();
        thread.params = null;
        thread.ApiCmd = apiUrl;
        thread.context = context;
        thread.paramsStr = params.toString();
        if (StringUtils.isEmpty(methodType)) {
            thread.contentType = "application/json";
        } else {
            thread.contentType = methodType;
        }
        thread.aHttpCallback = new HttpCallback() {
            @Override
            public void onSuccess(String str) {
                AppLog.e("11--------onSuccess():::  ", str);
                try {
                    Object mEntityBase = JSON.parseObject(str, aClass);
                    mCallback.onSuccess("0", mEntityBase);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.onNetworkError();
                }
            }

            @Override
            public void onNetworkError(String str) {
                AppLog.e("doConnect--------onNetworkError():::  ", str);
                mCallback.onNetworkError();
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {

            }
        };

        // The thread's fields must all be set before this call, because the request reads them
        // from the thread object.
        HttpUtils.hikPostNoRepeat(thread);
    }

    /**
     * Overload that passes a null methodType, so the body is sent as application/json.
     */
    public void hikPostRequest(final Object params, final String apiUrl, final Context context, final RequestCallBack mCallback, final Class<?> aClass) {
        hikPostRequest(params, apiUrl, null, context, mCallback, aClass);
    }

    /**
     * 记录http请求日志
     */
    private void addLocalLog(String s, String str) {
        // Skips any request whose URL text contains "scene/list", for example "host/scene/list?
        // page=1". Every other exchange is appended to MqttLog.httpLogInfoList with the response
        // prefixed by ">>>>>>".
        if (s.contains("scene/list"))
            return;
        LogInfo log = new LogInfo(s, ">>>>>>" + str, LogInfo.LOG_TYPE_HTTP);
        MqttLog.httpLogInfoList.add(log);
    }

}
