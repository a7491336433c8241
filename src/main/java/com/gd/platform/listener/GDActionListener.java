package com.gd.platform.listener;

import java.util.Map;

/**
 * How a screen learns what became of an action's request, after the action has handled it:
 * the request's id and the action's map (its "code" and what the action kept for the screen).
 * A request that got no reply comes with an empty map.
 */
public interface GDActionListener {
    void onActionResult(int requestCode, Map<String, Object> map);
}
