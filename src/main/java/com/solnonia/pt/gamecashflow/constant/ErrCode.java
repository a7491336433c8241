package com.solnonia.pt.gamecashflow.constant;

/**
 * Why the pay page ended without a payment.
 */
public enum ErrCode {
    CANCEL_PAY("使用者取消付款流程"),
    FAIL_PAY("付款失敗"),
    FAIL_SSL_CHECKING("SSL 憑證檢查失敗");

    private final String message;

    ErrCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
