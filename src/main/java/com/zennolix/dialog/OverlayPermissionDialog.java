/*
 * Builds an alert with a single positive button. Pressing it finds the HomeFragment held by the
 * same fragment manager, asks it to request the overlay permission, then dismisses the dialog. If
 * no HomeFragment is present, the button only dismisses.
 */
package com.zennolix.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.bst.applock.R;
import com.zennolix.fragment.HomeFragment;

/**
 * Explains why App Lock needs to draw over other apps; its button asks HomeFragment to open the
 * overlay settings.
 */
public class OverlayPermissionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.overlay_permission_title)
                .setMessage(R.string.overlay_permission_message)
                .setPositiveButton(R.string.permit, (dialog, which) -> {
                    HomeFragment home = findHomeFragment();
                    if (home != null) {
                        home.requestOverlayPermission();
                    }
                    dismiss();
                })
                .create();
    }

    private HomeFragment findHomeFragment() {
        // A fragment not attached to a manager has none, so the search returns null instead of
        // failing.
        if (getFragmentManager() == null) {
            return null;
        }
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }
}
