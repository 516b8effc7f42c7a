/*
 * Makes every subclass wait for read and write access to external storage. After onCreate it
 * checks both permissions and calls the abstract onPermissionsGranted once they are held, or at
 * once below Android M. Missing permissions are requested, with an explanatory dialog first when
 * the system says a rationale should be shown. A refused request either asks again or, once the
 * system will no longer prompt, offers the app settings screen, and returning from there runs the
 * check again.
 */
package com.zennolix.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bst.applock.R;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request codes that tell the permission result apart from the return from settings.
     */
    public static final int REQUEST_PERMISSIONS = 77;
    public static final int REQUEST_SETTINGS = 78;
    /**
     * Results of permissionState: NONE when nothing is missing, RATIONALE when the system would
     * still prompt, and DENIED when it would not.
     */
    public static final int PERMISSION_STATE_NONE = 0;
    public static final int PERMISSION_STATE_RATIONALE = 1;
    public static final int PERMISSION_STATE_DENIED = 2;
    private static final String simpleName = BaseActivity.class.getSimpleName();


    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Checked on every create, so a permission revoked while the app was away is asked for
        // again. It runs after the subclass's onCreate, so its layout and fields exist.
        checkPermissions();
    }

    private void checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions()) {
            onPermissionsGranted();
        } else {
            requestStoragePermissions();
        }
    }

    public boolean hasPermissions() {
        return allPermissionsGranted();
    }

    /**
     * True only when each entry in the permissions field is granted; one missing permission makes
     * the result false.
     */
    private boolean allPermissionsGranted() {
        boolean result = true;
        for (String permission : permissions) {
            result &= ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * Declining the rationale dialog closes the activity, and the dialog cannot be dismissed any
     * other way.
     */
    public void requestStoragePermissions() {
        if (shouldShowRationale()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.grantper));
            builder.setMessage(getString(R.string.granttext));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.grant,(dialog, which) -> {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.cancel,(dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }else{
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        }
    }

    /**
     * The AND shows the rationale only when the system would explain each permission. Before the
     * first request, or once any permission is set to not ask again, the result is false.
     */
    private boolean shouldShowRationale() {
        boolean result = true;
        for (String permission : permissions) {
            result &= ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permission);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Here permissions is the parameter, not the field. The lengths must match and each
            // result must be granted.
            if (grantResults.length == permissions.length && allGranted(grantResults)) {
                onPermissionsGranted();
            } else {
                Toast.makeText(this, R.string.grantfailed, Toast.LENGTH_SHORT).show();
                // DENIED means at least one permission no longer shows a rationale, so the system
                // will not prompt again and only the settings screen can grant it. Otherwise the
                // request is repeated.
                switch (permissionState()) {
                    case PERMISSION_STATE_DENIED:
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.grantper));
                        builder.setMessage(getString(R.string.grantsettingtext));
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.grant,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(intent, REQUEST_SETTINGS);
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    break;
                    default:
                        requestStoragePermissions();
                        break;
                }
            }
        }
    }

    private int permissionState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions()) {
            return PERMISSION_STATE_NONE;
        }
        return !shouldShowRationale() ? PERMISSION_STATE_DENIED : PERMISSION_STATE_RATIONALE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the user did in settings, the full check runs again and either proceeds or asks
        // once more.
        if (requestCode == REQUEST_SETTINGS) {
            checkPermissions();
        }
    }

    public abstract void onPermissionsGranted();

    private boolean allGranted(@NonNull int[] grantResults) {
        // A cancelled request delivers an empty result array
        boolean result = grantResults.length >= permissions.length;
        for (int i = 0; i < permissions.length && i < grantResults.length; ++i) {
            result &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }
}
