/*
 * Base class for a per-channel SDK agent. Subclasses supply Init, hasInited and a channel name,
 * and may override the lifecycle hooks, which do nothing by default. Channel gives the agent a
 * function bus before calling Init, so subclasses register their handlers on _FuncBus and game
 * requests reach them through CallFunc. Results go back to the game as JSON {"cmd","arg"}, sent by
 * UnitySendMessage to the OnNativeToGame method of the "ChannelAgent" object.
 */
package com.fendaria.channel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChanAgent {

    /**
     * Assigned by Channel.InitAgent just before Init; until then CallFunc would dereference null.
     */
    protected UyeSdkFuncBus _FuncBus;
    public abstract void Init(Activity activity);
    public abstract boolean hasInited();
    public abstract String GetChanName();


    //region Android生命周期

    public void Exit() {
        OnExit();
    }



    protected void OnLogout(){}
    protected void OnResume(){}
    protected void OnPause(){}
    protected void OnDestroy(){}
    protected void OnExit(){}
    protected void onRestart(){};
    protected void onStop(){};
    protected void onNewIntent(Intent intent){};
    protected void onActivityResult(int requestCode, int resultCode, Intent data){}
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    //endregion

    protected String GetSDKControlFunc()
    {
        // The registered-name list is static, so this returns the comma-joined names registered on
        // any bus, not only this agent's.
        return UyeSdkFuncBus.GetRegFuncs();
    }

    protected void CallFunc(String funcID, String jsonArgs)
    {
        _FuncBus.CallFunc(funcID,jsonArgs);
    }

    //region Native调用Game接口

    protected void QuitGameDirect() {
        this.SendMsgToGame("QuitDirect","");
    }

    protected void ReturnLogin() {
        this.SendMsgToGame("ReturnLogin","");
    }

    /**
     * Only Success sends a message; Failed, Cancel and NotInit send nothing. info must be non-null
     * on Success.
     */
    protected void LoginRet(UyeLoginStatus status, UyeLoginInfo info) {

        if (status == UyeLoginStatus.Success) {
            Log.i("Unity", "Login Result："+info.toString());

            JSONObject json = new JSONObject();
            try {
                json.put("userID", info.userID);
                json.put("token", info.token);
                // A null userID, token or extData is left out of the JSON, because put with a null
                // value removes the key.
                json.put("extData",info.extData);
            } catch (JSONException e) {
                Log.e("SGLJ", e.getMessage());
            }
            // If a put threw, the partly filled object is still sent.
            SendMsgToGame("LoginRet", json.toString());
        }
    }
    //endregion

    protected void PayRet(UyePayInfo payInfo)
    {
        Log.i("Unity", "Pay Ret:" + payInfo);
        JSONObject json = new JSONObject();
        try
        {
            // A null payInfo is reported as not initialized; there "success" is the boolean false,
            // while otherwise it is the int 1, 0 or -1.
            if(payInfo != null)
            {
                json.put("success",payInfo.success);
                json.put("msg",payInfo.msg);
                json.put("extData",payInfo.extData);
            }
            else
            {
                json.put("success",false);
                json.put("msg","支付初始化未完成!");
            }
        } catch (JSONException e) {
            Log.e("SGLJ", e.getMessage());
        }
        SendMsgToGame("PayRet",json.toString());
    }

    protected void NotifyGame(String cmd,String param)
    {
        SendMsgToGame(cmd,param);
    }
    //region Game接口封装
    public static void SendMsgToGame(String cmd, String arg) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            json.put("arg", arg);
        } catch (JSONException e) {
            Log.e("Unity", e.getMessage());
            return;
        }

        UnityPlayer.UnitySendMessage("ChannelAgent", "OnNativeToGame", json.toString());
    }

    //endregion
}
