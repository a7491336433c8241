/*
 * Routes a function name from the game to a handler slot of one agent. Each bus has a fixed set of
 * eighteen named UyeFuncHandler slots, mapped by name in FuncMap. CallFunc looks up the name and
 * notifies that slot, ignoring unknown names and slots with no handler. A separate static list
 * records which names currently have a handler; GetRegFuncs joins it with commas so the game can
 * learn what the channel supports. That list is shared by every bus instance and is also filled by
 * UyeFuncHandlerRet.
 */
package com.fendaria.channel;

import java.util.ArrayList;
import java.util.HashMap;

public class UyeSdkFuncBus {
    /**
     * Keys match the slot names; the cast in CallFunc assumes every value is a UyeFuncHandler.
     */
    private HashMap<String,Object> FuncMap = new HashMap<>();
    /**
     * Static, so it is shared by every bus and agent; it keeps names in registration order with no
     * duplicates.
     */
    private static ArrayList<String> RegFuncList = new ArrayList<>();

    public UyeFuncHandler Login = new UyeFuncHandler("Login");

    public UyeFuncHandler Pay = new UyeFuncHandler("Pay");

    public UyeFuncHandler DoneVerify = new UyeFuncHandler("DoneVerify");

    public UyeFuncHandler Logout = new UyeFuncHandler("Logout");

    public UyeFuncHandler UploadRoleInfo = new UyeFuncHandler("UploadRoleInfo");

    public UyeFuncHandler LevelUp = new UyeFuncHandler("LevelUp");

    public UyeFuncHandler RoleCreate = new UyeFuncHandler("RoleCreate");

    public UyeFuncHandler ShowExitDlg = new UyeFuncHandler("ShowExitDlg");

    public UyeFuncHandler ShowServerList = new UyeFuncHandler("ShowServerList");

    public UyeFuncHandler ShowPay = new UyeFuncHandler("ShowPay");

    public UyeFuncHandler DetectUser= new UyeFuncHandler("DetectUser");

    public UyeFuncHandler VisitorBinding= new UyeFuncHandler("VisitorBinding");

    public UyeFuncHandler Service = new UyeFuncHandler("Service");

    public UyeFuncHandler Facebook = new UyeFuncHandler("Facebook");

    public UyeFuncHandler ChangeAccount= new UyeFuncHandler("ChangeAccount");

    public UyeFuncHandler GetFBFriends= new UyeFuncHandler("GetFBFriends");

    public UyeFuncHandler DetectServer= new UyeFuncHandler("DetectServer");

    public UyeFuncHandler EventNode= new UyeFuncHandler("EventNode");

    public UyeSdkFuncBus()
    {
        FuncMap.put("Login",Login);
        FuncMap.put("Pay",Pay);
        FuncMap.put("DoneVerify",DoneVerify);
        FuncMap.put("Logout",Logout);
        FuncMap.put("UploadRoleInfo",UploadRoleInfo);
        FuncMap.put("LevelUp",LevelUp);
        FuncMap.put("RoleCreate",RoleCreate);
        FuncMap.put("ShowExitDlg",ShowExitDlg);
        FuncMap.put("ShowServerList",ShowServerList);
        FuncMap.put("ShowPay",ShowPay);
        FuncMap.put("DetectUser",DetectUser);
        FuncMap.put("VisitorBinding",VisitorBinding);
        FuncMap.put("Service",Service);
        FuncMap.put("Facebook",Facebook);
        FuncMap.put("ChangeAccount",ChangeAccount);
        FuncMap.put("GetFBFriends",GetFBFriends);
        FuncMap.put("DetectServer",DetectServer);
        FuncMap.put("EventNode",EventNode);
    }

    public void CallFunc(String funcName,String params)
    {
        // Example: "Pay" finds the Pay slot; "Foo" gives null and the call is dropped.
        UyeFuncHandler handler =(UyeFuncHandler) FuncMap.get(funcName);
        if(handler != null)
        {
            handler.Notify(params);
        }
    }

    public static void AddRegFunc(String event)
    {
        // The contains check keeps each name once, so registering the same name twice lists it
        // once.
        if(!RegFuncList.contains(event))
            RegFuncList.add(event);

    }
    public static void RemoveRegFunc(String event)
    {
        // Removes the first matching entry; an absent name is a no-op.
        RegFuncList.remove(event);
    }

    /**
     * Example: [Login, Pay] gives "Login,Pay"; an empty list gives "".
     */
    public static String GetRegFuncs()
    {
        String ret="";
        for(int i=0;i<RegFuncList.size();i++)
        {
            ret += RegFuncList.get(i);
            // Adds a comma only between items, never after the last one.
            if(i < RegFuncList.size()-1)
                ret+=",";
        }

        return ret;
    }
}
