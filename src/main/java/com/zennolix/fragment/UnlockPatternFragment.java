/*
 * Pattern setup screen for style 1. The inherited pattern flow gets the classic layout and a
 * ClassicPatternLock controller from this subclass.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.BasePatternView;
import com.zennolix.passcode.classic.ClassicPatternLock;
import com.bst.applock.R;

/**
 * Pattern setup for pattern style 1.
 */
public class UnlockPatternFragment extends BasePatternFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.change_pattern_classic_layout;
    }

    @Override
    protected BasePatternView createController() {
        // Uses getView(), so this must run after the classic layout is inflated.
        return new ClassicPatternLock(getView());
    }
}
