/*
 * Sends every network call through one shared OkHttp client, rewriting each URL through serverUrl
 * first. GET and form POST hand their replies to HttpCallback, which routes 2xx to onSuccessed and
 * anything else to onErrored. Uploads wrap the multipart body in ProgressRequestBody and put
 * onFinish in front of that same routing; downloads use their own callback that streams the body
 * into a file. Every call carries the caller's tag, which cancelHttpRequest matches to drop it,
 * and the failure paths stay silent for calls that were cancelled.
 */
package com.sc.arguide.base.http;

import com.sc.arguide.MyApplication;
import com.sc.arguide.base.listener.FileDowloadListener;
import com.sc.arguide.base.listener.FileHttpRequestListener;
import com.sc.arguide.base.listener.HttpRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 网络请求工具（OkHttp）。回调都在OkHttp的线程中执行；成功时响应体尚未读取，由回调读取。
 * 设置了系统属性 arguide.server（例如 http://127.0.0.1:8080）时，每个请求都发往该服务器，
 * 保留URL自己的路径和参数；未设置时按URL原样发送。
 */
public class HttpRequestUtils {

    /**
     * One client for all requests, so they share its connection pool and dispatcher;
     * cancelHttpRequest depends on this, since it searches only this client's dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static final String NETWORK_ERROR = "网络连接失败,请检查网络...";

    /**
     * GET请求，params 作为URL的查询参数
     */
    public static void getData(String url, Map<String, String> params, Object tag, HttpRequestListener listener) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, so a bad url
        // fails here on the caller's thread, not in the listener.
        HttpUrl.Builder urlBuilder = HttpUrl.get(serverUrl(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Values are percent-encoded and appended after any query already in url, so a
                // name already present gets a second value rather than a replacement.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The tag is what cancelHttpRequest later compares with equals to find this call again.
        Request request = new Request.Builder().url(urlBuilder.build()).tag(tag).build();
        client.newCall(request).enqueue(new HttpCallback(listener));
    }

    /**
     * POST表单请求
     */
    public static void postFormData(String url, Map<String, String> params, Object tag, HttpRequestListener listener) {
        // A null params map still posts, with an empty form body.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(serverUrl(url)).post(formBuilder.build()).tag(tag).build();
        client.newCall(request).enqueue(new HttpCallback(listener));
    }

    /**
     * 上传文件（multipart），文件的表单项名为 key；上传中回调进度，结束时 onFinish，然后 onSuccessed 或 onErrored。
     */
    public static void postFile(String url, String key, String filePath, Map<String, String> params, Object tag,
                                final FileHttpRequestListener listener) {
        // The file is not read here; its bytes are streamed only when the body is written, so a
        // missing file shows up as a failed call, not as an exception on this thread.
        File file = new File(filePath);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // The file part goes after the plain fields; its filename is the file's own name, while
        // key is the form field name.
        bodyBuilder.addFormDataPart(key, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        // The whole multipart body is wrapped, not only the file, so progress also counts field
        // bytes and boundaries and the total exceeds the file size.
        Request request = new Request.Builder().url(serverUrl(url))
                .post(new ProgressRequestBody(bodyBuilder.build(), listener)).tag(tag).build();
        client.newCall(request).enqueue(new HttpCallback(listener) {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled upload gets neither onFinish nor, through the parent, onErrored.
                if (!call.isCanceled()) {
                    listener.onFinish();
                }
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // onFinish comes before the parent routes the reply, so on both paths the listener
                // sees it first, and on success the body is still unread at that point.
                listener.onFinish();
                super.onResponse(call, response);
            }
        });
    }

    /**
     * 下载文件，保存到 应用外部文件目录/dir/fileName；下载中回调百分比，结束时 onFinish，然后 onSuccessed(保存路径) 或 onFailed。
     */
    public static void dowloadFile(String url, final String dir, final String fileName, Object tag,
                                   final FileDowloadListener listener) {
        // Unlike the other requests, this callback keeps the response open while it writes the
        // file, so progress can be reported as bytes arrive.
        Request request = new Request.Builder().url(serverUrl(url)).tag(tag).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    listener.onFinish();
                    listener.onFailed("下载失败,请检查网络...");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                File saveDir = new File(MyApplication.getInstance().getExternalFilesDir(null), dir);
                File saveFile = new File(saveDir, fileName);
                // try-with-resources closes the response on every path, including the non-2xx
                // case, which is thrown so that it joins the IOException branch below.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    // The result is not checked; if the folder cannot be created, FileOutputStream
                    // throws FileNotFoundException, an IOException, and the download ends in
                    // onFailed.
                    saveDir.mkdirs();
                    // contentLength is -1 when the server sends no length, and the progress
                    // formula below then reports 0 for the whole download.
                    long total = r.body().contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(saveFile)) {
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            // 只在百分比变化时回调
                            int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                            // lastProgress starts at -1, so the first read always reports.
                            // Example: total 20000, after two reads of 8192 the sum 16384 gives
                            // 81, and a later read that leaves it at 81 reports nothing, so each
                            // percent is sent at most once.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onProgressChange(progress);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Cancelling mid-download makes the read throw and lands here; the isCanceled
                    // check keeps that from being reported to the user as a failure.
                    if (!call.isCanceled()) {
                        listener.onFinish();
                        listener.onFailed("下载失败,请重试...");
                    }
                    return;
                }
                // Reached only after both streams have closed, so the file is fully written when
                // onSuccessed gets its path.
                listener.onFinish();
                listener.onSuccessed(saveFile.getAbsolutePath());
            }
        });
    }

    /**
     * 取消带有该tag的所有请求（排队中的和进行中的）
     */
    public static void cancelHttpRequest(Object tag) {
        // Waiting and running calls sit in separate lists, so both are searched; calls enqueued
        // after these loops are not affected.
        for (Call call : client.dispatcher().queuedCalls()) {
            // A null tag argument matches nothing, so this never cancels every untagged call at
            // once.
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 设置了系统属性 arguide.server 时，把URL的协议、主机和端口换成它，路径和参数原样保留
     */
    public static String serverUrl(String url) {
        // The property is read on every call, so setting or clearing it takes effect from the next
        // request.
        String server = System.getProperty("arguide.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String pathAndQuery = pathStart < 0 ? "/" : url.substring(pathStart);
        return server.replaceAll("/+$", "") + pathAndQuery;
    }

    /**
     * 把应答交给回调：HTTP 2xx 交给 onSuccessed（回调读取响应体），否则 onErrored；已取消的请求不回调。
     */
    private static class HttpCallback implements Callback {
        private final HttpRequestListener listener;

        HttpCallback(HttpRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp also ends a cancelled call in onFailure; this check stops a cancel from
            // showing the network error text.
            if (!call.isCanceled()) {
                listener.onErrored(NETWORK_ERROR);
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // The response is closed as soon as onSuccessed returns, so the listener must read the
            // body within that call and not keep it for later.
            try (Response r = response) {
                if (r.isSuccessful()) {
                    listener.onSuccessed(r);
                } else {
                    // The body of a non-2xx reply is not read; only its status code reaches the
                    // user text.
                    listener.onErrored("服务器异常(" + r.code() + "),请稍后重试...");
                }
            }
        }
    }

    /**
     * 统计已写出字节数的请求体，用来回调上传进度
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final FileHttpRequestListener listener;

        ProgressRequestBody(RequestBody body, FileHttpRequestListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is -1 when the wrapped body cannot tell its length, and is passed to the
            // listener as it is.
            final long total = contentLength();
            // Counting happens where the buffered sink hands chunks to the real sink, so progress
            // comes in steps, with written growing toward total.
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Runs on the OkHttp thread once for each chunk written.
                    listener.onProgressChange(total, written);
                }
            });
            body.writeTo(countingSink);
            // Without this flush, bytes left in the counting buffer would neither reach the real
            // sink nor be counted.
            countingSink.flush();
        }
    }
}
