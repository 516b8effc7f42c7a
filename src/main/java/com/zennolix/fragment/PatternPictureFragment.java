/*
 * Picture-changing screen for pattern style 2; the inherited picture handling works on the
 * preference key this subclass returns.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.modern.ModernPatternLock;

/**
 * Changes the picture of pattern style 2.
 */
public class PatternPictureFragment extends BasePictureFragment {

    public static PatternPictureFragment newInstance() {
        return new PatternPictureFragment();
    }

    @Override
    protected String getPictureKey() {
        // ModernPatternLock.initViews loads its picture from the same key.
        return ModernPatternLock.PICTURE_KEY;
    }
}
