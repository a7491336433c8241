/*
 * Stand-in for the Facebook SDK's game request dialog (inviting friends): show answers as
 * FacebookDialogAnswer says, with the request a test set through setNextResult.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Unlike the Facebook SDK, which shows a friend picker, show here just answers with the result set
 * through setNextResult, shared by all instances.
 */
public class GameRequestDialog {
    private static final FacebookDialogAnswer<Result> ANSWER = new FacebookDialogAnswer<>();

    public static void setNextResult(Result result, boolean cancelled) {
        ANSWER.set(result, cancelled);
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        ANSWER.answer(content, callback);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
