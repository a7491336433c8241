package com.gd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout the SDK's layouts use for their fixed-size groups.
 */
public class GDFixLinearLayout extends LinearLayout {

    public GDFixLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
