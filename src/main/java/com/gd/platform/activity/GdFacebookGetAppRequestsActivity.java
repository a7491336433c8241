/*
 * Asks the Graph API for the current Facebook user's app requests and returns them with type 16 as
 * a JSON GDFaceBookGetAppRequestsResult. onCreate runs the request inside withFacebookUser. The
 * request's callback passes the response to result, which maps each entry of the reply's data
 * array to an AppRequest. onFacebookError sends the same type with code -1.
 */
package com.gd.platform.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.gd.sdk.invite.GDFaceBookGetAppRequestsResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app requests the player received on Facebook (GDSDKTest type 16).
 */
public class GdFacebookGetAppRequestsActivity extends GdFacebookBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withFacebookUser(new Runnable() {
            @Override
            public void run() {
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // fastjson serializes the result object, so the caller receives its code
                        // and request list as a JSON string.
                        end(16, JSON.toJSONString(result(response)));
                    }
                }).executeAsync();
            }
        });
    }

    private static GDFaceBookGetAppRequestsResult result(GraphResponse response) {
        GDFaceBookGetAppRequestsResult result = new GDFaceBookGetAppRequestsResult();
        // A response with no JSON body, such as a failed request, gives code -1 and leaves the
        // request list unset.
        if (response.getJSONObject() == null) {
            result.setCode(-1);
            return result;
        }
        List<GDFaceBookGetAppRequestsResult.AppRequest> requests = new ArrayList<GDFaceBookGetAppRequestsResult.AppRequest>();
        JSONArray data = response.getJSONObject().optJSONArray("data");
        // A missing data array ends the loop at once, so the result is code 1 with an empty list.
        // For example, a reply of {} gives code 1 and [].
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            GDFaceBookGetAppRequestsResult.AppRequest request = new GDFaceBookGetAppRequestsResult.AppRequest();
            request.setId(item.optString("id"));
            request.setMessage(item.optString("message"));
            JSONObject from = item.optJSONObject("from");
            // The sender block may be absent; then fromId and fromName stay unset while id and
            // message are still filled.
            if (from != null) {
                request.setFromId(from.optString("id"));
                request.setFromName(from.optString("name"));
            }
            requests.add(request);
        }
        result.setCode(1);
        result.setRequests(requests);
        return result;
    }

    @Override
    protected void onFacebookError(String msg) {
        GDFaceBookGetAppRequestsResult result = new GDFaceBookGetAppRequestsResult();
        result.setCode(-1);
        end(16, JSON.toJSONString(result));
    }
}
