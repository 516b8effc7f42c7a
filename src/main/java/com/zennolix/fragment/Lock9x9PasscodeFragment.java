/*
 * Supplies ChangePasscodeFragment with the variant-layout screen and a PasscodeVariantLock
 * controller built over it.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.BasePasscodeView;
import com.zennolix.passcode.classic.PasscodeVariantLock;
import com.bst.applock.R;

/**
 * Passcode setup for style 3.
 */
public class Lock9x9PasscodeFragment extends ChangePasscodeFragment {

    /**
     * showBackButton is set on the new instance directly, before the fragment is added, for
     * ChangePasscodeFragment to read.
     */
    public static Lock9x9PasscodeFragment newInstance(boolean showBackButton) {
        Lock9x9PasscodeFragment fragment = new Lock9x9PasscodeFragment();
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_passcode_variant_layout;
    }

    @Override
    protected BasePasscodeView getInputController() {
        // The controller reads its views from getView(), which stays null until onCreateView has
        // returned, so this can only run after inflation.
        return new PasscodeVariantLock(getView());
    }
}
