/*
 * Names a newly installed app by its label and offers to lock it. Lock saves the package as locked
 * through AppLockPrefs, and either button closes the screen.
 */
package com.zennolix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolix.passcode.AppLockPrefs;
import com.bst.applock.R;

/**
 * Asks whether a newly installed app (extra "install_app") should be locked.
 */
public class LockAppNewInstallActivity extends Activity implements View.OnClickListener {
    private String packageName;

    /**
     * The returned intent carries no package; the caller must add the "install_app" extra.
     * FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LockAppNewInstallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_new_install);
        packageName = getIntent().getStringExtra("install_app");
        // The package name stays as the shown label when the package manager cannot find the app.
        CharSequence label = packageName;
        try {
            PackageManager pm = getPackageManager();
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvMessage)).setText(getString(R.string.lock_new_app, label));
        findViewById(R.id.btnLock).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btnLock writes the lock; btnCancel falls through to finish without saving anything.
        if (v.getId() == R.id.btnLock) {
            AppLockPrefs.setLocked(this, packageName, true);
        }
        finish();
    }
}
