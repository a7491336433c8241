package com.gd.sdk.invite;

/**
 * Which Facebook friends to list: those who may be invited, or those who play the game.
 */
public enum GDGetFBFriendsMode {
    INVITABLE_FRIENDS,
    GAME_FRIENDS
}
