package com.fendaria.channel;

/**
 * Receives the jsonArgs string from Channel.CallFunc.
 */
public interface UyeFuncHandlerInterface {
    void callback(String params);
}
