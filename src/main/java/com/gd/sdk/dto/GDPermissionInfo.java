package com.gd.sdk.dto;

/**
 * One row of the permission tips: the icon's drawable id, a title and a description.
 */
public class GDPermissionInfo {

    private int icon;
    private String title;
    private String description;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
