/*
 * Supplies BasePatternFragment with the modern pattern layout and a ModernPatternLock controller
 * built over it.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.BasePatternView;
import com.zennolix.passcode.modern.ModernPatternLock;
import com.bst.applock.R;

/**
 * Pattern setup for pattern style 2.
 */
public class PaintPatternFragment extends BasePatternFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.change_pattern_modern_layout;
    }

    @Override
    protected BasePatternView createController() {
        // getView() is already set here, because BasePatternFragment calls this from setupViews.
        return new ModernPatternLock(getView());
    }
}
