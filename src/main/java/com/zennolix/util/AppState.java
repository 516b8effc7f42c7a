/*
 * Static helpers shared across screens: a one-shot flag that skips the lock screen, a lookup of
 * the system Settings package, and intents to send feedback mail, share the store link and open
 * the developer page through a dialog.
 */
package com.zennolix.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.bst.applock.R;

/**
 * App-wide flag and small actions shared by the home and settings screens.
 */
public class AppState {
    public static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl";
    /**
     * The package name is appended to this prefix, so package a.b gives a details link ending in
     * id=a.b.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    /** While true, MainActivity does not show its lock screen on return; it is cleared on stop. */
    public static boolean skipLockOnce;

    /** The package of the activity that opens system Settings, null if none. */
    public static String getSettingsPackage(Context context) {
        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default category, as
        // a plain startActivity would.
        ResolveInfo info = context.getPackageManager()
                .resolveActivity(new Intent(Settings.ACTION_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY);
        // Null when no activity handles the Settings action.
        return info != null ? info.activityInfo.packageName : null;
    }

    public static void sendFeedback(Context context, String appName, String email) {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps; the app name goes in as
        // the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        context.startActivity(intent);
    }

    public static void shareApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + packageName);
        // createChooser shows the picker every time, titled with the share string, rather than
        // reusing a default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void showMoreApps(FragmentManager manager) {
        // The tag is the dialog's simple class name.
        new MoreAppsDialog().show(manager, MoreAppsDialog.class.getSimpleName());
    }

    /** Offers to open the developer's store page. */
    public static class MoreAppsDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The positive button opens the developer page with ACTION_VIEW; the negative button
            // only dismisses.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.more_apps)
                    .setMessage(R.string.more_apps_message)
                    .setPositiveButton(R.string.open_store, (dialog, which) ->
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE))))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}
