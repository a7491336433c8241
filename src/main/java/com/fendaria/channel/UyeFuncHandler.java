/*
 * One named slot for an SDK function handler. Reg stores the handler, replacing any earlier one,
 * and adds the name to the bus's shared list. ClearReg removes both. Notify passes the raw
 * argument string to the handler, or does nothing when no handler is set.
 */
package com.fendaria.channel;

public class UyeFuncHandler {
    private UyeFuncHandlerInterface _Handler;
    private String _FuncName;

    public UyeFuncHandler(String funcName){
        _FuncName = funcName;
    }

    public void Reg(UyeFuncHandlerInterface handler){
        _Handler = handler;
        UyeSdkFuncBus.AddRegFunc(_FuncName);
    }

    public void ClearReg(){
        _Handler = null;
        UyeSdkFuncBus.RemoveRegFunc(_FuncName);
    }

    public void Notify(String params)
    {
        if(_Handler != null)
        {
            _Handler.callback(params);
        }
    }

}
