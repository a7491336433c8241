/*
 * Stand-in for what the person does in a Facebook dialog (share, game request, app invite): the
 * real dialogs show Facebook's page; these answer, on the main thread, with the result a test set
 * for the dialog, a cancel where it set one, and an error where it set none.
 */
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

final class FacebookDialogAnswer<RESULT> {
    private RESULT result;
    private boolean cancelled;
    Object lastContent;

    synchronized void set(RESULT result, boolean cancelled) {
        this.result = result;
        this.cancelled = cancelled;
    }

    void answer(Object content, final FacebookCallback<RESULT> callback) {
        final RESULT r;
        final boolean cancel;
        synchronized (this) {
            lastContent = content;
            r = result;
            cancel = cancelled;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (r != null) {
                    callback.onSuccess(r);
                } else if (cancel) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("no Facebook app to show the dialog"));
                }
            }
        });
    }
}
