package com.gd.platform.dto;

/**
 * The game's own settings handed to the SDK's screens and files.
 */
public class GDPluginParams {
    private String gameName;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
