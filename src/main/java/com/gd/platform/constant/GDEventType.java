/*
 * Defines the event identifiers used elsewhere in the program: integer codes for login, binding,
 * payment, role and server events, plus string keys and event names passed as text. The integer
 * codes are plain static fields rather than final constants, so they cannot serve as case labels
 * in a switch and any code may reassign them.
 */
package com.gd.platform.constant;

public class GDEventType {

    public static int GD_EVENT_TYPE = 0;
    public static int GD_EVENT_TYPE_START = 1;
    public static int GD_EVENT_TYPE_GUEST_LOGIN = 2;

    public static int GD_EVENT_TYPE_FB_LOGIN = 3;
    public static int GD_EVENT_TYPE_ACCOUNT_LOGIN = 4;
    public static int GD_EVENT_TYPE_NULL_LOGIN = 5;
    public static int GD_EVENT_TYPE_ACCOUNT_FIND = 6;
    public static int GD_EVENT_TYPE_GUEST_FIND = 7;
    public static int GD_EVENT_TYPE_ACCOUNT_BIND = 8;
    public static int GD_EVENT_TYPE_PHONE_BIND = 9;
    public static int GD_EVENT_TYPE_EMAIL_BIND = 10;
    public static int GD_EVENT_TYPE_OPEN_PAY = 11;
    public static int GD_EVENT_TYPE_PURCHASE_ITEM = 12;
    public static int GD_EVENT_TYPE_OPEN_QUERY_ORDER = 13;
    public static int GD_EVENT_TYPE_PURCHASE_SUCCESS = 14;
    public static int GD_EVENT_TYPE_OPEN_CS = 15;
    public static int GD_EVENT_TYPE_GUEST_BIND = 16;
    public static int GD_EVENT_TYPE_SWITCH_SERVER = 17;
    public static int GD_EVENT_TYPE_FB_SHARE = 18;
    public static int GD_EVENT_TYPE_FB_INVITE = 19;
    public static int GD_EVENT_TYPE_CREATE_ROLE = 20;
    public static int GD_EVENT_TYPE_LOGOUT = 21;
    public static int GD_EVENT_TYPE_START_GAME = 22;
    public static int GD_EVENT_TYPE_SELECT_ROLE = 23;
    /**
     * String constants from here on are event names or a parameter key sent as text, kept apart
     * from the numeric codes.
     */
    public static final String GD_EVENT_PARAM_KEY = "af_key";
    public static final String GD_EVENT_TUTORIAL_COMPLETION = "af_tutorial_completion";
    public static final String GD_EVENT_CREATE_ROLE = "create_role";
    public static final String GD_EVENT_LEVEL_ACHIEVED = "af_level_achieved";
    public static final String GD_EVENT_ACTIVE_DAY = "active_days";
    public static final String GD_EVENT_VIP_LEVEL = "vip_level";
    public static final String GD_EVENT_ENTER_PAYMENT = "enter_payment";
    /**
     * Numbering resumes at 26 after 23, so 24 and 25 have no constant in this class; a new code
     * should not reuse any value already listed.
     */
    public static int GD_EVENT_TYPE_FACEBOOK_BIND = 26;
    public static int GD_EVEVT_TYPE_GET_GP_ITEM_LIST_SUCCESS = 27;
    public static int GD_EVEVT_TYPE_GET_GD_ORDER_SUCCESS = 28;
    public static int GD_EVEVT_TYPE_GD_CONSUME_SUCCESS = 29;
    public static int GD_EVEVT_TYPE_CHECK_SERVER = 30;
    public static int GD_EVEVT_TYPE_APPSFLYER_CONFIG = 31;
    public static int GD_EVEVT_TYPE_APPSFLYER_START = 32;


}
