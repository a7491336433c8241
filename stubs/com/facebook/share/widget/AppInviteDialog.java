/*
 * Stand-in for the Facebook SDK's app invite dialog: show answers as FacebookDialogAnswer says,
 * with the result a test set through setNextResult.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static final FacebookDialogAnswer<Result> ANSWER = new FacebookDialogAnswer<>();

    public static void setNextResult(Result result, boolean cancelled) {
        ANSWER.set(result, cancelled);
    }

    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(AppInviteContent content) {
        ANSWER.answer(content, callback);
    }

    public static final class Result {
    }
}
