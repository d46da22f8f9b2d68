/*
 * Holds three color strings fixed at construction and returned unchanged by getters; no validation
 * is done, so null or malformed values pass straight through.
 */
package com.easefun.polyvsdk.vo;

public class ColorSettings {
    private final String zColor;
    private final String skinColor;
    private final String pColor;

    public ColorSettings(String zColor,  String skinColor,  String pColor) {
        this.zColor = zColor;
        this.skinColor = skinColor;
        this.pColor = pColor;
    }

    public String getzColor() {
        return zColor;
    }

    public String getSkinColor() {
        return skinColor;
    }

    public String getpColor() {
        return pColor;
    }
}
