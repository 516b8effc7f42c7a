/*
 * Pattern style 2 is the inherited pattern view with a saved picture behind it; initViews is the
 * only hook that does work.
 */
package com.zennolix.passcode.modern;

import android.view.View;

import com.zennolix.passcode.BasePatternView;
import com.zennolix.passcode.KeypadPasscodeLock;

/**
 * Pattern style 2; shows the picture saved under PICTURE_KEY.
 */
public class ModernPatternLock extends BasePatternView {
    /**
     * PatternPictureFragment returns this same key, so both refer to one stored path.
     */
    public static final String PICTURE_KEY = "picture_pattern_2";

    public ModernPatternLock(View rootView) {
        this(rootView, true);
    }

    public ModernPatternLock(View root, boolean initView) {
        super(root, initView);
    }

    @Override
    protected void initViews() {
        // Keeps the returned bitmap; it is null when nothing is saved, the file is gone or
        // decoding fails.
        wallpaperBitmap = KeypadPasscodeLock.loadPicture(wallpaper, PICTURE_KEY);
    }

    @Override
    protected void initListeners() {
    }
}
