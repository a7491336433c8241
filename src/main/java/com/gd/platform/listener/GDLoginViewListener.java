package com.gd.platform.listener;

/**
 * The login screen's side of GDLoginView: "more" opens the guest-account recovery form.
 */
public interface GDLoginViewListener {
    void showMore();
}
