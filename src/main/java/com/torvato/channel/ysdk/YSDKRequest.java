/*
 * Sends a form-encoded POST on a new thread and delivers the outcome as one callback on the main
 * thread of the given context. The constructor binds a Handler to that context's main looper.
 * paySecondRequest builds the body from the params map, sends it and turns the response into a
 * status and a text. It then posts onSuccess or onFail through that handler, so callers never get
 * called back from the worker thread.
 */
package com.torvato.channel.ysdk;

import android.content.Context;
import android.os.Handler;

import com.torvato.sdk.framework.http.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 二次扣款请求：参数以表单 (UTF-8) POST 到服务器，在子线程中执行，结果回到主线程。
 */
public class YSDKRequest {

    /**
     * Bound to the context's main looper, so every callback runs on the main thread no matter
     * which worker thread finished the request.
     */
    private final Handler mainHandler;

    public YSDKRequest(Context ctx) {
        this.mainHandler = new Handler(ctx.getMainLooper());
    }

    /**
     * HTTP 200 hands the body to onSuccess; any other status, or an I/O error (code -1), to onFail.
     */
    public void paySecondRequest(final String url, final HashMap<String, String> params, final HttpCallBack callBack, boolean showLoading) {
        // Each call starts its own thread, so two calls send in parallel and may call back in
        // either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every path (200, other status, exception) assigns both code and body, which is
                // what lets the final copies below compile.
                int code;
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // A null value is sent as an empty string, so {a=null} becomes "a=". Pairs
                        // follow the HashMap's iteration order, which is unspecified.
                        String value = entry.getValue() == null ? "" : entry.getValue();
                        // The "&" goes only before the second and later pairs. Keys and values are
                        // percent-encoded as UTF-8, so non-ASCII text such as 一区 survives the form
                        // body.
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // This is where a refused connection or unreachable host usually throws, which
                    // sends the request to the catch with code -1.
                    code = connection.getResponseCode();
                    if (code == 200) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // Copies the stream in 4096-byte chunks until read signals end of stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        body = bytes.toString("UTF-8");
                    }
                    else {
                        // For a non-200 status the text is the HTTP reason phrase, not the
                        // response content.
                        body = connection.getResponseMessage();
                    }
                }
                catch (Exception e) {
                    // -1 lets callers tell a network or I/O failure apart from any HTTP status.
                    code = -1;
                    body = e.toString();
                }
                final int status = code;
                final String answer = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success, so a 201 or 204 goes to onFail.
                        if (status == 200) {
                            callBack.onSuccess(answer);
                        }
                        else {
                            callBack.onFail(status, answer);
                        }
                    }
                });
            }
        }).start();
    }
}
