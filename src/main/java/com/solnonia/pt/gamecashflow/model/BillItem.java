/*
 * Reads one completed payment out of a Bundle of string values into typed fields, keyed by the
 * public constants, which callers then read through getters. Both prices are parsed from strings
 * by toInt, so a missing, blank or non-numeric price becomes 0 rather than throwing.
 */
package com.solnonia.pt.gamecashflow.model;

import android.os.Bundle;

/**
 * One completed payment, as the pay page reports it on completion
 * (GameCashWebDialog.OnCompleteListener.onComplete values).
 */
public class BillItem {
    public static final String CONTENT_ID = "contentId";
    public static final String CONTENT_PRICE = "contentPrice";
    public static final String EXTRA_INFO = "extraInfo";
    public static final String PAID_PRICE = "paidPrice";
    public static final String PAY_TYPE = "payType";
    public static final String TRANS_NO = "transNo";
    public static final String USER_ID = "userId";

    private String contentId;
    private int contentPrice;
    private String extraInfo;
    private int paidPrice;
    private String payType;
    private String trans_no;
    private String userId;

    /**
     * Every key is read with getString, so a price stored in the Bundle as an int rather than a
     * String comes back null and ends as 0; values itself must not be null.
     */
    public BillItem(Bundle values) {
        contentId = values.getString(CONTENT_ID);
        contentPrice = toInt(values.getString(CONTENT_PRICE));
        extraInfo = values.getString(EXTRA_INFO);
        paidPrice = toInt(values.getString(PAID_PRICE));
        payType = values.getString(PAY_TYPE);
        trans_no = values.getString(TRANS_NO);
        userId = values.getString(USER_ID);
    }

    /**
     * Trims before parsing, so " 30 " gives 30. Null gives 0 directly, and "", "3.5" or
     * "3000000000" (beyond int range) also give 0, because Integer.parseInt throws
     * NumberFormatException for them.
     */
    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getContentId() {
        return contentId;
    }

    public int getContentPrice() {
        return contentPrice;
    }

    /** The GD order id the pay page was opened for. */
    public String getExtraInfo() {
        return extraInfo;
    }

    public int getPaidPrice() {
        return paidPrice;
    }

    public String getPayType() {
        return payType;
    }

    public String getTrans_no() {
        return trans_no;
    }

    public String getUserId() {
        return userId;
    }
}
