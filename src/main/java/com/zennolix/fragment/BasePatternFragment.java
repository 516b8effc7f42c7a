/*
 * Runs the pattern-change flow as a three-step state machine over one pattern controller. setStep
 * sets which pattern the controller accepts. The controller's success callback advances the flow
 * through handlePattern. Its failure callback shows an error and, after the first step, restarts
 * at drawing. The last step saves the pattern, pops the fragment and reports the pattern to the
 * listener; if the flow ends without a pattern, onDestroy reports null instead.
 */
package com.zennolix.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.passcode.BasePatternView;
import com.zennolix.util.FailureTracker;
import com.bst.applock.R;

import locker.android.lockpattern.widget.LockPatternView;
import locker.android.lockpattern.widget.LockPatternUtils;

/**
 * Pattern setup: verify the old pattern (only if one is stored), draw a new one, draw it again.
 * Subclasses give the layout and the pattern controller.
 */
public abstract class BasePatternFragment extends BaseFragment {
    /**
     * Values of currentStep. The flow moves from 1 to 3, and a mismatch at step 3 goes back to 2.
     */
    private static final int STEP_VERIFY_OLD = 1;
    private static final int STEP_DRAW_NEW = 2;
    private static final int STEP_CONFIRM_NEW = 3;

    /**
     * Indexed by the saved background index. Entry 0 is never shown here, because index 0 selects
     * a plain colour.
     */
    private int[] backgroundDrawables = {R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11, R.drawable.s12};
    private boolean changeMode;
    private OnPatternSetListener patternListener;
    private BasePatternView patternController;
    private TextView titleText;
    private int currentStep;
    /**
     * Holds the first drawing of the new pattern from step 2 until it is confirmed in step 3.
     */
    private String firstPattern;

    /**
     * This is read in setupViews, so it must be set before the view is set up to get the change
     * title and back arrow.
     */
    public void setChangeMode(boolean changeMode) {
        this.changeMode = changeMode;
    }

    public void setPatternListener(OnPatternSetListener listener) {
        this.patternListener = listener;
    }

    protected abstract int getLayoutId();

    /**
     * Called once from setupViews, when getView() is already set.
     */
    protected abstract BasePatternView createController();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void setupViews() {
        View view = getView();
        titleText = findView(R.id.title);
        int index = AppLockPrefs.getBackgroundIndex(getContext());
        // Only indexes from 1 pick a background drawable, and 0 shows the plain green colour; for
        // example, index 3 selects s4.
        if (index >= 1) {
            view.setBackgroundResource(backgroundDrawables[index]);
        } else {
            view.setBackgroundResource(R.color.green_bg);
        }
        Toolbar toolbar = findView(R.id.toolbar);
        if (changeMode && toolbar != null) {
            toolbar.setTitle(getString(R.string.change_pass));
            toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        patternController = createController();
        patternController.setCallback(new BasePatternView.PatternListener() {
            @Override
            public void onPatternSuccess(LockPatternView view) {
                // The drawn pattern is passed on as a string, the same form that setPattern saves.
                handlePattern(LockPatternUtils.patternToString(view.getPattern()));
            }

            @Override
            public void onPatternFailure(LockPatternView view) {
                FailureTracker.notifyError(getActivity());
                // A wrong old pattern leaves the step unchanged so the user can retry. A failure
                // in a later step drops back to drawing a new pattern; for example, drawing A and
                // then B gives the not-match toast and returns to step 2.
                if (currentStep == STEP_VERIFY_OLD) {
                    FailureTracker.showToast(getActivity(), R.string.error_old_pattern);
                } else {
                    FailureTracker.showToast(getActivity(), R.string.error_pattern_not_match);
                    setStep(STEP_DRAW_NEW);
                }
            }
        });
        // With no stored pattern there is nothing to verify, so the flow starts at step 2.
        setStep(AppLockPrefs.getPattern(getContext()) == null ? STEP_DRAW_NEW : STEP_VERIFY_OLD);
    }

    private void handlePattern(String pattern) {
        switch (currentStep) {
            case STEP_VERIFY_OLD:
                setStep(STEP_DRAW_NEW);
                break;
            case STEP_DRAW_NEW:
                // The first drawing becomes the stored pattern for step 3, so only an identical
                // second drawing succeeds.
                firstPattern = pattern;
                setStep(STEP_CONFIRM_NEW);
                break;
            case STEP_CONFIRM_NEW:
                AppLockPrefs.setPattern(pattern, getContext());
                // The fragment leaves the back stack before the listener hears of the new pattern.
                getFragmentManager().popBackStack();
                FailureTracker.showToast(getContext(), R.string.msg_change_passcode_successfully);
                if (patternListener != null) {
                    patternListener.onPatternSet(pattern);
                    // Clearing the listener keeps onDestroy from also reporting null after a
                    // pattern was saved.
                    patternListener = null;
                }
                break;
        }
    }

    /**
     * The controller succeeds on the stored pattern, or on any pattern when that is null.
     */
    private void setStep(int step) {
        currentStep = step;
        switch (step) {
            case STEP_VERIFY_OLD:
                patternController.setStoredPattern(AppLockPrefs.getPattern(getContext()));
                titleText.setText(R.string.draw_old_pattern);
                break;
            case STEP_DRAW_NEW:
                patternController.setStoredPattern(null);
                titleText.setText(R.string.draw_new_pattern);
                break;
            case STEP_CONFIRM_NEW:
                patternController.setStoredPattern(firstPattern);
                titleText.setText(R.string.confirm_new_pattern);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (patternController != null) {
            // The callback is dropped before release so the controller cannot call into this
            // fragment after its view is gone.
            patternController.setCallback(null);
            patternController.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A listener still set here means the flow ended without a new pattern.
        if (patternListener != null) {
            patternListener.onPatternSet(null);
        }
    }

    public interface OnPatternSetListener {
        void onPatternSet(String pattern);
    }
}
