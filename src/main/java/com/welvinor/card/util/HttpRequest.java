/*
 * Runs one HTTP GET or POST with HttpURLConnection on a new thread and reports the result to a
 * MessageDispatcher as a Message. In that Message, what is the caller's result code, arg1 the
 * status, arg2 a caller value echoed back and obj the response text. buildUrl builds the query
 * string for such requests.
 */
package com.welvinor.card.util;

import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {

    MessageDispatcher handler;

    public HttpRequest(MessageDispatcher handler) {
        this.handler = handler;
    }

    /**
     * Blocks until done, so it is reached only through requestInBackground's thread.
     */
    private void sendRequest(String reqUrl, Map<String, String> headers, boolean needResponseBody, boolean isPost, int resultWhat, int resultArg2) {
        HttpURLConnection conn;
        // Stays 0 when the URL is invalid or the connection fails before a response code is read.
        int statusCode = 0;
        StringBuilder responseBuilder = null;

        URL url = null;
        try {
            url = new URL(reqUrl);
        } catch (MalformedURLException e) {
            // an invalid URL is still reported to the handler with status 0
        }

        if (url != null) {
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);

                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> entry:headers.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // The builder exists whenever a body is wanted, so obj is then an empty string
                // rather than null if the status is not 1.
                if (needResponseBody) {
                    conn.setDoInput(true);
                    responseBuilder = new StringBuilder();
                }

                // POST only changes the method; no request body is written.
                if (isPost) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                }

                conn.setInstanceFollowRedirects(true);
                conn.setUseCaches(false);

                conn.connect();

                // A 200 response is reported as 1; any other code, such as 404, is passed on as
                // is.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    statusCode = 1;
                } else {
                    statusCode = conn.getResponseCode();
                }

                if (needResponseBody && statusCode == 1) {
                    // If reading throws here, statusCode is already 1 and obj carries the lines
                    // read so far; readLine drops line breaks, so lines are joined without them.
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                    in.close();
                }

                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // resultArg2 is not used by the request itself; it is only passed back in arg2.
        if (handler != null && resultWhat != 0) {
            // Reached only with a handler and a nonzero resultWhat, so passing 0 sends no reply.
            Message message = Message.obtain();
            message.what = resultWhat;
            message.arg1 = statusCode;
            message.arg2 = resultArg2;
            if (responseBuilder != null) {
                message.obj = responseBuilder.toString();
            }
            handler.sendMessage(message);
        }
    }

    private void sendRequestInline(String reqUrl, boolean needResponseBody, boolean isPost, int resultWhat, int resultArg2) {
        sendRequest(reqUrl, null, needResponseBody, isPost, resultWhat, resultArg2);
    }

    /**
     * Starts a new thread per call and returns at once; the result arrives only through the
     * handler.
     */
    public void requestInBackground(final String reqUrl, final boolean needResponseBody, final boolean isPost, final int resultWhat, final int resultArg2) {
        (new Thread() {
            public void run() {
                sendRequestInline(reqUrl, needResponseBody, isPost, resultWhat, resultArg2);
            }
        }).start();
    }

    public static String buildUrl(String url, String[] paramPairs) {
        // Takes name/value pairs; fewer than two elements returns url unchanged, and an odd
        // trailing element is ignored.
        if (paramPairs == null || paramPairs.length < 2) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        try {
            for (int i = 0; i + 1 < paramPairs.length; i += 2) {
                // Pairs with an empty name or value are skipped, and only values are UTF-8
                // encoded. Example: {"a","x y","b",""} appends "?a=x+y".
                if (TextUtils.isEmpty(paramPairs[i]) || TextUtils.isEmpty(paramPairs[i + 1])) {
                    continue;
                }
                String encoded = URLEncoder.encode(paramPairs[i + 1], "UTF-8");
                // "?" goes before the first appended pair and "&" before later ones.
                builder.append(builder.length() == url.length() ? "?" : "&");
                builder.append(paramPairs[i]).append("=").append(encoded);
            }
        } catch (Exception e) {
            // keep the parameters appended so far
        }
        return builder.toString();
    }
}
