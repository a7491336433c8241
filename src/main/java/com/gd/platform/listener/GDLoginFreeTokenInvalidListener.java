package com.gd.platform.listener;

import java.util.HashMap;

/**
 * Told when the GD API refuses a quick login because the kept session has expired; the map holds
 * the account's "userId" and "username".
 */
public interface GDLoginFreeTokenInvalidListener {
    void onLoginFreeTokenInvalidListener(HashMap<String, Object> map);
}
