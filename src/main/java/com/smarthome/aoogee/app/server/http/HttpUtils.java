/*
 * Sends the app's HTTP requests through one shared asynchronous client and hands each result to an
 * HttpCallback. postNoRepeat checks the network and remembers the caller's context.
 * addConnectNoRepeat packs the arguments into a RequestThread, and doConnect adds the session
 * token and picks GET or POST with form params or a raw string body. An attempt that fails with an
 * empty body is repeated once. The rest of the class holds blocking POST with optional inflating,
 * zlib compress and decompress, multipart part builders, lenient JSON getters and a file download
 * that opens an installer.
 */
package com.smarthome.aoogee.app.server.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norteren.org.http.response.LoginInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.FileUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.BasicHttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ConcurrentModificationException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * Created lazily by getInstance. Its only use is as the outer instance that RequestThread
     * objects need, so it must exist before addConnectNoRepeat runs.
     */
    private static HttpUtils mHttpRequest = null;

    /**
     * Appended to the JSON key in the warning each JSON getter logs when a lookup throws, giving
     * for example "name解析出错！".
     */
    public static final String error = "解析出错！";

    /**
     * Milliseconds, so 30 seconds; the static block below applies it to the shared client.
     */
    private static final int CONNECT_TIMEOUT = 30000;

    private static final int CODE_REQUEST_STORAGE_PERMS = 1001;

    /**
     * The last non-null context passed to postNoRepeat. doConnect and doConnectOrigin read the
     * token through it rather than through the request's own context, so a direct call to
     * addConnectNoRepeat relies on an earlier postNoRepeat having set it.
     */
    private static Context mContext;

    /**
     * One client is shared by every request in this class, so headers added to it through
     * addHeader stay on all later requests. The override only delegates to the superclass.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
                                                       HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType,
                                                       ResponseHandlerInterface responseHandler,
                                                       Context context) {
            return super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler,
                    context);
        }
    };

    public static AsyncHttpClient getClient() {
        return client;
    }

    static {
        // Static initializers run in textual order, so the client field above is already built
        // when this timeout is set.
        client.setTimeout(CONNECT_TIMEOUT);
    }

    public static HttpUtils getInstance() {
        if (mHttpRequest == null) {
            mHttpRequest = new HttpUtils();
        }
        return mHttpRequest;
    }

    /**
     * Carries one request's data from addConnectNoRepeat through doConnect into every response
     * handler and retry. It is a non-static inner class, so it needs an HttpUtils instance to be
     * created. doConnect may replace params when it is null, and the handlers keep reading this
     * same object.
     */
    public class RequestThread {
        public String ApiCmd;
        public RequestParams params;
        public String paramsStr;
        public boolean isGet;
        public HttpCallback aHttpCallback;
        public String contentType;
        public Context context;

        @Override
        public String toString() {
            // Leaves out paramsStr, isGet and contentType, so the logged text does not show a raw
            // body or the method.
            return "RequestThread [ApiCmd=" + ApiCmd + ", params=" + params
                    + ", aHttpCallback=" + aHttpCallback + ", "
                    + " " + "context=" + context
                    + "]";
        }
    }

    /**
     * 发起http请求
     *
     * @param aContext      上下文
     * @param ApiCmd        请求地址
     * @param params        RequestParams
     * @param paramsStr     请求体字符串
     * @param isGet         get/post
     * @param contentType   内容类型
     * @param aHttpCallback 回调
     */
    public static void postNoRepeat(Context aContext, final String ApiCmd, final RequestParams params,
                                    String paramsStr, boolean isGet, String contentType, HttpCallback aHttpCallback) {
        // Ensures the outer instance that addConnectNoRepeat needs to create a RequestThread.
        if (mHttpRequest == null) {
            getInstance();
        }

        // A null context leaves mContext at its previous value. isNetworkConnected(null) then
        // returns false, so a null context always ends in onNetworkError without any request being
        // sent.
        if (aContext == null) {
            AppLog.e(TAG, "aContext is null");
        } else {
            mContext = aContext;
        }
        if (isNetworkConnected(aContext)) {
            if (ApiCmd.startsWith("http")) {
            }
            // contentType may be null here; addConnectNoRepeat supplies the default.
            addConnectNoRepeat(aContext, ApiCmd, params, paramsStr, isGet, contentType, aHttpCallback);
        } else {
            AppLog.e(TAG, "network error: no network");
            aHttpCallback.onNetworkError("network error: no network");
        }
    }

    /**
     * Describe: 添加HTTP请求
     */
    public static void addConnectNoRepeat(Context acontext, final String ApiCmd, final RequestParams params,
                                          String paramsStr, boolean isGet, String contentType, HttpCallback aHttpCallback) {
        // Throws if mHttpRequest is still null, which is why postNoRepeat calls getInstance first.
        RequestThread t = mHttpRequest.new RequestThread();
        t.ApiCmd = ApiCmd;
        t.params = params;
        t.paramsStr = paramsStr;
        t.isGet = isGet;
        t.aHttpCallback = aHttpCallback;
        t.context = acontext;
        // Null falls back to "application/json". doConnect repeats the same fallback at each send.
        if (contentType != null) {
            t.contentType = contentType;
        } else {
            t.contentType = "application/json";
        }
        // Only these two exceptions, when thrown while the request is being set up and sent,
        // become a network error on the callback. Errors during the request itself arrive later
        // through the handlers.
        try {
            doConnect(t);
        } catch (ConcurrentModificationException | NullPointerException e) {
            aHttpCallback.onNetworkError(e.toString());
        }
    }

    /**
     * Turns a request body string into a fresh stream of its bytes in the platform default
     * charset. Each send needs its own stream because a stream can be read only once. The else
     * branch maps null, and whatever StringUtils.isEmpty counts as empty, to a stream of zero
     * bytes.
     */
    private static InputStream getStringStream(String sInputString) {
        if (!StringUtils.isEmpty(sInputString)) {
            ByteArrayInputStream tInputStringStream = null;
            try {
                tInputStringStream = new ByteArrayInputStream(sInputString.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tInputStringStream;
        } else {
            return new ByteArrayInputStream(sInputString == null ? new byte[0] : sInputString.getBytes());
        }
    }

    /**
     * Null passes through as null. Otherwise this uses the one-argument URLEncoder.encode, which
     * encodes with the platform default charset, turning "a b&c" into "a+b%26c".
     */
    public static String URLEncoder(String aString) {
        return aString != null ? URLEncoder.encode(aString) : null;
    }

    /**
     * Holds the handle of the most recent download started by downloadFile. A new download
     * overwrites it.
     */
    static private HttpHandler<File> handler;

    /**
     * 下载APK文件并打开安装
     */
    private static void downloadFile(final String localfilepath, final String fileURL, final String size) {
        // xUtils download with resume and auto-rename both set to true. The callbacks below delete
        // the partial file on cancel or failure and launch the installer on success.
        final com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
        handler = httpUtils.download(fileURL, localfilepath, true, true,
                new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onCancelled() {
                        if (FileUtil.fileIsExist(localfilepath)) {
                            File file = new File(localfilepath);
                            file.delete();
                        }
                        BdToastUtil.show("文件下载取消");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The progress dialog is closed before trying to open the APK. A false
                        // from openAPKFile only shows a toast and leaves the file on disk.
                        BdDialogUtil.cancel();
                        if (!FileUtil.openAPKFile(localfilepath)) {
                            BdToastUtil.show("安装失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (FileUtil.fileIsExist(localfilepath)) {
                            File file = new File(localfilepath);
                            file.delete();
                        }
                        BdDialogUtil.cancel();
                        BdToastUtil.show("文件下载失败");
                    }
                });
    }

    /**
     * Sends params as a form POST and adds a userId header carrying the token. That header stays
     * on the shared client for all later requests.
     */
    @SuppressWarnings("unused")
    private static void doConnectOrigin(final RequestThread request) {

        if (StoreAppMember.getInstance().getUserToken(mContext) != null) {
            client.addHeader("userId", StoreAppMember.getInstance().getUserToken(mContext) + "");
        }

        client.post(request.ApiCmd, request.params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                handleRequestSuccess(bytes, request);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handleRequestFailure(i, request);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private static void doConnect(final RequestThread request) throws ConcurrentModificationException {
        // The token comes first from the stored user token and otherwise from the saved login's
        // session id. When either is found it is added to params as "__sid", creating params if
        // needed. When neither is found the request still goes out without a token and only a log
        // line records it.
        String token = StoreAppMember.getInstance().getUserToken(mContext);
        if (!StringUtils.isEmpty(token)) {
            if (request.params == null) {
                request.params = new RequestParams();
            }
            request.params.add("__sid", token);
        } else {
            LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mContext);
            if (loginInfo != null) {
                token = loginInfo.getSessionid();
            }
            if (StringUtils.isEmpty(token)) {
                Log.e(TAG, "token is null, url is " + request.ApiCmd);
            } else {
                if (request.params == null) {
                    request.params = new RequestParams();
                }
                request.params.add("__sid", token);
            }
        }
        // On the GET side, params can only still be null here when no token was found and the
        // caller passed null params. Only then is paramsStr sent as a body instead.
        if (request.isGet) {
            if (request.params != null) {
                client.get(request.ApiCmd, request.params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        handleRequestSuccess(bytes, request);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                        error.printStackTrace();
                        String response = bytes2String(responseBody);
                        AppLog.e(TAG, "onFailure(get):" + response);
                        // A failure with a null or empty body starts one more identical GET. The
                        // repeat's own failure handler does not repeat again, so at most two
                        // attempts are made.
                        if (StringUtils.isEmpty(response)) {
                            client.get(request.ApiCmd, request.params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    handleRequestSuccess(bytes, request);
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                                    error.printStackTrace();
                                    AppLog.e(TAG, "onFailure(get)2:" + bytes2String(responseBody));
                                    handleRequestFailure(i, request);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }
                            });
                        }
                        handleRequestFailure(i, request);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            } else {
                // A GET that carries paramsStr as an entity body with the request's content type,
                // or JSON when it is null.
                final BasicHttpEntity httpEntity = new BasicHttpEntity();
                httpEntity.setContent(getStringStream(request.paramsStr));
                client.get(request.context, request.ApiCmd, httpEntity,
                        request.contentType != null ? request.contentType : "application/json",
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                handleRequestSuccess(bytes, request);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                                error.printStackTrace();
                                String response = bytes2String(responseBody);
                                AppLog.e(TAG, "onFailure(get):" + response);
                                if (StringUtils.isEmpty(response)) {
                                    // The repeat reuses the same httpEntity instance with its
                                    // content stream set again, as the first attempt may have read it.
                                    httpEntity.setContent(getStringStream(request.paramsStr));
                                    client.get(request.context, request.ApiCmd, httpEntity,
                                            request.contentType == null ? "application/json" : request.contentType,
                                            new AsyncHttpResponseHandler() {

                                                @Override
                                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                                    handleRequestSuccess(bytes, request);
                                                }

                                                @Override
                                                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                                                    error.printStackTrace();
                                                    AppLog.e(TAG, "onFailure(get)2:" + bytes2String(responseBody));
                                                    handleRequestFailure(i, request);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    super.onFinish();
                                                }
                                            });
                                }
                                handleRequestFailure(i, request);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
            }
        } else {
            // POST sends form params when paramsStr is empty, and paramsStr as the raw body
            // otherwise.
            if (StringUtils.isEmpty(request.paramsStr)) {
                client.post(request.ApiCmd, request.params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                // Logging the params could throw if params were null. Catching
                                // that here means handleRequestSuccess still runs.
                                try {
                                    Log.i(TAG, "onSuccess: " + request.params.toString());
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                handleRequestSuccess(bytes, request);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                                error.printStackTrace();
                                String response = bytes2String(responseBody);
                                AppLog.e(TAG, "onFailure(post):" + response);
                                if (StringUtils.isEmpty(response)) {
                                    client.post(request.ApiCmd, request.params, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                            try {
                                                Log.i(TAG, "onSuccess: " + request.params.toString());
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                            handleRequestSuccess(bytes, request);
                                        }

                                        @Override
                                        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                                            error.printStackTrace();
                                            AppLog.e(TAG, "onFailure(post)2:" + bytes2String(responseBody));
                                            handleRequestFailure(i, request);
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                        }
                                    });
                                }
                                handleRequestFailure(i, request);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
            } else {
                final BasicHttpEntity httpEntity = new BasicHttpEntity();
                httpEntity.setContent(getStringStream(request.paramsStr));

                StringBuffer sb = new StringBuffer(request.ApiCmd);
                sb.append("?__sid=" + token);
                client.post(request.context, sb.toString(), httpEntity,
                        request.contentType != null ? request.contentType : "application/json",
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                handleRequestSuccess(bytes, request);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                                error.printStackTrace();
                                String response = bytes2String(responseBody);
                                AppLog.e(TAG, "onFailure(post):" + response);
                                if (StringUtils.isEmpty(response)) {

                                    httpEntity.setContent(getStringStream(request.paramsStr));
                                    client.post(request.context, sb.toString(), httpEntity,
                                            request.contentType == null ? "application/json" : request.contentType,
                                            new AsyncHttpResponseHandler() {

                                                @Override
                                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                                    handleRequestSuccess(bytes, request);
                                                }

                                                @Override
                                                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                                                    error.printStackTrace();
                                                    AppLog.e(TAG, "onFailure(post)2:" + bytes2String(responseBody));
                                                    handleRequestFailure(i, request);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    super.onFinish();
                                                }
                                            });
                                }
                                handleRequestFailure(i, request);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
            }
        }
    }

    /**
     * Decodes the body with bytes2String, which trims it, and passes "" instead of null, so
     * onSuccess never receives null. An HTTP error status does not reach this method; it goes to
     * onFailure.
     */
    private static void handleRequestSuccess(byte[] bytes, RequestThread request) {
        String bodyResponse = bytes2String(bytes);
        request.aHttpCallback.onSuccess(StringUtils.isEmpty(bodyResponse) ? "" : bodyResponse);
    }

    private static void handleRequestFailure(int i, RequestThread request) {
        request.aHttpCallback.onNetworkError("failure, errorCode" +
                i + "; url: " + request.ApiCmd);
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context aContext) {
        // Counts a network that is still connecting as connected. A null context, no active
        // network, or any exception thrown here returns false.
        try {
            if (aContext != null) {
                ConnectivityManager connectivity = (ConnectivityManager) aContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = connectivity
                        .getActiveNetworkInfo();
                if (networkinfo != null
                        && networkinfo.isConnectedOrConnecting()) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception ex) {
            AppLog.e(TAG, ex.toString());
            return false;
        }
    }

    /**
     * Decodes as UTF-8 and trims leading and trailing whitespace and control characters, so "
     * ok\n" gives "ok". A null array gives null and an empty array gives "".
     */
    public final static String bytes2String(byte[] b) {

        String rtn = null;
        if (b == null) {
            return rtn;
        }
        try {
            rtn = new String(b, StandardCharsets.UTF_8);
            rtn = rtn.trim();
        } catch (Exception e) {

        }
        return rtn;
    }

    /**
     * The boundary here must match the literal used by GetPostContent, both GetPostFileContent
     * overloads and GetPostEnd.
     */
    public static String GetPostContentType() {
        return "multipart/form-data; boundary=7dbfa4406b6";
    }

    // 判断服务器应答是否需要解压
    // Content-Type 为 application/octet-stream 时返回true, 否则返回false
    public static boolean iSResponseNeedDecompress(HttpResponse aResponse) {
        // Only the first element of the entity's Content-Type header is examined. A match with
        // COMPRESSION_CONTENT_TYPE returns true; "text/javascript" and every other value return
        // false.
        final String NO_COMPRESSION_CONTENT_TYPE = "text/javascript";
        if (aResponse == null) {
            return false;
        }

        boolean rtn = false;

        HttpEntity entity = aResponse.getEntity();

        Header contentType = entity.getContentType();

        HeaderElement[] codecs = contentType.getElements();
        if (codecs != null && codecs.length > 0) {
            String mime = codecs[0].toString();
            if (mime.equals(COMPRESSION_CONTENT_TYPE)) {
                rtn = true;
            } else if (mime.equals(NO_COMPRESSION_CONTENT_TYPE)) {
                rtn = false;
            }
        }
        return rtn;
    }

    public static String COMPRESSION_CONTENT_TYPE = "application/octet-stream";

    /**
     * zlib-deflates aData with the default level and returns the compressed bytes. Null gives
     * null.
     */
    public static byte[] compress(byte[] aData) {
        if (aData == null) {
            return null;
        }

        // If anything below throws, the caller gets the input array back uncompressed, not null.
        byte[] rtn = aData;

        Deflater tDeflater = new Deflater();
        tDeflater.reset();
        tDeflater.setInput(aData);
        tDeflater.finish();

        // The initial capacity equal to the input length is only a size hint; the stream grows if
        // the output is longer.
        ByteArrayOutputStream tBOS = new ByteArrayOutputStream(aData.length);

        try {
            int tBufferSize = 1024;
            byte[] tArray = new byte[tBufferSize];
            // finish() was called above, so deflate keeps returning chunks of up to 1024 bytes
            // until the end of the zlib stream has been written.
            while (!tDeflater.finished()) {
                int tLenght = tDeflater.deflate(tArray);
                tBOS.write(tArray, 0 , tLenght);
            }
            rtn = tBOS.toByteArray();
            tBOS.close();
        } catch (Exception localException) {

        }
        tDeflater.end();
        return rtn;
    }

    /**
     * Inflates a complete zlib stream. Any exception inside the loop, including truncated or
     * corrupt data, returns null, so callers must handle a null result.
     */
    public static byte[] decompress(byte[] aData) {
        byte[] rtn = null;
        Inflater tInflater = new Inflater();
        tInflater.reset();
        tInflater.setInput(aData);
        ByteArrayOutputStream tBOS = new ByteArrayOutputStream(aData.length);
        try {
            int tBufferSize = 1024;
            byte[] tArray = new byte[tBufferSize];
            while (!tInflater.finished()) {
                int tLenght = tInflater.inflate(tArray);
                // Without this check a truncated stream would make inflate return 0 forever while
                // finished() stays false, and the loop would never end. Throwing turns that case
                // into a null result.
                if (tLenght == 0 && (tInflater.needsInput() || tInflater.needsDictionary())) {
                    throw new DataFormatException("incomplete data");
                }
                tBOS.write(tArray, 0 , tLenght);
            }
            rtn = tBOS.toByteArray();
            tBOS.close();
        } catch (Exception localException) {
            return null;
        }
        tInflater.end();
        return rtn;
    }

    /**
     * 获取json内(aJSON)Name(aName)对应的String值
     *
     * @param aJSON 目标json对象
     * @param aName json 内Name
     * @return Name对应的String值, 没有返回""
     */
    public static final String getJSONString(JSONObject aJSON, String aName) {
        // Only String and Integer values convert. For {"a":"x","b":5,"c":5.5,"d":true}, "a" gives
        // "x" and "b" gives "5", while "c", "d", a JSON null or a missing key give "". A number
        // too large for int parses as a Long and also gives "".
        String rtn = "";
        if (aJSON != null) {
            try {
                // isNull is true both for a missing key and for JSON null, so neither case reaches
                // get() or throws.
                Object tValueObject = aJSON.isNull(aName) ? null : aJSON.get(aName);
                if (tValueObject != null) {
                    if (tValueObject instanceof String || tValueObject instanceof Integer) {
                        rtn = String.valueOf(tValueObject);
                    }
                }
            } catch (JSONException e) {
                AppLog.w(TAG, aName + error);
            }
        }
        return rtn;
    }

    /**
     * 获取json内(aJSON)Name(aName)对应的JSONObject值
     *
     * @param aJSON 目标json对象
     * @param aName json 内Name
     * @return Name对应的JSONObject值, 没有返回空
     */
    public static final JSONObject getJSONObject(JSONObject aJSON, String aName) {
        // Returns the nested object when the value is a JSONObject, and null for a missing key,
        // JSON null or any other type.
        JSONObject rtn = null;
        if (aJSON != null) {
            try {
                Object tValueObject = aJSON.isNull(aName) ? null : aJSON.get(aName);
                if (tValueObject instanceof JSONObject) {
                    rtn = (JSONObject) tValueObject;
                }
            } catch (JSONException e) {
                AppLog.w(TAG, aName + error);
            }
        }
        return rtn;
    }

    /**
     * 获取json内(aJSON)Name(aName)对应的JSONArray值
     *
     * @param aJSON 目标json对象
     * @param aName json 内Name
     * @return Name对应的JSONArray值, 没有返回空
     */
    public static final JSONArray getJSONArray(JSONObject aJSON, String aName) {
        // Returns the array when the value is a JSONArray, and null for a missing key, JSON null
        // or any other type.
        JSONArray rtn = null;
        if (aJSON != null) {
            try {
                Object tValueObject = aJSON.isNull(aName) ? null : aJSON.get(aName);
                if (tValueObject instanceof JSONArray) {
                    rtn = (JSONArray) tValueObject;
                }
            } catch (JSONException e) {
                AppLog.w(TAG, aName + error);
            }
        }
        return rtn;
    }

    /**
     * 获取json内(aJSON)Name(aName)对应的long值
     *
     * @param aJSON 目标json对象
     * @param aName json 内Name
     * @return Name对应的long值, 没有返回0
     */
    public static long getJSONLong(JSONObject aJSON, String aName) {
        // Returns 0 when aJSON is null, and logs a warning and returns 0 when the key is missing
        // or its value cannot be read as a long.
        long rtn = 0;
        if (aJSON != null) {
            try {
                // getLong also accepts numeric strings and truncates fractions, so "42" and 42.9
                // both give 42.
                rtn = aJSON.getLong(aName);
            } catch (JSONException e) {
                AppLog.w(TAG, aName + error);
            }
        }
        return rtn;
    }

    /**
     * 获取json内(aJSON)Name(aName)对应的Double值
     *
     * @param aJSON 目标json对象
     * @param aName json 内Name
     * @return Name对应的Double值, 没有返回0
     */
    public static Double getJSONDouble(JSONObject aJSON, String aName) {
        // The result is boxed but never null: 0.0 when aJSON is null, and 0.0 with a logged
        // warning when the key is missing or the value cannot be read as a number.
        Double rtn = 0.0;
        if (aJSON != null) {
            try {
                rtn = aJSON.getDouble(aName);
            } catch (JSONException e) {
                AppLog.w(TAG, aName + error);
            }
        }
        return rtn;
    }

    /**
     * 获取json内(aJSON)Name(aName)对应的int值
     *
     * @param aJSON 目标json对象
     * @param aName json 内Name
     * @return Name对应的int值, 没有返回0
     */
    public static int getJSONInt(JSONObject aJSON, String aName) {
        // Returns 0 when aJSON is null, and logs a warning and returns 0 when the key is missing
        // or unreadable. getInt truncates, so 7.8 gives 7.
        int rtn = 0;
        if (aJSON != null) {
            try {
                rtn = aJSON.getInt(aName);
            } catch (JSONException e) {
                AppLog.w(TAG, aName + error);
            }
        }
        return rtn;
    }

    /**
     * Blocking POST of aData. It must not run on the main thread. A null URL or any status other
     * than 200 returns null.
     */
    public static byte[] GetDataFromUrlByPostData(String httpurl, byte[] aData, String aContentType) throws Exception {
        if(httpurl == null) {
            return null;
        }
        try {
            byte[] rtn = null;

            BasicHttpParams mhttpParams = new BasicHttpParams();
            //请求超时
            HttpConnectionParams.setConnectionTimeout((HttpParams) mhttpParams, 10000);
            //读取超时
            HttpConnectionParams.setSoTimeout((HttpParams) mhttpParams, 200000);
            // A new client is built per call with a 10 second connect timeout and a 200 second
            // read timeout, separate from the shared asynchronous client.
            HttpClient httpClient = new DefaultHttpClient(mhttpParams);

            HttpPost httpPost = new HttpPost(httpurl);
            ByteArrayEntity byteArray = new ByteArrayEntity(aData);
            httpPost.setEntity(byteArray);
            // The content type goes into a header named "Data-Type", not into the entity's
            // Content-Type.
            if (aContentType != null) {
                httpPost.setHeader("Data-Type", aContentType);
            }
            HttpResponse httpResp = httpClient.execute(httpPost);

            if (httpResp != null) {

                int responseCode = httpResp.getStatusLine().getStatusCode();

                if (responseCode == HttpStatus.SC_OK) {

                    rtn = EntityUtils.toByteArray(httpResp.getEntity());
                    // When the response's Content-Type is application/octet-stream the body is
                    // inflated, and decompress returns null if that fails.
                    if(iSResponseNeedDecompress(httpResp)) {
                        rtn = decompress(rtn);
                    }

                }
            }
            return rtn;
        } catch (UnknownHostException e) {
            // Host lookup failures are rethrown unchanged. Other exceptions also propagate because
            // the method declares throws Exception.
            throw e;
        }
    }

    /**
     * A lone CRLF. Each part that follows begins with its own CRLF and boundary line.
     */
    public static byte[] GetPostHead() {
        return "\r\n".getBytes();
    }

    /**
     * Builds one multipart part: a CRLF, the boundary line, a name header, a blank line, then
     * aContentData as is. A null name or null data returns null. The header text uses the platform
     * default charset, so the result length is the header byte count plus aContentData.length.
     */
    public static byte[] GetPostContent(String aContentName, byte[] aContentData) {
        if (aContentData == null || aContentName == null) {
            return null;
        }

        byte[] tHead = ((
                "\r\n--7dbfa4406b6\r\n"
                        + "Data-Disposition: form-data; name=\""+aContentName+"\"\r\n"
                        + "\r\n")).getBytes();

        int tDataSize = tHead.length + aContentData.length;

        byte[] rtn = new byte[tDataSize];

        System.arraycopy(tHead, 0, rtn, 0, tHead.length);
        System.arraycopy(aContentData, 0, rtn, 0 + tHead.length, aContentData.length);

        int tCount = aContentData.length;

        return rtn;

    }

    /**
     * Same layout as GetPostContent, with field and filename attributes and a type line added to
     * the part header. fileId is written as decimal text, and a null filename or type is written
     * as the text "null".
     */
    public static byte[] GetPostFileContent(String aContentName, int fileId, String filename, String aContentType,
                                            byte[] aContentData) {
        if (aContentData == null || aContentName == null) {
            return null;
        }

        byte[] tHead = ((
                "\r\n--7dbfa4406b6\r\n"
                        + "Data-Disposition: form-data; name=\"" + aContentName + "\";field=\"" + fileId + "\";filename=\"" + filename  +"\"\r\n"
                        + "Data-Type: " + aContentType + "\r\n"
                        + "\r\n")).getBytes();

        int tDataSize = tHead.length + aContentData.length;

        byte[] rtn = new byte[tDataSize];

        System.arraycopy(tHead, 0, rtn, 0, tHead.length);
        System.arraycopy(aContentData, 0, rtn, 0 + tHead.length, aContentData.length);

        int tCount = aContentData.length;

        return rtn;

    }

    /**
     * Same as the overload above without the field attribute.
     */
    public static byte[] GetPostFileContent(String aContentName, String filename, String aContentType,
                                            byte[] aContentData) {
        if (aContentData == null || aContentName == null) {
            return null;
        }

        byte[] tHead = ((
                "\r\n--7dbfa4406b6\r\n"
                        + "Data-Disposition: form-data; name=\"" + aContentName + "\";filename=\"" + filename  +"\"\r\n"
                        + "Data-Type: " + aContentType + "\r\n"
                        + "\r\n")).getBytes();

        int tDataSize = tHead.length + aContentData.length;

        byte[] rtn = new byte[tDataSize];

        System.arraycopy(tHead, 0, rtn, 0, tHead.length);
        System.arraycopy(aContentData, 0, rtn, 0 + tHead.length, aContentData.length);

        int tCount = aContentData.length;

        return rtn;

    }

    /**
     * The closing boundary delimiter, which ends a body made by concatenating the outputs of the
     * part builders above.
     */
    public static byte[] GetPostEnd() {
        return "\r\n--7dbfa4406b6--".getBytes();
    }

    /**
     * Decodes the aDataLength bytes that start at aOffset. For "hello" with offset 2 and length 3
     * it gives "llo". A range outside aData throws IndexOutOfBoundsException from arraycopy.
     */
    public static String getBytesString(byte[] aData, int aOffset, int aDataLength) {
        byte[] tPrintData = new byte[aDataLength];

        System.arraycopy(aData, aOffset, tPrintData, 0, aDataLength);

        return bytes2String(tPrintData);
    }

    public static void hikPostNoRepeat(final RequestThread request) {
        // With no Ys7 user this returns without sending anything and never calls the request's
        // callback.
        if (StoreAppMember.getInstance().getYs7User() == null) {
            return;
        }

        // The accessToken header is added to the shared client, so it also goes out with every
        // later request from this class.
        client.addHeader("accessToken",
                StoreAppMember.getInstance().getYs7User().getAccessToken());

        Log.i(TAG, "hikPostNoRepeat");

        final BasicHttpEntity httpEntity = new BasicHttpEntity();
        httpEntity.setContent(getStringStream(request.paramsStr));

        // Unlike doConnect, no "__sid" is added and there is no second attempt. A failure is
        // reported once with its status code.
        client.post(request.context, request.ApiCmd, httpEntity,
                request.contentType == null ? "application/json" : request.contentType,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        handleRequestSuccess(bytes, request);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                        error.printStackTrace();
                        AppLog.e(TAG, "onFailure(post):" + bytes2String(responseBody));
                        handleRequestFailure(i, request);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

}
