/*
 * Shows a dialog that lists the permissions the app will ask for, each with an icon, a title and a
 * description, and a button to continue. onCreateView inflates the named layout, and onCreate
 * creates the list and adapter and wires the Next button. setText then fills the list from
 * permission strings, so it needs onCreate to have run first. The caller gets the Next press
 * through onClickListener.
 */
package com.gd.sdk.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gd.sdk.adapter.GDPermissionAdapter;
import com.gd.sdk.dto.GDPermissionInfo;
import com.gd.sdk.permission.GDPermissionsGroup;
import com.gd.sdk.util.ResLoader;
import com.gd.sdk.view.GDFixHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *@clasename GDPermissionTips.java
 *@function  权限提示
 */
public class GDPermissionTips extends GDBaseDialog{

	private Button gd_permission_next;
	private TextView gd_permission_title;
	private TextView gd_permission_msg;
	private ListView gd_listview;

	/**
	 * Optional callback; a null listener just means Next only closes the dialog.
	 */
	private onClickListener clickListener;


	private GDPermissionAdapter mGDPermissionAdapter ; // 带权限申请详情的adapter
	private List<GDPermissionInfo> listPermission;
    

	public GDPermissionTips(Activity activity) {
		super(activity);
	}

	
	@Override
	public View onCreateView() {
		View view = View.inflate(activity, ResLoader.getLayout(activity, "gd_permission_tips"), null);
		return view;
	}
	
    @Override
    public void onCreate() {
    	// A fully transparent selector, so tapping rows shows no highlight.
    	gd_listview.setSelector(new ColorDrawable(0));
		listPermission = new ArrayList<GDPermissionInfo>();
		mGDPermissionAdapter = new GDPermissionAdapter(activity, listPermission);
		gd_listview.setAdapter(mGDPermissionAdapter);
		// The title and message join resource strings around the app name, which is also read from
		// resources.
		gd_permission_title.setText(ResLoader.getString(activity, "gd_permission_tpis_title") + ResLoader.getString(activity, "app_name"));
		gd_permission_msg.setText(ResLoader.getString(activity, "gd_permission_tpis_msg1") + ResLoader.getString(activity, "app_name") + ResLoader.getString(activity, "gd_permission_tpis_msg2"));

		gd_permission_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if(clickListener != null){
					clickListener.onNext();
				}
			    // The dialog closes after the callback, whether or not a listener is set.
			    cancel();
			}
		});
    }
    
    /**
     * 将权限以文字的形式显示出来
     * @param permissions
     */
	public GDPermissionTips setText(List<String> permissions){
		// Clearing first makes each call replace the list rather than add to it.
		listPermission.clear();

		for (String permission: permissions) {
			// A type of -1 means the permission is not in a known group, so it is left out. Any
			// other type picks resources by suffix; for example, type 2 reads
			// "gd_permission_icon2", "gd_permission_text2" and "gd_permission_description_text2".
			int type = GDPermissionsGroup.getCheckType(permission);
			if(type != -1){
				GDPermissionInfo gdPermissionInfo = new GDPermissionInfo();
				gdPermissionInfo.setIcon(ResLoader.getDrawable(activity, "gd_permission_icon" + type));
				gdPermissionInfo.setTitle(ResLoader.getString(activity, "gd_permission_text" + type));
				gdPermissionInfo.setDescription(ResLoader.getString(activity, "gd_permission_description_text" + type));
				listPermission.add(gdPermissionInfo);
			}
		}
		int listSize = listPermission.size();
		int itemWidth = (int)GDFixHelper.getFixWidth(activity, 200);
		int deltaWidth = (int)GDFixHelper.getFixWidth(activity, 25);
		int itemheight = (int)GDFixHelper.getFixHeight(activity, 320);
		// The width is item widths plus gaps between them. For three items: 200 + (200 + 25) × 2 =
		// 650, before the GDFixHelper scaling.
		int totalWidth = itemWidth;
		if(listPermission.size() > 1){
			totalWidth += (itemWidth + deltaWidth) * (listSize - 1);
		}
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(totalWidth, itemheight);
		// The adapter wraps the same list object, so a refresh is enough to show the new entries.
		mGDPermissionAdapter.notifyDataSetChanged();
    	return this; 
   }

	public GDPermissionTips setOnClickListener(onClickListener clickListener){
		this.clickListener = clickListener;
		return this;
	}



	public static  interface onClickListener {
		void onNext();
	}
}
