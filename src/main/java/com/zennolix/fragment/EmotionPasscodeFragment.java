/*
 * Supplies ChangePasscodeFragment with the pass-layout screen and a PassLockView controller built
 * over it.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.BasePasscodeView;
import com.zennolix.passcode.modern.PassLockView;
import com.bst.applock.R;

/**
 * Passcode setup for style 4 (keypad over a picture).
 */
public class EmotionPasscodeFragment extends ChangePasscodeFragment {

    /**
     * showBackButton is set on the new instance directly, before the fragment is added, for
     * ChangePasscodeFragment to read.
     */
    public static EmotionPasscodeFragment newInstance(boolean showBackButton) {
        EmotionPasscodeFragment fragment = new EmotionPasscodeFragment();
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_passcode_pass_layout;
    }

    @Override
    protected BasePasscodeView getInputController() {
        // The controller reads its views from getView(), which stays null until onCreateView has
        // returned, so this can only run after inflation.
        return new PassLockView(getView());
    }
}
