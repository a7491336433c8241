/*
 * Stand-in for the Facebook SDK's deferred app link (the link that brought the user to install
 * the app). The real SDK asks Facebook's servers; this one answers, on the main thread, with the
 * link a test or the example set through setDeferredAppLinkData (null when none is set).
 */
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    private static AppLinkData deferred;

    private final String promotionCode;

    public AppLinkData(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public static synchronized void setDeferredAppLinkData(AppLinkData data) {
        deferred = data;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final AppLinkData data;
        synchronized (AppLinkData.class) {
            data = deferred;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(data);
            }
        });
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
