/*
 * Sends a form-encoded POST to a URL and returns the reply body as a string, with every failure
 * turned into an empty string so callers only need to test for "". The bundle's keys and values
 * are joined into one UTF-8 body before the connection opens. The body is read only when the
 * status is 200, and the connection is released in the finally block on each path.
 */
package com.fendaria.channel;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP requests to the game's backend.
 */
public class UrlRequest {

    /**
     * POSTs the bundle's values form-encoded and returns the reply body, or "" where the request
     * fails.
     */
    public static String RequestUrlPost(String url, Bundle params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Keys come in the bundle's own order, and each value goes through String.valueOf, so
            // a null value is sent as the text "null". For example, {a=1, b=x y} becomes
            // a=1&b=x+y.
            for (String key : params.keySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Both timeouts are 10 seconds; if either one expires, an exception lands in the catch
            // and the method returns "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 counts as a failure, including other 2xx codes such as
            // 204, and the body is then not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("Unity", "Request " + url + " failed: " + conn.getResponseCode());
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.e("Unity", "Request " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
