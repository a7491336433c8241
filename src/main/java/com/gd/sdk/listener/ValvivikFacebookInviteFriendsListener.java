/*
 * Callback that receives the invite outcome, with code and recipients.
 */
package com.gd.sdk.listener;

import com.gd.sdk.invite.GDFaceBookInviteFrisResult;

public interface ValvivikFacebookInviteFriendsListener {
    void onFaceBookInviteFriendResult(GDFaceBookInviteFrisResult result);
}
