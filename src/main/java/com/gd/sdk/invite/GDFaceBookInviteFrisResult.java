package com.gd.sdk.invite;

import java.util.List;

/**
 * The outcome of a friend invite: code 1 sent, 0 cancelled, -1 failed; the request id and the
 * friends it went to.
 */
public class GDFaceBookInviteFrisResult {

    private int code;
    private String requestId;
    private List<String> recipients;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }
}
