/*
 * Handler that takes the raw argument string and returns a result of type TRet to the caller.
 */
package com.fendaria.channel;

public interface UyeFuncHandlerRetInterface<TRet> {
    TRet callback(String params);
}
