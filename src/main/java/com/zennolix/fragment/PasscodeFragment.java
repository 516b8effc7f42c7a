/*
 * Holds the step state shared by passcode-setting screens. On view creation it starts at
 * STEP_ENTER_NEW when no passcode is stored and at STEP_VERIFY_OLD otherwise; subclasses then
 * advance it through setStep. A listener given to setPasscodeListener receives the result, and if
 * it is still set when the fragment is destroyed it receives null.
 */
package com.zennolix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zennolix.passcode.AppLockPrefs;

/**
 * Base class for a fragment that show a passcode input and take care the flow.
 */

public abstract class PasscodeFragment extends BaseLockFragment {
    /**
     * Step values that subclasses switch on; currentStep holds one of them once onViewCreated has
     * run.
     */
    protected static final int STEP_VERIFY_OLD = 1;
    protected static final int STEP_ENTER_NEW = 2;
    protected static final int STEP_CONFIRM_NEW = 3;

    protected int currentStep;
    protected int passcodeLength;
    protected OnPasscodeSetListener passcodeListener;
    protected String firstPasscode;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String oldPasscode = AppLockPrefs.getPasscode(getActivity());
        if (oldPasscode == null) {
            currentStep = STEP_ENTER_NEW;
        } else {
            currentStep = STEP_VERIFY_OLD;
        }
        passcodeLength = 4;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");
        // A subclass that clears passcodeListener after reporting a new passcode keeps this null
        // call from reaching the listener; it fires only while the listener is still set.
        if (passcodeListener != null) {
            passcodeListener.onPasscodeSet(null);
        }
    }

    public void setPasscodeListener(OnPasscodeSetListener listener) {
        this.passcodeListener = listener;
    }

    protected abstract void setStep(int step);

    public interface OnPasscodeSetListener {
        void onPasscodeSet(String passcode);
    }
}
