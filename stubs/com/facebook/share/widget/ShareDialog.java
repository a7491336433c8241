/*
 * Stand-in for the Facebook SDK's share dialog: show answers as FacebookDialogAnswer says, with
 * the post a test set through setNextResult.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final FacebookDialogAnswer<Sharer.Result> ANSWER = new FacebookDialogAnswer<>();

    /** The next shares post and answer with this result (null: they fail); or are cancelled. */
    public static void setNextResult(Sharer.Result result, boolean cancelled) {
        ANSWER.set(result, cancelled);
    }

    /** The content of the last share shown. */
    public static ShareLinkContent getLastContent() {
        return (ShareLinkContent) ANSWER.lastContent;
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        ANSWER.answer(content, callback);
    }
}
