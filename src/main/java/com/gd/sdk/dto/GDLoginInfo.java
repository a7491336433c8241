package com.gd.sdk.dto;

/**
 * A finished login: the user and the chosen server.
 */
public class GDLoginInfo {
    private User user;
    private Server server;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }
}
