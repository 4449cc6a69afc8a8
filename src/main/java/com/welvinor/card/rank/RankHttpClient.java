/*
 * Sends asynchronous OkHttp GET and POST requests and reports each outcome as a message through
 * MessageDispatcher. A 200 or 201 response is dispatched under the caller's code with the body
 * passed through RankUtils.parseBody. Any other status, a network failure or a body read error is
 * dispatched as 4699 and carries the caller's code, so the receiver can tell which request failed.
 * A logging interceptor records the URL, headers, status, body and timing of every call.
 */
package com.welvinor.card.rank;

import android.annotation.SuppressLint;

import com.welvinor.card.util.MessageDispatcher;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * 自定义HttpClient
 */
public class RankHttpClient {
    private static final MediaType mediaTypeJson = MediaType.parse("application/json; charset=utf-8");
    private MessageDispatcher dispatcher;
    private OkHttpClient client;

    RankHttpClient(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // Only the connect timeout is raised to 60 seconds; read and write timeouts keep OkHttp's
        // defaults.
        client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();
    }

    /**
     * JSON Get请求
     *
     * @param url    url
     * @param header header
     * @param what   请求结果
     * @param arg    区域
     */
    public void getJson(String url, Map<String, String> header, final int what, final int arg) {
        Request.Builder builder = new Request.Builder().get().url(url);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // addHeader appends instead of replacing, so a name repeated across calls would be
                // sent twice.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why results go through
        // the dispatcher instead of being returned.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dispatcher.dispatch(4699, what, arg, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 200 and 201 count as success; for example, 204 is reported as 4699.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        // string() reads the whole body and closes it, so no separate close is
                        // needed on this path.
                        dispatcher.dispatch(what, 0, arg, RankUtils.parseBody(response.body().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        dispatcher.dispatch(4699, what, arg, null);
                    }
                } else {
                    // The body is not read here, so the response is closed explicitly to release
                    // its connection.
                    response.close();
                    dispatcher.dispatch(4699, what, arg, null);
                }
            }
        });
    }

    /**
     * Post请求
     *
     * @param url    url
     * @param header header
     * @param body   form表单
     * @param json   提交到json数据
     * @param event  请求事件
     */
    public void post(String url, Map<String, String> header, Map<String, String> body, String json, final int event) {
        // This empty body with no content type is only a default; the form or JSON body below
        // replaces it, and it is sent as-is only when both are null.
        Request.Builder builder = new Request.Builder().post(new RequestBody() {
            @Override
            public MediaType contentType() {
                return null;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {

            }
        }).url(url);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (body != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : body.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            builder.post(formBuilder.build());
        }
        if (json != null) {
            RequestBody jsonBody = RequestBody.create(mediaTypeJson, json);
            // Set last, so when both form fields and JSON are given, the JSON body wins.
            builder.post(jsonBody);
        }
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // POST results always carry 0 in the extra argument, unlike getJson, which
                // forwards its arg.
                dispatcher.dispatch(4699, event, 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        dispatcher.dispatch(event, 0, 0, RankUtils.parseBody(response.body().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        dispatcher.dispatch(4699, event, 0, null);
                    }
                } else {
                    response.close();
                    dispatcher.dispatch(4699, event, 0, null);
                }
            }
        });
    }

    /**
     * 自定义请求拦截器，用于打印http请求
     */
    public class LoggingInterceptor implements Interceptor {
        @SuppressLint("DefaultLocale")
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            RankUtils.logMessage(String.format("发送请求 %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();

            // peekBody copies at most 1 MiB (1048576 bytes) without consuming the body, so the
            // caller can still read it in full.
            ResponseBody responseBody = response.peekBody(1024 * 1024);

            // Elapsed nanoseconds become milliseconds, for example 25,300,000 ns logs as 25.3ms.
            RankUtils.logMessage(String.format("接收响应: [%s] %n返回状态码:【%s】%n返回json:【%s】 %.1fms%n%s",
                    response.request().url(),
                    response.code(),
                    RankUtils.parseBody(responseBody.string()),
                    (t2 - t1) / 1e6d,
                    response.headers()));
            return response;
        }
    }
}
