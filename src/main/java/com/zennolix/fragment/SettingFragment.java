/*
 * Builds the settings screen. It offers switches for touch sound, touch vibration, fingerprint
 * unlock and a dialog option, all backed by AppLockPrefs, along with rows that open the
 * relock-timeout and set-password screens, a banner ad and a preloaded interstitial. setupViews
 * finds the views and reads the stored values, and onResume re-syncs the fingerprint and dialog
 * switches with storage and the device's fingerprint enrollment. onClick either toggles a switch
 * together with its preference or pushes another screen, and a back-stack listener refreshes the
 * lock-mode label when this screen is back on top.
 */
package com.zennolix.fragment;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolix.fingerprint.FingerprintSupport;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.service.GuideUsageAccess;
import com.zennolix.util.AppState;
import com.zennolix.util.DeviceChecks;
import com.zennolix.util.FailureTracker;
import com.zennolix.util.Logger;
import com.zennolix.util.NotificationHelper;
import com.zennolix.util.ThemeRegistry;
import com.bsoft.core.InterstitialAd;
import com.bst.applock.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Setting fragment for passcode, lock options, touch feedback and fingerprint
 */
public class SettingFragment extends BaseFragment {
    /**
     * Request code passed when the permission dialog opens the usage-access settings page.
     */
    private static final int REQUEST_USAGE_ACCESS = 1;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat soundSwitch;
    private TextView modeText;
    private SwitchCompat fingerprintSwitch;
    private SwitchCompat statusBarSwitch;
    private SwitchCompat enableDialogSwitch;
    private LinearLayout fingerprintLayout;
    private AlertDialog dialog;
    private InterstitialAd interstitialAd = null;
    private TextView versionText;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void setupViews() {
        // Order matters here: setupPreferences finds modeText before the listener that updates it
        // is registered, and setupFingerprint finds the two switches that onResume reads
        // afterwards.
        setupToolbar();
        setupBannerAd(getView());
        setupPreferences();
        // Registered again each time setupViews runs, and removed with the view. The mode label
        // refreshes whenever a back stack change leaves this fragment on top, such as on return
        // from a pushed screen.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof SettingFragment) {
                    updateModeText();
                }
            }
        });
        setupFingerprint();
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        // With auto-show off, the ad appears only when showInterstitialAd asks for it; a new one
        // is created and loaded each time setupViews runs.
        interstitialAd = InterstitialAd.with(context).setAutoShow(false).setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();
    }

    private void setupFingerprint() {
        fingerprintLayout = findView(R.id.viewEnableFinger);
        fingerprintSwitch = findView(R.id.enb_finger);
        // Shows the stored choice first; onResume then turns the switch off if no fingerprint is
        // enrolled.
        fingerprintSwitch.setChecked(AppLockPrefs.isFingerprintEnabled(context));
        enableDialogSwitch = findView(R.id.enableDialog);
        // Without fingerprint support the whole row is hidden and gets no click listener.
        if (FingerprintSupport.isSupported(context)) {
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintLayout.setOnClickListener(v -> {
                // Both branches toggle the switch and store its new state only when a fingerprint
                // is enrolled. Otherwise they leave the preference as it is, show a toast, and
                // send the user to system settings: the general page when
                // DeviceChecks.shouldUseMainSettings returns true, the security page when it does
                // not.
                if (DeviceChecks.shouldUseMainSettings()) {
                    if (FingerprintSupport.hasEnrolledFingerprints(context)) {
                        fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                        AppLockPrefs.setFingerprintEnabled(context, fingerprintSwitch.isChecked());
                    } else {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                        FailureTracker.showToast(context, R.string.no_finger_resigt);
                    }
                } else {
                    if (FingerprintSupport.hasEnrolledFingerprints(context)) {
                        fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                        AppLockPrefs.setFingerprintEnabled(context, fingerprintSwitch.isChecked());
                    } else {
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                        FailureTracker.showToast(context, R.string.no_finger_resigt);
                    }
                }

            });

        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, for example after enrolling in system settings. With
        // no fingerprint enrolled the switch shows off while the stored preference keeps its
        // value.
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(context);
        if (managerCompat.hasEnrolledFingerprints()) {
            fingerprintSwitch.setChecked(AppLockPrefs.isFingerprintEnabled(context));
        } else {
            fingerprintSwitch.setChecked(false);
        }
        enableDialogSwitch.setChecked(AppLockPrefs.isDialogEnabled(context));
        super.onResume();
    }

    private void setupPreferences() {
        versionText = findView(R.id.tvVersion);
        versionText.setText("3.8");
        // All six rows send their clicks to this fragment's onClick, which dispatches on the view
        // id.
        findView(R.id.viewSetPass).setOnClickListener(this);
        findView(R.id.viewLockOption).setOnClickListener(this);
        findView(R.id.viewSoundWhenTouch).setOnClickListener(this);
        findView(R.id.viewVibrateWhenTouch).setOnClickListener(this);
        findView(R.id.viewVersion).setOnClickListener(this);
        findView(R.id.showDialog).setOnClickListener(this);
        modeText = findView(R.id.tvModePass);
        vibrateSwitch = findView(R.id.scVibrate);
        soundSwitch = findView(R.id.scSound);
        boolean isVibrate = AppLockPrefs.isVibrationEnabled(getContext());
        boolean isSound = AppLockPrefs.isSoundEnabled(getContext());
        AppLockPrefs.isStatusBarEnabled(getContext());
        vibrateSwitch.setChecked(isVibrate);
        soundSwitch.setChecked(isSound);
    }

    private void setupToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        Logger.log("TOOOOLLL Setting " + toolbar);
        toolbar.inflateMenu(R.menu.menu_setting);
        toolbar.setTitle(getString(R.string.setting));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        // The back arrow pops the fragment back stack instead of finishing the activity.
        toolbar.setNavigationOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_more_app: {
                    AppState.showMoreApps(getActivity().getSupportFragmentManager());
                    break;
                }
            }
            // Returning false reports the menu item as not consumed.
            return false;
        });
    }

    private void updateModeText() {
        // Only the passcode type value shows "passcode"; any other stored mode is labelled as
        // pattern.
        int currentMode = AppLockPrefs.getPasswordMode(getContext());
        if (currentMode == ThemeRegistry.passcodeType) {
            modeText.setText(getString(R.string.passcode));
        } else {
            modeText.setText(getString(R.string.pattern));
        }
    }


    private void setupBannerAd(View view) {
        final AdView adView = view.findViewById(R.id.adView);
        // The banner is hidden when loading fails and shown once an ad loads, so a failed request
        // takes no room in the layout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.showDialog: {
                // From Lollipop on, the dialog option toggles only after usage access is granted;
                // without it the permission dialog appears and nothing changes. Older versions
                // toggle straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.log("VERSIONNN22 " + hasUsageAccess());
                    if (hasUsageAccess()) {
                        // The new state comes from the stored preference, not from the switch, so
                        // the switch is forced back in line with storage on each click.
                        if (AppLockPrefs.isDialogEnabled(context)) {
                            enableDialogSwitch.setChecked(false);
                            AppLockPrefs.setDialogEnabled(false, context);
                        } else {
                            enableDialogSwitch.setChecked(true);
                            AppLockPrefs.setDialogEnabled(true, context);
                        }
                        // Any long modulo 1 is 0, so this test always passes and every such click
                        // calls showInterstitialAd; the same holds for the checks below.
                        if (System.currentTimeMillis() % 1 == 0) {
                            showInterstitialAd();
                        }
                    } else {
                        showUsagePermissionDialog();
                    }
                } else {
                    if (AppLockPrefs.isDialogEnabled(context)) {
                        enableDialogSwitch.setChecked(false);
                        AppLockPrefs.setDialogEnabled(false, context);
                    } else {
                        enableDialogSwitch.setChecked(true);
                        AppLockPrefs.setDialogEnabled(true, context);
                    }
                    if (System.currentTimeMillis() % 1 == 0) {
                        showInterstitialAd();
                    }
                }
                break;
            }
            case R.id.viewLockOption: {
                // Pushed with addFragment, so this screen stays underneath and its back-stack
                // listener refreshes the mode label when the pushed screen is popped.
                addFragment(RelockTimeoutFragment.newInstance(), true);
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
            }


            case R.id.viewSetPass: {
                addFragment(SetPasswordFragment.newInstance(), true);
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
            }

            case R.id.viewSoundWhenTouch: {
                // Flips the switch first, then stores its new state, so the preference follows
                // what the user sees; the vibrate row below works the same way.
                soundSwitch.setChecked(!soundSwitch.isChecked());
                AppLockPrefs.setSoundEnabled(soundSwitch.isChecked(), getContext());
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
            }

            case R.id.viewVibrateWhenTouch: {
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                AppLockPrefs.setVibrateEnabled(vibrateSwitch.isChecked(), getContext());
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
            }

            case R.id.viewVersion: {

                break;
            }
            default:
                break;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean hasUsageAccess() {
        boolean granted = false;
        PackageManager pManager = getActivity().getPackageManager();
        if (pManager != null) {
            ApplicationInfo appInfo;
            try {
                appInfo = pManager.getApplicationInfo(getActivity().getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, appInfo.uid, appInfo.packageName);
                granted = mode == AppOpsManager.MODE_ALLOWED;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        return granted;
    }

    private void showUsagePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.request_permit_usage));
        // Not cancelable, so the user has to pick one of the two buttons to close it.
        builder.setCancelable(false);
        // Opens the system usage-access page. On Marshmallow and later, if this app may draw
        // overlays, it also starts the GuideUsageAccess service alongside that page.
        builder.setPositiveButton(getString(R.string.permit), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent, REQUEST_USAGE_ACCESS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    getActivity().startService(new Intent(getActivity(), GuideUsageAccess.class));
                }
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Asks before turning the status-bar option off. Cancel changes nothing, while OK clears the
     * preference and stops the notification service.
     */
    public void confirmTurnOffStatusBar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.turn_off_status_bar)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // This screen has no status bar row, so the switch may not exist.
                    if (statusBarSwitch != null) {
                        statusBarSwitch.setChecked(false);
                    }
                    AppLockPrefs.setStatusBarEnabled(false, getContext());
                    NotificationHelper.stopNotificationService(getContext());
                });
        builder.show();
    }

    private void showInterstitialAd() {
        // Skips the call until loadInterstitialAd has created the ad.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * Shows a title-less dialog with the dialog_custom layout; it closes through the OK button or,
     * being cancelable, through Back.
     */
    public class CustomDialog {

        public void show(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_custom);

            TextView okBtn = dialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the dialog held in the dialog field, if one is set, when the screen stops.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
