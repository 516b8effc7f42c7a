/*
 * Pattern style 1 uses the inherited pattern view as is. Its initViews and initListeners hooks are
 * empty, so it loads no picture and adds no listeners.
 */
package com.zennolix.passcode.classic;

import android.view.View;

import com.zennolix.passcode.BasePatternView;

/**
 * Pattern style 1.
 */
public class ClassicPatternLock extends BasePatternView {
    public ClassicPatternLock(View rootView) {
        this(rootView, true);
    }

    public ClassicPatternLock(View root, boolean initView) {
        super(root, initView);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }
}
