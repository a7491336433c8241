/*
 * Runs a GD API request described by a GDPostBean and routes the outcome back through overridable
 * hooks. jsonRequest may show a loading dialog, then queues a Volley POST on one process-wide
 * queue. A reply is parsed, stored on the bean and passed to jsonRequestHandle. A transport or
 * parse failure may first offer a retry dialog, then reaches requestFailed. Both paths start a
 * fresh map, let the subclass fill it, then give the listener the bean's id and that map. The map
 * and dialog fields belong to the instance, so requests made through one action share them.
 */
package com.gd.platform.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.gd.core.GDPostBean;
import com.gd.platform.listener.GDActionListener;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDLog;
import com.gd.platform.util.GDToast;
import com.gd.sdk.GDLib;
import com.gd.utils.ResLoader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of every action: posts a GDPostBean's form to the GD API over Volley, parses the reply
 * (its "code", and the whole reply into the bean's class with fastjson), hands it to
 * jsonRequestHandle (or a failed request to requestFailed), then tells the listener the request's
 * id and the map the action filled for it. Replies and failures arrive on the main thread.
 */
public class GDAction {

    /**
     * Shared by all actions and rebuilt only when a different application context asks for it (see
     * getRequestQueue).
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    public Context context;
    /**
     * Replaced by a new HashMap just before each hook runs, so a listener keeps the map it got
     * while later replies fill another one.
     */
    protected Map<String, Object> map = new HashMap<String, Object>();
    /** The GD API's code of a done request. */
    public int default_code = GDConfig.CODE_SUCCESS;

    private GDActionListener actionListener;
    /**
     * Non-null only while a dialog is shown; showLoading will not open a second one and
     * hideLoading resets it.
     */
    private ProgressDialog loading;

    public GDAction(Context context) {
        this.context = context;
    }

    /** What the action kept of the last reply for the screen (a new map for each reply). */
    public Map<String, Object> getMap() {
        return map;
    }

    public void setActionListener(GDActionListener listener) {
        this.actionListener = listener;
    }

    /** Handles a reply: code is its "code", bean.getObj() the reply parsed into bean's class. */
    public void jsonRequestHandle(JSONObject response, int id, int code, GDPostBean bean) {
    }

    /** Handles a request that got no usable reply. */
    public void requestFailed(VolleyError error, int id, GDPostBean bean) {
    }

    /**
     * The GD API refused a request because the kept session has expired (map: the bean's data):
     * quick login is off until the user signs in again.
     */
    public void handlerFreeLoginTokenInvaild(int requestCode, HashMap<String, Object> map) {
        // onReply calls this before jsonRequestHandle whenever the reply's code is the
        // session-expired code.
        GDLib.getInstance().getConfigSP(context).setLoginFree(false);
    }

    /** Hands an event (a GDEventType code) to the attribution service. */
    public void handlerLogEvent(int type, Map<String, Object> params) {
        // The event name is the type with gd_event_ in front, so type 5 is sent as gd_event_5.
        AppsFlyerLib.getInstance().trackEvent(context, "gd_event_" + type, params);
    }

    public void jsonRequest(final GDPostBean bean) {
        // The dialog goes up before the request is queued, and both Volley callbacks hide it
        // first, so it is gone before a retry dialog or the listener runs.
        showLoading(bean);
        GDRequest request = new GDRequest(GDConfig.getUrl(context, bean.getUrl()), bean,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        hideLoading();
                        onReply(body, bean);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        onFailure(error, bean);
                    }
                });
        // Uses the bean's timeout (15000 ms unless set), zero retries and a multiplier of 1, so
        // Volley makes exactly one attempt; any further attempt comes from the retry dialog in
        // onFailure.
        request.setRetryPolicy(new DefaultRetryPolicy(bean.getTime(), 0, 1f));
        // Replies are neither served from nor stored in Volley's cache.
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    private void onReply(String body, GDPostBean bean) {
        JSONObject response;
        // org.json checks that the body is an object and reads its code, and fastjson fills the
        // bean's class when one is set; if either throws, the reply is handled as a ParseError
        // failure.
        try {
            response = new JSONObject(body);
            if (bean.getClazz() != null) {
                bean.setObj(JSON.parseObject(body, bean.getClazz()));
            }
        } catch (JSONException | RuntimeException e) {
            onFailure(new ParseError(e), bean);
            return;
        }
        // A missing or non-numeric code reads as -1.
        int code = response.optInt("code", -1);
        GDLog.log("reply " + bean.getId() + ": " + code);
        // The map is created before any hook runs, so both the session-expiry hook and
        // jsonRequestHandle fill the map the listener will receive.
        map = new HashMap<String, Object>();
        if (code == GDConfig.CODE_SESSION_EXPIRED) {
            handlerFreeLoginTokenInvaild(bean.getId(), bean.getData());
        }
        jsonRequestHandle(response, bean.getId(), code, bean);
        // The message toast comes after the subclass has handled the reply, and only for a code
        // other than default_code with a non-empty message, when the bean allows it (it does by
        // default).
        if (bean.isHandlerService() && code != default_code && response.optString("message").length() > 0) {
            GDToast.showToast(context, response.optString("message"));
        }
        if (actionListener != null) {
            actionListener.onActionResult(bean.getId(), map);
        }
    }

    private void onFailure(final VolleyError error, final GDPostBean bean) {
        GDLog.log("request " + bean.getId() + " failed: " + error);
        // The retry dialog needs a live Activity; with an application context or a finishing
        // screen the code falls through to the toast and failed.
        if (bean.isShowRetry() && context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(ResLoader.getString(context, "gd_action_network_error"))
                    .setCancelable(false)
                    .setPositiveButton(ResLoader.getString(context, "gd_action_retry"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry sends the same bean again, so its body, including any
                            // timestamp and signature already in it, goes out unchanged.
                            jsonRequest(bean);
                        }
                    })
                    .setNegativeButton(ResLoader.getString(context, "gd_action_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports the failure without the toast that the non-dialog
                            // path shows.
                            failed(error, bean);
                        }
                    }).show();
            return;
        }
        if (bean.isHandlerError()) {
            GDToast.showFastToast(context, "gd_action_network_error");
        }
        failed(error, bean);
    }

    private void failed(VolleyError error, GDPostBean bean) {
        // The same fresh-map step as for a reply, so the listener gets only what requestFailed put
        // in, which is an empty map when it adds nothing.
        map = new HashMap<String, Object>();
        requestFailed(error, bean.getId(), bean);
        if (actionListener != null) {
            actionListener.onActionResult(bean.getId(), map);
        }
    }

    private void showLoading(GDPostBean bean) {
        if (bean.isShowLoading() && loading == null && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            // The dialog is indeterminate and cannot be cancelled, so it stays until the reply or
            // failure callback hides it.
            loading = ProgressDialog.show(context, null, ResLoader.getString(context, "gd_action_loading"), true, false);
        }
    }

    private void hideLoading() {
        if (loading != null) {
            try {
                loading.dismiss();
            } catch (IllegalArgumentException e) {
                // the screen closed before the reply came
            }
            // The field is reset even when dismiss throws, so the next request can show a dialog
            // again.
            loading = null;
        }
    }

    /**
     * Synchronized so concurrent callers get one queue; when the application context changes, the
     * old queue is stopped before the new one takes its place.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        // Keying the queue on the application context keeps it from holding on to an activity.
        Context app = context.getApplicationContext();
        if (requestQueue == null || queueContext != app) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        return requestQueue;
    }

    /** A form POST whose reply is read as UTF-8 text. */
    private static class GDRequest extends Request<String> {
        private final GDPostBean bean;
        private final Response.Listener<String> listener;

        GDRequest(String url, GDPostBean bean, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.bean = bean;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            // Entries with null values are dropped; Volley encodes the rest as the form body.
            for (Map.Entry<String, String> entry : bean.getBodyMap().entrySet()) {
                if (entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            return params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the body as UTF-8 whatever charset the headers declare.
                return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Volley delivers this on the main thread, which is where the listener hides the
            // dialog and runs onReply.
            listener.onResponse(response);
        }
    }
}
