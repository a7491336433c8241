/*
 * Player role data that ParseFromJson fills from a single JSON object string.
 */
package com.fendaria.channel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户角色信息
 */
public class UyeRoleInfo {
    public String name;
    public int level;
    public String zone;
    public String zoneName;
    public String userid;

    /**
     * All five keys are required; a missing one throws JSONException after the earlier fields have
     * already been assigned.
     */
    public void ParseFromJson(String json) throws JSONException {
        JSONObject obj=new JSONObject(json);
        name = obj.getString("name");
        level = obj.getInt("level");
        zone = obj.getString("zone");;
        zoneName =obj.getString("zoneName");;
        userid = obj.getString("userid");
    }
}
