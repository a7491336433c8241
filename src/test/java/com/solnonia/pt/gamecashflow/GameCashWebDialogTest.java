/*
 * Opens the payment web dialog on a plain activity and drives its WebViewClient directly with
 * URLs. Each test checks which listener callback a URL fires and whether the dialog closes. The
 * listener records every callback as a short line in calls, and last pops the newest line, so a
 * null result means the URL fired nothing.
 */
package com.solnonia.pt.gamecashflow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnonia.login.CloseButtonView;
import com.solnonia.pt.gamecashflow.exception.GameCashException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCashWebDialogTest {
    final List<String> calls = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    GameCashWebDialog dialog;
    WebView web;

    /**
     * Each callback adds one line, e.g. "complete T 1" or "error CANCEL_PAY", naming the callback
     * and the one value it carries.
     */
    final GameCashWebDialog.OnCompleteListener listener = new GameCashWebDialog.OnCompleteListener() {
        public void onLogin() { calls.add("login"); }
        public void onComplete(Bundle v) { calls.add("complete " + v.getString("transNo")); }
        public void onTransNoGet(Bundle v) { calls.add("transNo " + v.getString("transNo")); }
        public void onUnknown() { calls.add("unknown"); }
        public void onFail() { calls.add("fail"); }
        public void onPayTypeGet(String type) { calls.add("type " + type); }
        public void onError(GameCashException e) { calls.add("error " + e.getErrCode()); }
    };

    /**
     * Builds the dialog for host pay.example and path payment/start with a String orderId and an
     * int skipped; only orderId appears in the first URL, as "orderId=G%201".
     */
    WebViewClient open() {
        Bundle params = new Bundle();
        params.putString("orderId", "G 1");
        params.putInt("skipped", 5);
        dialog = new GameCashWebDialog(activity, "pay.example", "payment/start", params, true,
                GameCashWebDialog.DEFAULT_THEME, listener);
        dialog.show();
        web = find(dialog.getWindow().getDecorView(), WebView.class);
        return shadowOf(web).getWebViewClient();
    }

    /**
     * Depth-first search that returns the first view of the type, or null when none is found.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Removes and returns the newest call, or null when nothing was recorded.
     */
    String last() {
        return calls.isEmpty() ? null : calls.remove(calls.size() - 1);
    }

    @Test
    public void paymentCompletesOnce() {
        WebViewClient client = open();
        assertEquals("https://pay.example/payment/start?orderId=G%201", shadowOf(web).getLastLoadedUrl());
        // A paySuccess=Y completion URL whose transNo "T%201" reaches the listener decoded as "T
        // 1".
        String done = "https://pay.example/payment/payComplete?paySuccess=Y&transNo=T%201";
        client.shouldOverrideUrlLoading(web, done);
        // The same URL also reaches onPageStarted, yet calls holds one entry, so completion fires
        // once and the dialog closes.
        client.onPageStarted(web, done, null);
        assertEquals("[complete T 1]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void urlOnlyDialogLoadsItsUrl() {
        dialog = new GameCashWebDialog(activity, "https://pay.example/shop");
        dialog.show();
        assertEquals("https://pay.example/shop", shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void pageOutcomes() {
        WebViewClient client = open();
        // Failed completions branch on errorCode: 804 reports unknown, 803 reports nothing, and
        // any other code, such as 500, reports fail.
        String complete = "https://pay.example/payment/payComplete?paySuccess=N&errorCode=";
        client.shouldOverrideUrlLoading(web, complete + "804");
        assertEquals("unknown", last());
        client.shouldOverrideUrlLoading(web, complete + "803");
        assertNull(last());
        client.shouldOverrideUrlLoading(web, complete + "500");
        assertEquals("fail", last());
        // A transaction request with callBack=true reports its transNo, while callBack=false
        // reports nothing.
        client.shouldOverrideUrlLoading(web, "https://pay.example/payment/payTransationRequest?callBack=true&transNo=T2");
        assertEquals("transNo T2", last());
        client.shouldOverrideUrlLoading(web, "https://pay.example/payment/payTransationRequest?callBack=false");
        assertNull(last());
        // Each finished page path maps to a one-letter pay type.
        String[][] types = {{"CreditCard", "C"}, {"PowerFast", "B"}, {"mycash", "M"}};
        for (String[] t : types) {
            client.onPageFinished(web, "https://pay.example/pay/" + t[0]);
            assertEquals("type " + t[1], last());
        }
        // Pressing back leaves the dialog open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The login scheme URL reports only login and closes the dialog.
        client.shouldOverrideUrlLoading(web, "funapps://login");
        assertEquals("[login]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelAndSslErrors() {
        // The cancel URL and the close button both report CANCEL_PAY; each open builds a new
        // dialog, and last has already popped the earlier entries.
        open().shouldOverrideUrlLoading(web, "funapps://cancel");
        assertEquals("error CANCEL_PAY", last());
        assertFalse(dialog.isShowing());
        open();
        find(dialog.getWindow().getDecorView(), CloseButtonView.class).performClick();
        assertEquals("error CANCEL_PAY", last());
        // An SSL error leaves FAIL_SSL_CHECKING as the only call recorded.
        open().onReceivedSslError(web, new SslErrorHandler() {}, new SslError(SslError.SSL_UNTRUSTED, new okhttp3.tls.HeldCertificate.Builder().build().certificate(), "https://pay.example/"));
        assertEquals("[error FAIL_SSL_CHECKING]", calls.toString());
    }
}
