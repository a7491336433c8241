package com.solnonia.login.exception;

/**
 * A failure of the login library (building or sending a request).
 */
public class TWMLoginException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TWMLoginException(String message, Throwable cause) {
        super(message, cause);
    }

    public TWMLoginException(Throwable cause) {
        super(cause);
    }
}
