package com.gd.platform.view;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Base of the SDK's views: inflates the layout, sets each view field from the id of its name,
 * then runs onCreate, init and bindListener.
 */
public abstract class GDBaseView implements View.OnClickListener {

    protected Activity activity;

    public GDBaseView(Activity activity) {
        this.activity = activity;
        bindViews(this, onCreateView());
        onCreate();
        init();
        bindListener();
    }

    public abstract View onCreateView();

    public void onCreate() {
    }

    public void init() {
    }

    public void bindListener() {
    }

    @Override
    public void onClick(View v) {
    }

    protected void setOnClick(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Sets each View field of the target (its class and superclasses) to the view of the root
     * whose id has the field's name.
     */
    public static void bindViews(Object target, View root) {
        String pkg = root.getContext().getPackageName();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                int id = root.getResources().getIdentifier(f.getName(), "id", pkg);
                View v = id == 0 ? null : root.findViewById(id);
                if (v != null && f.getType().isInstance(v)) {
                    try {
                        f.setAccessible(true);
                        f.set(target, v);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
