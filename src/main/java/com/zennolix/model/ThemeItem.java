package com.zennolix.model;

/**
 * A lock look: type 10 (passcode) or 20 (pattern), its style id and its preview picture.
 */
public class ThemeItem {
    public int type;
    public int style;
    public int drawableRes;

    public ThemeItem(int type, int style, int drawableRes) {
        this.type = type;
        this.style = style;
        this.drawableRes = drawableRes;
    }
}
