/*
 * Runs the change-passcode flow on a circular keypad: the user enters the current passcode, then a
 * new one, then the new one again. PasscodeFragment chooses the starting step and holds
 * currentStep and firstPasscode. Each completed entry arrives through the keypad callback at
 * handleInput, which checks it against the stored or first value and moves on through setStep,
 * which clears the keypad and updates the title. On a confirmed match the passcode is saved, the
 * screen pops itself, and the listener is told the new value once.
 */
package com.zennolix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.passcode.BasePasscodeView;
import com.zennolix.passcode.modern.CircleKeypadLock;
import com.zennolix.util.FailureTracker;
import com.bst.applock.R;

/**
 * Fragment for changing the passcode
 */

public class ChangePasscodeFragment extends PasscodeFragment {

    private BasePasscodeView passcodeView;
    private TextView titleText;
    private Toolbar toolbar;
    private LinearLayout passcodeContainer;
    /**
     * Set only by newInstance; a fragment made with the plain constructor keeps false and gets no
     * back arrow.
     */
    boolean showBackButton;
    private StringBuilder inputBuffer = new StringBuilder();
    private static final long DELAY_MS = 200;
    private int[] backgroundDrawables = {R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11, R.drawable.s12};


    public static ChangePasscodeFragment newInstance(boolean showBackButton) {
        ChangePasscodeFragment fragment = new ChangePasscodeFragment();
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return R.layout.change_passcode_circle_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must come first: PasscodeFragment's onViewCreated sets currentStep, which updateTitle
        // reads at the end of this method.
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.title);
        toolbar = view.findViewById(R.id.toolbar);
        // A positive index picks the drawable at that same array position, so index 3 shows s4.
        if (AppLockPrefs.getBackgroundIndex(getContext()) >= 1) {
            // index 0 not BG
            view.setBackground(getResources().getDrawable(backgroundDrawables[AppLockPrefs.getBackgroundIndex(getContext())]));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.green_bg));
        }

        if (showBackButton) {
            setupBackNavigation();
        }

        // Built here because the keypad wraps getView(), which returns the inflated view only
        // after onCreateView has finished.
        passcodeView = getInputController();
        passcodeView.setCallback(new BasePasscodeView.PasscodeListener() {
            @Override
            public void onLengthChanged(int length) {
            }

            // Only a completed entry drives the flow; the length, match and mismatch callbacks do
            // nothing here.
            @Override
            public void onPasscodeEntered(String passcode) {
                handleInput(passcode);
            }

            @Override
            public void onPasscodeMatched(String passcode) {
            }

            @Override
            public void onPasscodeMismatch(String passcode) {

            }
        });

        updateTitle();
    }


    public void setupBackNavigation() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.change_pass));
            toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    private void updateTitle() {
        switch (currentStep) {
            case STEP_VERIFY_OLD: {
                titleText.setText(R.string.text_07);
                break;
            }
            case STEP_ENTER_NEW: {
                titleText.setText(R.string.text_05);
                break;
            }
            case STEP_CONFIRM_NEW: {
                titleText.setText(R.string.text_06);
                break;
            }
        }
    }

    private void handleInput(String passcode) {
        inputBuffer = new StringBuilder();
        switch (currentStep) {
            case STEP_VERIFY_OLD: {
                String curPass = AppLockPrefs.getPasscode(getActivity());
                // trim drops leading and trailing whitespace from the entry before comparing it
                // with the stored passcode.
                if (passcode.trim().equals(curPass)) {
                    setStep(STEP_ENTER_NEW);
                } else {
                    FailureTracker.notifyError(getActivity());
                    FailureTracker.showToast(getActivity(), R.string.error_old_passcode);
                    // A wrong current passcode keeps the step at STEP_VERIFY_OLD and only clears
                    // the keypad.
                    passcodeView.onPasscodeReset();
                }
                break;
            }
            case STEP_ENTER_NEW: {
                // Stored untrimmed; the confirm step compares the trimmed second entry against
                // this value.
                firstPasscode = passcode;
                setStep(STEP_CONFIRM_NEW);
                break;
            }
            case STEP_CONFIRM_NEW: {
                if (passcode.trim().equals(firstPasscode)) {
                    AppLockPrefs.setPasscode(passcode, getActivity());
                    getFragmentManager().popBackStack();
                    if (passcodeListener != null) {
                        passcodeListener.onPasscodeSet(passcode);
                        // Cleared after the single call so that PasscodeFragment.onDestroy, which
                        // sends null to a listener that is still set, does not follow the success
                        // with a null.
                        passcodeListener = null;
                    }

                    FailureTracker.showToast(getActivity(), R.string.msg_change_passcode_successfully);
                } else {
                    FailureTracker.notifyError(getActivity());
                    FailureTracker.showToast(getActivity(), R.string.error_new_passcode_not_match);
                    // A mismatch returns to entering a new passcode, so both new entries must be
                    // typed again, but the old passcode is not asked for again.
                    setStep(STEP_ENTER_NEW);
                }
            }

            break;
        }
    }

    @Override
    protected BasePasscodeView getInputController() {

        Log.e("base", "core");
        // Wraps the fragment's root view, so it only works once the view exists.
        return new CircleKeypadLock(getView());
    }

    @Override
    protected void setStep(int step) {
        // Clears the keypad before updating the title, so the next step starts with no digits
        // entered.
        currentStep = step;
        passcodeView.onPasscodeReset();
        updateTitle();
        Log.e("check", "inonview");
    }
}
