/*
 * Carries an ErrCode alongside the exception message. The one-argument constructor uses the code's
 * own message text, while the two-argument form lets a caller supply different detail.
 */
package com.solnonia.pt.gamecashflow.exception;

import com.solnonia.pt.gamecashflow.constant.ErrCode;

/**
 * An error of the pay page, with its code.
 */
public class GameCashException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ErrCode errCode;

    public GameCashException(ErrCode errCode) {
        this(errCode, errCode.getMessage());
    }

    public GameCashException(ErrCode errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public ErrCode getErrCode() {
        return errCode;
    }
}
