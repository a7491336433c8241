package com.solnonia.login;

import android.net.Uri;
import android.os.Bundle;

import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.HttpMethod;
import com.solnonia.login.exception.TWMLoginException;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.Settings;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 用來操作到 server 的東西
 */
public class Request {
    private static final String ISO_8601_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Used for both the connect and the read timeout, so a request can wait up to about 5 seconds
     * to connect and another 5 for each read.
     */
    private static final int timeoutInMilliseconds = 5000;

    /**
     * Query and JSON keys that addCommonParameters fills from the session when the caller has not
     * set them.
     */
    private static final String UID_PARAM = "userId";
    private static final String IDENTITY_TYPE_PARAM = "identityType";
    private static final String ACCESS_TOKEN_PARAM = "token";
    private static final String IDENTITY_ID_PARAM = "identityId";
    private static final String CHANNEL = "channel";
    private static final String AUTH_CODE_PARAM = "authCode";

    // 這個東東用來給 http 要 remove 想 add parmas 都可以
    private Bundle parameters;
    private TWMSession session;
    private HttpMethod httpMethod;
    private Behavior behavior;
    private String serverUrl;
    private Callback callback;
    private Boolean isStaging = false;

    /**
     * session 為 null 時使用 active session；parameters 是要帶給 server 的值
     */
    public Request(TWMSession session, String serverUrl, Bundle parameters, HttpMethod httpMethod,
            Behavior behavior, Callback callback) {
        // A null session falls back to the active session at construction time, so a later change
        // of active session does not affect this request.
        this.session = session == null ? TWMSession.getActiveSession() : session;
        this.serverUrl = serverUrl;
        this.callback = callback;
        this.behavior = behavior;
        setHttpMethod(httpMethod);

        // copy: new Bundle(bundle)
        if (parameters != null) this.parameters = new Bundle(parameters);
        else this.parameters = new Bundle();
    }

    public Request(TWMSession session, String serverUrl) {
        this(session, serverUrl, null, null, null);
    }

    public Request(TWMSession session, String serverUrl, Bundle parameters, HttpMethod httpMethod,
            Behavior behavior) {
        this(session, serverUrl, parameters, httpMethod, behavior, null);
    }

    public static Request newPostRequest(TWMSession session, String serverUrl,
            Behavior behavior, Callback callback) {
        return new Request(session, serverUrl, null, HttpMethod.POST, behavior, callback);
    }

    public final HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public final void setHttpMethod(HttpMethod httpMethod) {
        // A null method becomes GET, so getHttpMethod never returns null.
        this.httpMethod = (httpMethod != null) ? httpMethod : HttpMethod.GET;
    }

    public final Behavior getBehavior() {
        return behavior;
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final void setParameters(Bundle parameters) {
        // Unlike the constructor, this stores the bundle as given, so later changes by the caller
        // show up in the request, and a null here makes URL building throw.
        this.parameters = parameters;
    }

    public final void setStaging(Boolean isStaging) {
        this.isStaging = isStaging;
    }

    public final Boolean isStaging() {
        return isStaging;
    }

    public final TWMSession getTWMSession() {
        return session;
    }

    public final void setTWMSession(TWMSession session) {
        this.session = session;
    }

    public final Callback getCallback() {
        return callback;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final Response executeAndWait() {
        return executeAndWait(this);
    }

    public final void startRequest() {
        // The request runs on the Settings executor and this method returns at once. The Response
        // reaches only the callback, which then runs on the executor thread, and any exception
        // that escapes executeAndWait is logged and dropped.
        Runnable request = new Runnable() {
            @Override public void run() {
                try {
                    executeAndWait();

                } catch (NullPointerException e) {
                    L.e(e.getMessage(), e);
                } catch (RuntimeException e) {
                    L.e(e.getMessage(), e);
                } catch (Exception e) {
                    L.e(e.getMessage(), e);
                }
            }
        };

        // 做一次 request 異步執行
        Settings.getExecutor().execute(request);
    }

    /**
     * request 變成 HttpURLConnection 的物件
     */
    public static HttpURLConnection toHttpConnection(Request request) {
        URL url;
        try {
            // Building the URL also writes the common session parameters into the bundle, so it
            // has to happen before the body is serialized for them to appear in a POST body.
            url = new URL(request.getUrlForSingleRequest());
        } catch (MalformedURLException e) {
            throw new TWMLoginException("could not construct URL for request", e);
        }

        HttpURLConnection connection;
        try {
            connection = createConnection(url);
            if (request.isStaging() && connection instanceof HttpsURLConnection) {
                disableSSLCertificateChecking((HttpsURLConnection) connection);
            }
            // Any failure here, including an IOException from flushing or closing the body stream,
            // is rethrown as TWMLoginException.
            serializeToUrlConnection(request, connection);
        } catch (IOException e) {
            throw new TWMLoginException("could not construct request body", e);
        } catch (JSONException e) {
            throw new TWMLoginException("could not construct request body", e);
        } catch (Exception e) {
            throw new TWMLoginException("could not construct request body", e);
        }

        return connection;
    }

    /**
     * 執行 request And Wait
     */
    public static Response executeAndWait(Request request) {
        HttpURLConnection connection;
        try {
            connection = toHttpConnection(request);
        } catch (Exception e) {
            // A failure while building the connection becomes an error Response with no connection
            // and is returned directly without runCallback, so the callback is not called on this
            // path.
            TWMLoginException exception = new TWMLoginException(e);
            return Response.constructErrorResponse(request, null, exception);
        }

        return executeConnectionAndWait(connection, request);
    }

    /**
     * 執行 connection 的 request，再執行 callback
     *
     * @return Response
     */
    public static Response executeConnectionAndWait(HttpURLConnection connection, Request request) {
        // The connection is disconnected only after fromHttpConnection has produced the Response,
        // and the callback then runs on this same thread before the Response is returned.
        Response response = Response.fromHttpConnection(connection, request);

        if (connection instanceof HttpURLConnection)
            connection.disconnect();

        runCallback(request, response);

        return response;
    }

    /**
     * 在目前的 thread 執行 request 的 callback
     */
    static void runCallback(final Request request, final Response response) {
        // Exceptions thrown by the callback are logged here, so they never reach
        // executeConnectionAndWait or its caller.
        Runnable runnable = new Runnable() {
            @Override public void run() {
                try {
                    final Callback callback = request.getCallback();
                    if (callback != null) {
                        callback.onCompleted(response, request.getBehavior());
                    }
                } catch (NullPointerException e) {
                    L.e(e.getMessage(), e);
                } catch (RuntimeException e) {
                    L.e(e.getMessage(), e);
                } catch (Exception e) {
                    L.e(e.getMessage(), e);
                }
            }
        };
        runnable.run();
    }

    /**
     * Only creates the connection object; the method, timeouts and body are set on it afterwards
     * by serializeToUrlConnection.
     */
    static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        return connection;
    }

    /**
     * 關閉這個 HTTPS 連線的憑證與 hostname 檢查（staging 用），其他連線不受影響
     */
    private static void disableSSLCertificateChecking(HttpsURLConnection connection) {
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            @Override public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }
        } };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override public boolean verify(String hostname, SSLSession sslSession) {
                    return true;
                }
            });
        } catch (KeyManagementException e) {
            L.e(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            L.e(e.getMessage(), e);
        }
    }

    private void addCommonParameters() {
        // 沒有 ACCESS_TOKEN_PARAM才要新增
        if (parameters.getString(ACCESS_TOKEN_PARAM) == null) {
            // Each key is filled only when it is absent, so values set by the caller win and
            // repeated calls overwrite nothing; a null session makes these calls throw.
            parameters.putString(ACCESS_TOKEN_PARAM, session.getAccessToken());
        }

        if (parameters.getString(AUTH_CODE_PARAM) == null) {
            parameters.putString(AUTH_CODE_PARAM, session.getAuthCode());
        }

        if (parameters.getString(IDENTITY_TYPE_PARAM) == null) {
            // getIdentityType must not return null, since name() is called on it, and the enum
            // constant name is what gets sent.
            parameters.putString(IDENTITY_TYPE_PARAM, session.getIdentityType().name());
        }

        if (parameters.getString(UID_PARAM) == null) {
            parameters.putString(UID_PARAM, session.getUserId());
        }

        if (parameters.getString(IDENTITY_ID_PARAM) == null) {
            parameters.putString(IDENTITY_ID_PARAM, session.getIdentityId());
        }

        if (parameters.getString(CHANNEL) == null) {
            parameters.putString(CHANNEL, session.getChannel());
        }
    }

    private String appendParametersToBaseUrl(String baseUrl) {
        // baseUrl is set as an already-encoded path, while each key and value added below is
        // encoded by appendQueryParameter.
        Uri.Builder uriBuilder = new Uri.Builder().encodedPath(baseUrl);

        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);

            // A null value is sent as an empty string, so the key still appears, as in token= when
            // the session has no token.
            if (value == null) {
                value = "";
            }

            if (isSupportedParameterType(value)) {
                value = parameterToString(value);
            } else {
                // For GET an unsupported type such as a nested Bundle stops the whole request,
                // while for other methods only that key is left out of the query string.
                if (httpMethod == HttpMethod.GET) {
                    throw new IllegalArgumentException(
                            String.format("Unsupported parameter type for GET request: %s",
                                    value.getClass().getSimpleName()));
                } else {
                    continue;
                }
            }

            uriBuilder.appendQueryParameter(key, value.toString());
        }

        return uriBuilder.toString();
    }

    /**
     * 在 domain 之後，接上 behavior 路徑與參數
     */
    final String getUrlForSingleRequest() {
        String baseUrl = String.format("https://%s/%s", serverUrl, behavior == null ? "" : behavior.toString());
        addCommonParameters();
        // Parameters go into the query string for every method, so a POST carries them both in the
        // URL and in the JSON body.
        String url = appendParametersToBaseUrl(baseUrl);
        // 只記錄不含參數的網址，避免 token 出現在 log
        L.d("connect to " + baseUrl);

        return url;
    }

    final static void serializeToUrlConnection(Request request, HttpURLConnection connection)
            throws Exception {
        HttpMethod method = request.getHttpMethod();
        // The method name must be one that HttpURLConnection accepts, since setRequestMethod
        // rejects any other with a ProtocolException.
        connection.setRequestMethod(method.name());

        // socket 與 server 連綫的時間
        connection.setConnectTimeout(timeoutInMilliseconds);

        // 讀取回應的逾時時間
        connection.setReadTimeout(timeoutInMilliseconds);

        // 只有 POST 需要寫入 request body
        boolean isPost = (method == HttpMethod.POST);
        // Non-POST methods send no body and get only the method and timeouts set.
        if (!isPost) {
            return;
        }

        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Content-Language", "utf-8");
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(connection.getOutputStream());
            processRequest(request, outputStream);
        } catch (SocketTimeoutException e) {
            L.e(e.getMessage(), e);
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }
    }

    private static void processRequest(Request request, OutputStream outputStream)
            throws IOException, JSONException {
        serializeParameters(request.getParameters(), outputStream);
    }

    private static void serializeParameters(Bundle bundle, OutputStream outputStream)
            throws JSONException, IOException {
        Set<String> keys = bundle.keySet();

        // output stream 就是 connection.getOutputStream()
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

        JSONObject jsonObject = new JSONObject();

        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = bundle.get(key);
            // Null and unsupported values are skipped here, unlike the query string, where null
            // becomes an empty string. Every kept value is written as a JSON string, so true
            // becomes "true" and 5 becomes "5".
            if (isSupportedParameterType(value)) {
                jsonObject.put(key, parameterToString(value));
            }
        }
        // 只記錄參數名稱，避免 token 出現在 log
        L.d("jsonParam keys = " + keys);
        // The writer uses the platform default charset and is flushed but not closed, which leaves
        // the caller to close the underlying stream.
        outputStreamWriter.write(jsonObject.toString());
        outputStreamWriter.flush();
    }

    private static boolean isSupportedParameterType(Object value) {
        // Only these four types can be sent; a Date passes this check and is then formatted by
        // parameterToString.
        return value instanceof String || value instanceof Boolean || value instanceof Number
                || value instanceof Date;
    }

    private static String parameterToString(Object value) {
        if (value instanceof String) {
            return (String)value;
        } else if (value instanceof Boolean || value instanceof Number) {
            return value.toString();
        } else if (value instanceof Date) {
            // A new formatter is created for each call and uses the device default time zone, and
            // Z writes the offset as a sign and four digits, such as +0800.
            SimpleDateFormat iso8601DateFormat =
                    new SimpleDateFormat(ISO_8601_FORMAT_STRING, Locale.TAIWAN);
            return iso8601DateFormat.format(value);
        }

        // Reached only for a value that isSupportedParameterType rejects, and both callers check
        // with it first.
        throw new IllegalArgumentException("Unsupported parameter type.");
    }

    /**
     * Request 完成後的 Callback
     */
    public interface Callback {
        /**
         * Called on the thread that ran the request and given the request's Behavior, so one
         * callback can tell responses apart.
         */
        void onCompleted(Response response, Behavior behavior);
    }
}
