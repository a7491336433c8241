package com.fendaria.channel;

/**
 * Receives the jsonArgs string from Channel.CallFunc. Login sent by the init timer gets "".
 */
public interface UyeFuncHandlerInterface {
    void callback(String params);
}
