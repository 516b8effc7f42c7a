/*
 * Declares an abstract fragment whose subclasses must expose their passcode controller.
 */
package com.zennolix.fragment;

import android.support.v4.app.Fragment;

import com.zennolix.passcode.BasePasscodeView;

public abstract class BaseLockFragment extends Fragment {

    protected abstract BasePasscodeView getInputController();

}
