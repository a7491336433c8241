/*
 * Stand-in for the Facebook SDK's game request content: the title and message sent to friends.
 */
package com.facebook.share.model;

public final class GameRequestContent {
    private final String title;
    private final String message;

    public GameRequestContent(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
