package com.zennolix.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the home list. type is AppListAdapter.ADVANCED, SYSTEM or THIRD_PARTY; header is the
 * section title drawn above the row when firstInSection is set.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public Drawable icon;
    public boolean systemApp;
    public int type;
    public boolean locked;
    public boolean firstInSection;
    public String header;
    public long installTime;
    public String versionName;
    public long size;
}
