/*
 * Feeds the permission tips list. Each row is the gd_permission_item layout, found by name through
 * ResLoader and filled from the GDPermissionInfo at its position. The list is kept by reference,
 * so changes to it appear after notifyDataSetChanged.
 */
package com.gd.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gd.sdk.dto.GDPermissionInfo;
import com.gd.sdk.util.ResLoader;

import java.util.List;

/**
 * The rows of the permission tips: icon, title and description of each permission type.
 */
public class GDPermissionAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<GDPermissionInfo> list;

    public GDPermissionAdapter(Activity activity, List<GDPermissionInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only its three views are refilled; a new row is inflated
        // without a parent.
        if (view == null) {
            view = View.inflate(activity, ResLoader.getLayout(activity, "gd_permission_item"), null);
        }
        // getIcon gives a drawable resource id, while the title and description are set directly
        // as text.
        GDPermissionInfo info = list.get(position);
        ((ImageView) view.findViewById(ResLoader.getId(activity, "gd_permission_item_icon"))).setImageResource(info.getIcon());
        ((TextView) view.findViewById(ResLoader.getId(activity, "gd_permission_item_title"))).setText(info.getTitle());
        ((TextView) view.findViewById(ResLoader.getId(activity, "gd_permission_item_description"))).setText(info.getDescription());
        return view;
    }
}
