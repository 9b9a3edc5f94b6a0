// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The upload and download calls the app makes, run through OkHttp; callbacks come on the main looper.
 */
public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int connTimeout) {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /** Sends the request and hands the response body back as text. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   final RequestCallBack<T> callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url).method(method.name(), new FormBody.Builder().build()).build();
        } catch (IllegalArgumentException e) {
            fail(callBack, e);
            return new HttpHandler<>(null);
        }
        return enqueue(request, callBack, new BodyReader<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T read(Response response, HttpHandler<T> handler) throws IOException {
                return (T) response.body().string();
            }
        });
    }

    /**
     * Downloads url into the file target; with autoResume an existing part is continued. The file
     * keeps the given name: autoRename is not applied.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      final RequestCallBack<File> callback) {
        final File file = new File(target);
        final long existing = autoResume && file.exists() ? file.length() : 0;
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (existing > 0) {
                builder.header("Range", "bytes=" + existing + "-");
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            fail(callback, e);
            return new HttpHandler<>(null);
        }
        return enqueue(request, callback, new BodyReader<File>() {
            @Override
            public File read(Response response, HttpHandler<File> handler) throws IOException {
                boolean append = response.code() == 206;
                ResponseBody body = response.body();
                long done = append ? existing : 0;
                long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[8192];
                    int n;
                    long reported = 0;
                    while ((n = in.read(buf)) != -1 && !handler.isCancelled()) {
                        out.write(buf, 0, n);
                        done += n;
                        // Progress goes out at most every 100 ms.
                        if (System.currentTimeMillis() - reported >= 100) {
                            reported = System.currentTimeMillis();
                            loading(callback, total, done);
                        }
                    }
                    loading(callback, total, done);
                }
                return file;
            }
        });
    }

    private interface BodyReader<T> {
        T read(Response response, HttpHandler<T> handler) throws IOException;
    }

    private <T> HttpHandler<T> enqueue(Request request, final RequestCallBack<T> callBack, final BodyReader<T> reader) {
        Call call = mClient.newCall(request);
        final HttpHandler<T> handler = new HttpHandler<>(call);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (handler.isCancelled()) {
                    cancelled(callBack);
                } else {
                    fail(callBack, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        fail(callBack, new IOException("HTTP " + r.code()));
                        return;
                    }
                    final T result = reader.read(r, handler);
                    if (handler.isCancelled()) {
                        cancelled(callBack);
                        return;
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<>(result));
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
        return handler;
    }

    private static void loading(final RequestCallBack<?> callBack, final long total, final long current) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static void cancelled(final RequestCallBack<?> callBack) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(e), e.getMessage());
            }
        });
    }
}
