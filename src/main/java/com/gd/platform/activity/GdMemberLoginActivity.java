/*
 * Lists the accounts kept on this device and logs one in without a password. The records list
 * backs the adapter, and refresh reloads it after each change. Tapping a row calls freeLogin with
 * that record's session. A row's delete button, like the invalid-token callback, removes the
 * record through deleteUserRecord and reloads. A result of 104 carrying a user is finished by
 * GdSdkLoginActivity.loginDone.
 */
package com.gd.platform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gd.platform.action.GDLoginFreeAction;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.platform.listener.GDActionListener;
import com.gd.platform.listener.GDLoginFreeTokenInvalidListener;
import com.gd.platform.util.GDToast;
import com.gd.platform.view.GDBaseView;
import com.gd.sdk.dto.User;
import com.gd.utils.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts kept on this device (GDUserRecordDb): a tap logs one in quickly, delete forgets
 * it, and one whose session has expired is dropped.
 */
public class GdMemberLoginActivity extends Activity implements GDActionListener, GDLoginFreeTokenInvalidListener {

    private ListView gd_member_list;
    private GDLoginFreeAction mGDLoginFreeAction;
    /**
     * Shared by the adapter and the click listener. It is final and refilled in place, so the
     * adapter always reads the current contents.
     */
    private final List<GDUserRecordInfo> records = new ArrayList<GDUserRecordInfo>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only a missing convertView inflates a new one.
            View row = convertView != null ? convertView
                    : View.inflate(GdMemberLoginActivity.this, ResLoader.getLayout(GdMemberLoginActivity.this, "gd_member_login_item"), null);
            final GDUserRecordInfo record = records.get(position);
            ((TextView) row.findViewById(ResLoader.getId(GdMemberLoginActivity.this, "gd_member_item_name"))).setText(record.getUserName());
            // The delete listener is set again on every bind, so a recycled row deletes the record
            // it now shows, not the one it was first built for.
            row.findViewById(ResLoader.getId(GdMemberLoginActivity.this, "gd_member_item_delete")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // recordMap builds the userId and username map that deleteUserRecord takes.
                    delete(recordMap(record));
                }
            });
            return row;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLoader.getLayout(this, "gd_member_login"));
        GDBaseView.bindViews(this, getWindow().getDecorView());
        mGDLoginFreeAction = new GDLoginFreeAction(this);
        mGDLoginFreeAction.setActionListener(this);
        mGDLoginFreeAction.setOnLoginFreeTokenInvalidListener(this);
        gd_member_list.setAdapter(adapter);
        gd_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GDUserRecordInfo record = records.get(position);
                // The login type goes as its decimal string, so type 3 is sent as "3".
                mGDLoginFreeAction.freeLogin(record.getUserSessionid(), String.valueOf(record.getUserLoginType()),
                        record.getUserName(), record.getUserId(), true);
            }
        });
        refresh();
    }

    private void refresh() {
        records.clear();
        // Reloads from GDAppInfo and then notifies, so the list matches the stored records after
        // each deletion.
        records.addAll(GDAppInfo.getInstance().getUserRecords(this));
        adapter.notifyDataSetChanged();
    }

    private static HashMap<String, Object> recordMap(GDUserRecordInfo record) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", record.getUserId());
        map.put("username", record.getUserName());
        return map;
    }

    private void delete(HashMap<String, Object> map) {
        mGDLoginFreeAction.deleteUserRecord(map);
        refresh();
    }

    @Override
    public void onActionResult(int requestCode, Map<String, Object> map) {
        // Only request code 104 with a user ends the login; any other result leaves this screen
        // open.
        if (requestCode == 104 && map.get("user") != null) {
            GdSdkLoginActivity.loginDone(this, (User) map.get("user"));
        }
    }

    @Override
    public void onLoginFreeTokenInvalidListener(HashMap<String, Object> map) {
        // The expired account's record is removed and the list reloaded before the toast appears.
        delete(map);
        GDToast.showFastToast(this, "gd_login_token_invalid");
    }
}
