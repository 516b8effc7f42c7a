package com.bsoft.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.bst.applock.R;

/** Stand-in for the bsoft core exit dialog: asks to exit, Yes calls the listener, No dismisses. No ad. */
public class ExitDialog extends DialogFragment {
    private ExitListener listener;

    /** The real one preloads its ad here; nothing to prepare. */
    public static void init(Activity activity) {
    }

    public ExitDialog setListener(ExitListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.lib_core_exit_message)
                .setPositiveButton(R.string.lib_core_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                })
                .setNegativeButton(R.string.lib_core_no, null)
                .create();
    }

    public interface ExitListener {
        void onExit();
    }
}
