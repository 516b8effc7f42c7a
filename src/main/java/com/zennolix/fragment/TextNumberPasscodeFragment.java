/*
 * Passcode setup screen for style 1. The inherited change-passcode flow gets the classic layout
 * and a ClassicPasscodeLock keypad from this subclass.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.BasePasscodeView;
import com.zennolix.passcode.classic.ClassicPasscodeLock;
import com.bst.applock.R;

/**
 * Passcode setup for style 1 (classic keypad).
 */
public class TextNumberPasscodeFragment extends ChangePasscodeFragment {

    public static TextNumberPasscodeFragment newInstance(boolean showBackButton) {
        TextNumberPasscodeFragment fragment = new TextNumberPasscodeFragment();
        // showBackButton is an inherited field, set directly on the new instance before it is
        // returned.
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_passcode_classic_layout;
    }

    @Override
    protected BasePasscodeView getInputController() {
        // Built from getView(), so this needs the inflated layout; before onCreateView returns,
        // the root is null.
        return new ClassicPasscodeLock(getView());
    }
}
