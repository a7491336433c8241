/*
 * Lists the player's Facebook friends through a Graph request and returns them with type 13 as a
 * JSON array of GDFBFriend. onCreate picks the mode from the intent's JSON extra, and
 * withFacebookUser runs the request on the edge that mode selects. friends maps the reply's data
 * array. onFacebookError answers with an empty JSON array.
 */
package com.gd.platform.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.gd.sdk.dto.GDFBFriend;
import com.gd.sdk.invite.GDGetFBFriendsMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's Facebook friends (GDSDKTest type 13): those who may be invited (the default), or
 * those who play the game; an empty list where Facebook does not answer.
 */
public class GdFacebookGetInvitableFriActivity extends GdFacebookBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("PROXY_INTENT_DATA");
        // With no extra the mode is INVITABLE_FRIENDS; otherwise fastjson parses the extra. The
        // variable is final so the Runnable below can read it.
        final GDGetFBFriendsMode mode = extra == null ? GDGetFBFriendsMode.INVITABLE_FRIENDS
                : JSON.parseObject(extra, GDGetFBFriendsMode.class);
        withFacebookUser(new Runnable() {
            @Override
            public void run() {
                // Only GAME_FRIENDS selects /me/friends. Every other value, including a null from
                // the parse, falls to /me/invitable_friends.
                String path = mode == GDGetFBFriendsMode.GAME_FRIENDS ? "/me/friends" : "/me/invitable_friends";
                new GraphRequest(AccessToken.getCurrentAccessToken(), path, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        end(13, JSON.toJSONString(friends(response)));
                    }
                }).executeAsync();
            }
        });
    }

    private static List<GDFBFriend> friends(GraphResponse response) {
        List<GDFBFriend> list = new ArrayList<GDFBFriend>();
        // A reply without a body or without a data array yields an empty list, serialized as [].
        JSONArray data = response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            GDFBFriend friend = new GDFBFriend();
            friend.setId(item.optString("id"));
            friend.setName(item.optString("name"));
            JSONObject picture = item.optJSONObject("picture");
            // The URL sits at picture.data.url. If either level is missing, the friend is still
            // added, with no picture set.
            if (picture != null && picture.optJSONObject("data") != null) {
                friend.setPicture(picture.optJSONObject("data").optString("url"));
            }
            list.add(friend);
        }
        return list;
    }

    @Override
    protected void onFacebookError(String msg) {
        end(13, "[]");
    }
}
