package com.gd.platform.dto;

import com.gd.sdk.dto.Server;

/**
 * A game server as the SDK keeps it: the same thing the game gets as {@link Server}.
 */
public class GDServerInfo extends Server {
}
