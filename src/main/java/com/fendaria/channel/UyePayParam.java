/*
 * Payment request whose fields ParseFromJson fills from a single JSON object string.
 */
package com.fendaria.channel;

import org.json.JSONException;
import org.json.JSONObject;

public class UyePayParam {
    //Game Server订单
    public String orderID;
    public String itemName;
    public int itemID;
    public String bundle;
    //RMB
    public int money;
    //大区ID
    public String zoneID;
    //加密后的json数据
    public String jsonData;

    /**
     * All seven keys are required. A missing key or unconvertible value throws JSONException
     * partway through, leaving the fields read before it assigned and the rest unchanged.
     */
    public void ParseFromJson(String json) throws JSONException {
        JSONObject obj=new JSONObject(json);
        orderID = obj.getString("orderID");
        itemName = obj.getString("itemName");
        itemID = obj.getInt("itemID");
        bundle = obj.getString("bundle");;
        money =obj.getInt("money");;
        zoneID = obj.getString("zoneID");
        jsonData = obj.getString("jsonData");
    }
}
