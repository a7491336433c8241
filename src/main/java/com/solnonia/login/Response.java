package com.solnonia.login;

import com.solnonia.login.exception.TWMLoginException;
import com.solnonia.login.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The outcome of one Request: the reply body, or the error that kept it from arriving.
 */
public class Response {
    private final String rawResponse;
    private final TWMLoginException error;

    Response(String rawResponse, TWMLoginException error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    /** Reads the reply of connection; a failed exchange becomes an error response. */
    static Response fromHttpConnection(HttpURLConnection connection, Request request) {
        InputStream stream = null;
        try {
            stream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new Response(body.toString("UTF-8"), null);
        } catch (IOException | RuntimeException e) {
            L.e(e.getMessage(), e);
            return constructErrorResponse(request, connection, new TWMLoginException(e));
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    L.e(e.getMessage(), e);
                }
            }
        }
    }

    static Response constructErrorResponse(Request request, HttpURLConnection connection, TWMLoginException error) {
        return new Response(null, error);
    }

    /** The reply body; null for an error response. */
    public final String getRawResponse() {
        return rawResponse;
    }

    /** Why no reply arrived; null when one did. */
    public final TWMLoginException getError() {
        return error;
    }
}
