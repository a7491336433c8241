package com.gd.platform.listener;

/**
 * The login screen's side of GDLoginAction: shows the toast that asks an unbound user to bind.
 */
public interface GDLoginActionListener {
    void showLoginBindingToast(String text);
}
