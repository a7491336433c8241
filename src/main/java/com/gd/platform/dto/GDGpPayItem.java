/*
 * Plain holder of one pay item's id, name and price.
 */
package com.gd.platform.dto;

/**
 * One item of the GD API's pay item list.
 */
public class GDGpPayItem {
    private String itemid;
    private String itemname;
    /**
     * Kept as text, so no numeric parsing or rounding of the price happens in this class.
     */
    private String price;

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
