/*
 * Passcode setup screen for style 2. The inherited change-passcode flow gets its layout and input
 * controller from this subclass: the modern layout and a DigitPasscodeLock keypad over a picture.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.BasePasscodeView;
import com.zennolix.passcode.modern.DigitPasscodeLock;
import com.bst.applock.R;

/**
 * Passcode setup for style 2 (digit keypad over a picture); also the first-run setup.
 */
public class PatternSetupFragment extends ChangePasscodeFragment {

    public static PatternSetupFragment newInstance(boolean showBackButton) {
        PatternSetupFragment fragment = new PatternSetupFragment();
        // showBackButton is an inherited field, set directly on the new instance before it is
        // returned.
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_passcode_modern_layout;
    }

    @Override
    protected BasePasscodeView getInputController() {
        // Built from getView(), so this can run only once the layout from getLayoutId() has been
        // inflated; before that the root is null.
        return new DigitPasscodeLock(getView());
    }
}
