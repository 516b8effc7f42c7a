/*
 * Checks the storage permission flow that BaseActivity runs when a screen opens, using
 * StorageActivity as the smallest subclass. Each test starts the activity with start(), which
 * idles the main looper so posted work runs. It then feeds in permission results or dialog button
 * presses and watches the granted counter, the last permission request and the toasts. Four paths
 * are covered: permissions already granted, requested then granted, a rationale dialog shown
 * first, and a refusal that sends the user to the app's settings screen and checks again on
 * return.
 */
package com.zennolix.activity;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bst.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Both storage permissions, in the order the activity is expected to request them;
     * assertRequested compares the array exactly.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Result arrays with one entry per STORAGE permission, used to call onRequestPermissionsResult
     * by hand.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /**
     * The smallest screen built on BaseActivity: it sets its layout after super.onCreate and counts
     * the grants it hears of while that layout is there.
     */
    public static class StorageActivity extends BaseActivity {
        int granted;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
        }

        @Override
        public void onPermissionsGranted() {
            // Counting only while main_container exists means a grant reported before
            // setContentView would leave the count at zero.
            if (findViewById(R.id.main_container) != null) {
                granted++;
            }
        }
    }

    private static StorageActivity start() {
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        // Work the activity posted to the main looper during setup runs here, before the test
        // reads the counter or the requests.
        idle();
        return activity;
    }

    private static void rationale(boolean due) {
        // The rationale flag is set for each permission separately, so both entries get the same
        // answer.
        for (String permission : STORAGE) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, due);
        }
    }

    private static void assertRequested(StorageActivity activity) {
        // Only the most recent request is checked: its code must be REQUEST_PERMISSIONS and it
        // must ask for both permissions in order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(BaseActivity.REQUEST_PERMISSIONS, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets work posted by the button's handler run before the next assertion.
        idle();
    }

    @Test
    public void grantedPermissionsStartTheWorkAtOnce() {
        // The permissions are granted before start, so the activity calls onPermissionsGranted
        // once and never asks.
        shadowOf(app()).grantPermissions(STORAGE);
        StorageActivity activity = start();
        assertEquals(1, activity.granted);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionsAreRequestedThenGranted() {
        StorageActivity activity = start();
        assertEquals(0, activity.granted);
        assertRequested(activity);

        // The shadow is granted as well as the result array, so the grant holds whether the
        // activity reads the array or checks again.
        shadowOf(app()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, STORAGE, GRANTED);
        assertEquals(1, activity.granted);
    }

    @Test
    public void rationaleDialogGrantRequestsAndCancelFinishes() {
        rationale(true);
        StorageActivity activity = start();
        // When a rationale is due, a dialog comes first, and nothing is requested until its
        // positive button is pressed.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        press(DialogInterface.BUTTON_POSITIVE);
        assertRequested(activity);

        // A denial shows the grantfailed toast; pressing the negative button of the dialog shown
        // next finishes the activity.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, STORAGE, DENIED);
        assertEquals(app().getString(R.string.grantfailed), ShadowToast.getTextOfLatestToast());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedForGoodOpensAppSettingsAndChecksOnReturn() {
        // No rationale is set here, so after the denial the toast is followed by the dialog that
        // points to the settings screen.
        StorageActivity activity = start();
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, STORAGE, DENIED);
        assertEquals(app().getString(R.string.grantfailed), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.grantsettingtext),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        press(DialogInterface.BUTTON_POSITIVE);
        // The settings screen is started for a result, with the app's own package given as a
        // package: URI.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        shadowOf(app()).grantPermissions(STORAGE);
        // The result code is RESULT_CANCELED, yet granted becomes 1: the permissions are checked
        // again on return, whatever the code says.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(1, activity.granted);
    }
}
