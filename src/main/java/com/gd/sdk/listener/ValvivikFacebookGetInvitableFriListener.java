/*
 * Callback that receives Facebook friends as a list of GDFBFriend.
 */
package com.gd.sdk.listener;

import com.gd.sdk.dto.GDFBFriend;

import java.util.List;

public interface ValvivikFacebookGetInvitableFriListener {
    void onResult(List<GDFBFriend> friends);
}
