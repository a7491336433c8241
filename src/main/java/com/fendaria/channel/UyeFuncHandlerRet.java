/*
 * Same registration scheme as UyeFuncHandler, but the handler returns a TRet. Notify passes that
 * value back, or returns null when no handler is registered. Registering twice lists the name only
 * once.
 */
package com.fendaria.channel;

public class UyeFuncHandlerRet<TRet> {
    private UyeFuncHandlerRetInterface<TRet> _Handler;
    private String _FuncName;

    public UyeFuncHandlerRet(String funcName){
        _FuncName = funcName;
    }

    public void Reg(UyeFuncHandlerRetInterface<TRet> handler){
        _Handler = handler;
        UyeSdkFuncBus.AddRegFunc(_FuncName);
    }

    public void ClearReg(){
        _Handler = null;
        UyeSdkFuncBus.RemoveRegFunc(_FuncName);
    }

    public TRet Notify(String params)
    {
        if(_Handler != null)
        {
            return _Handler.callback(params);
        }
        return null;
    }
}
