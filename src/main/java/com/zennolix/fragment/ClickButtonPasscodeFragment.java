/*
 * Supplies ChangePasscodeFragment with the love-layout screen and a LoveLayoutLock controller
 * built over it.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.BasePasscodeView;
import com.zennolix.passcode.modern.LoveLayoutLock;
import com.bst.applock.R;

/**
 * Passcode setup for style 6 (love layout).
 */
public class ClickButtonPasscodeFragment extends ChangePasscodeFragment {

    /**
     * showBackButton is set on the new instance directly, before the fragment is added, for
     * ChangePasscodeFragment to read.
     */
    public static ClickButtonPasscodeFragment newInstance(boolean showBackButton) {
        ClickButtonPasscodeFragment fragment = new ClickButtonPasscodeFragment();
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_passcode_love_layout;
    }

    @Override
    protected BasePasscodeView getInputController() {
        // The controller reads its views from getView(), which stays null until onCreateView has
        // returned, so this can only run after inflation.
        return new LoveLayoutLock(getView());
    }
}
