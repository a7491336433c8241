/*
 * Builds the login screen from the gd_login_view_type layout and routes taps on its four image
 * buttons. The more button goes to the event listener. The Facebook, trial and member buttons
 * first pass a clause-agreement check, then go to the login action or to a member-login activity.
 * The owner must call setViewAction and setEventListener before any tap, since onClick uses both
 * without null checks, and setCheck decides whether login taps are allowed.
 */
package com.gd.platform.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gd.platform.action.GDLoginAction;
import com.gd.platform.activity.GdMemberLoginActivity;
import com.gd.platform.listener.GDLoginViewListener;
import com.gd.platform.plugin.GDPluginActivityHelper;
import com.gd.platform.util.GDToast;
import com.gd.utils.ResLoader;
import com.gd.view.GDFixLinearLayout;

/**
 * 登录
 */
public class GDLoginView extends GDBaseView {
    private ImageView gd_fackbook;
    private ImageView gd_sw;
    private ImageView gd_more;
    private ImageView gd_valvivik;
    private TextView gd_login_info;
    public View view;
    private GDLoginAction mGDLoginAction;
    private GDLoginViewListener mGDLoginViewListener;
    /**
     * 更多布局
     */
    private GDFixLinearLayout gd_view_more_layout;

    /**
     * Starts true, so the login buttons work until setCheck(false) is called.
     */
    private boolean isCheck = true;
    private boolean isSwitch=false;
    public GDLoginView(Activity mContext) {
        super(mContext);
    }

    /**
     * isSwitch decides whether the login info text is hidden or shown; INVISIBLE keeps its space
     * in the layout.
     */
    public GDLoginView(Activity mContext,boolean isSwitch) {
        super(mContext);
        this.isSwitch=isSwitch;
        if (isSwitch){
            gd_login_info.setVisibility(View.INVISIBLE);
        }else {
            gd_login_info.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView() {
        view = View.inflate(activity, ResLoader.getLayout(activity, "gd_login_view_type"), null);
        return view;
    }

    @Override
    public void onCreate() {
        gd_view_more_layout.setVisibility(View.GONE);
    }

    @Override
    public void init() {
        super.init();

    }

    @Override
    public void bindListener() {
        setOnClick(gd_more, gd_fackbook, gd_sw,gd_valvivik);

    }

    @Override
    public void onClick(View v) {

        // The more button is handled before the agreement check, so it still works when isCheck is
        // false.
        if (v == gd_more) {
            mGDLoginViewListener.showMore();
            return;
        }

        if (!isCheck) {
            GDToast.showFastToast(activity, "gd_login_agree_clause_msg");
            return;
        }

        if (v == gd_fackbook) {
            mGDLoginAction.loginFacebook();
        } else if (v == gd_sw) {
            // 弹框
            if (mGDLoginAction.showWarningDialog()){
                GDTip gdTip=new GDTip(activity);
                gdTip.setTitle("gd_login_tour_dialog_title").setMessage("gd_login_tour_dialog_message").setOnSingleListener("gd_confirm",
                        new GDTip.SingleListener() {
                            @Override
                            public void onPositive() {
                                mGDLoginAction.loginTrial();
                            }
                        }).show();
            }else {
                mGDLoginAction.loginTrial();
            }

        }else if (v==gd_valvivik){
            // Member login opens its own activity through the plugin helper instead of the login
            // action, and only after the agreement check has passed.
            Intent intent = new Intent(activity, GdMemberLoginActivity.class);
            GDPluginActivityHelper.startActivity(activity, intent);

        }
    }


    public void setViewAction(GDLoginAction keyboardAction) {
        this.mGDLoginAction = keyboardAction;
    }

    public void setEventListener(GDLoginViewListener eventListener) {
        this.mGDLoginViewListener = eventListener;
    }

    /**
     * 验证复选框状态设置
     *
     * @param flag
     */
    public void setCheck(boolean flag) {
        this.isCheck = flag;
    }

}
