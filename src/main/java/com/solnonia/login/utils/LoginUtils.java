/*
 * Gathers stateless helpers that the login flow's screens and session call. The permission check
 * and handler posting return false on a null argument. The other helpers show an alert, clear one
 * domain's cookies, and launch a step so that its result returns to the pending request's
 * activity.
 */
package com.solnonia.login.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;

import com.solnonia.login.AuthorizationRequest;
import com.solnonia.login.constant.Permission;
import com.solnonia.login.constant.RequestCode;

public final class LoginUtils {
    private LoginUtils() {
    }

    public static boolean hasPermission(Permission permission, Context context) {
        // A null context counts as not granted.
        return context != null && context.getPackageManager()
                .checkPermission(permission.getName(), context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Expires every cookie the web views keep for domain. */
    public static void clearCookiesForDomain(Context context, String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        if (cookies == null) {
            return;
        }
        // The cookie string reads as name=value pairs joined by semicolons, so each piece is split
        // once at the first equals sign and only the trimmed name is kept.
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.split("=", 2);
            if (pair[0].trim().length() > 0) {
                // Setting a name again with an empty value and Max-Age=0 expires it.
                cookieManager.setCookie(domain, pair[0].trim() + "=; Max-Age=0");
            }
        }
        cookieManager.flush();
    }

    /** Opens a step of the login flow for a result, from the pending request's activity. */
    public static void openActivity(AuthorizationRequest request, RequestCode requestCode, Context context,
                                    Class<?> activityClass, Bundle params) {
        // The intent is built from context, but the request's activity starts it, so that
        // activity's onActivityResult receives this request code.
        Intent intent = new Intent(context, activityClass);
        if (params != null) {
            intent.putExtras(params);
        }
        request.getActivityContext().startActivityForResult(intent, requestCode.getRequestCode());
    }

    /** Posts runnable to handler; false when it could not be posted. */
    public static boolean runWithHandler(Handler handler, Runnable runnable) {
        // A null handler gives false; otherwise the result is Handler.post's, which is false, for
        // example, when its looper is quitting.
        return handler != null && handler.post(runnable);
    }
}
