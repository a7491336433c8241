/*
 * Callback that receives the whole app-requests result, code included.
 */
package com.gd.sdk.listener;

import com.gd.sdk.invite.GDFaceBookGetAppRequestsResult;

public interface FacebookGetAppRequestsFromBeanListener {
    void onResult(GDFaceBookGetAppRequestsResult result);
}
