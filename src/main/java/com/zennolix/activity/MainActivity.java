/*
 * Hosts the app's screens in one container and decides, at launch and on resume, whether to lay a
 * pattern setup screen or an unlock screen over home. Home is put in with a replace that records
 * no back stack entry, while the setup and lock screens are added on top with entries so they can
 * be popped off. Lock state lives in AppLockPrefs: onStop marks the app locked, onDestroy resets
 * the last-use time, and checkLockState reads both to choose what to show. Back presses are routed
 * by the fragment on top, and leaving from home goes through the native ad loader, whose close
 * ends the activity.
 */
package com.zennolix.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zennolix.fragment.AppLockFragment;
import com.zennolix.fragment.HomeFragment;
import com.zennolix.fragment.PasscodeFragment;
import com.zennolix.fragment.PatternSetupFragment;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.util.AppState;
import com.zennolix.util.Logger;
import com.bsoft.core.CloseListener;
import com.bsoft.core.ExitDialog;
import com.bsoft.core.NativeAdLoader;
import com.bst.applock.R;

public class MainActivity extends AppCompatActivity {

    private HomeFragment homeFragment;
    private int lockRequestCode = 111;
    private int setupRequestCode = 10001;
    private NativeAdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ExitDialog.init(this);

        homeFragment = HomeFragment.newInstance();
        // A restored HomeFragment is only logged here; the new home fragment below replaces
        // whatever sits in the container either way.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if(f != null && f instanceof HomeFragment) {
            Logger.log("HOMEUTILLLLLLLLLLL Home " );
        }

        showFragment(homeFragment, true);

        // With the check-on-resume flag off, this is the only lock check, since onResume skips it;
        // with the flag on, onResume runs right after onCreate and covers launch.
        if(!AppLockPrefs.isCheckOnResume(getApplicationContext())){
            checkLockState();
        }

        AppLockPrefs.setLaunched(true,getApplicationContext());

        // Auto-show is off, so the ad appears only when back is pressed on a bare home screen, and
        // closing it finishes the activity.
        adLoader = new NativeAdLoader.AdBuilder(this, getString(R.string.native_advance_id)
                , new CloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        }).setAutoShow(false).setCancelable(false).build();
    }

    private void resetHome(){
    }

    /**
     * Replaces the container's content without a back stack entry, so back does not return to the
     * replaced fragment; isBack only picks the slide animations.
     */
    public void showFragment(Fragment fragment, boolean isBack) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (isBack) {
            trans.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter
                    , R.anim.slide_right_exit);
        }
        trans.replace(R.id.main_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if(f != null && f instanceof PatternSetupFragment){
            Logger.log("INFOOOOOOOOORRRR " + getSupportFragmentManager().getBackStackEntryCount());
        }

        // With nothing in the container back does nothing; on home it closes the drawer first,
        // then the search, and only then shows the ad.
        if (f != null) {
            if (f instanceof HomeFragment) {
                if (((HomeFragment) f).getDrawerLayout().isDrawerOpen(GravityCompat.START)){
                    ((HomeFragment) f).getDrawerLayout().closeDrawer(GravityCompat.START);
                }
                else {
                    if (((HomeFragment) f).getSearchView().isSearchOpen()) {
                        ((HomeFragment) f).getSearchView().closeSearch();
                    } else {
                        adLoader.show();
                    }
                }
            }else if((f instanceof AppLockFragment && ((AppLockFragment) f).getLaunchMode() == AppLockFragment.MODE_DEFAULT)
                    || (f instanceof PatternSetupFragment && getSupportFragmentManager().getBackStackEntryCount() <= 2)) {
                // The default-mode lock screen, or a setup screen with at most two back stack
                // entries, finishes the activity instead of popping, so back leaves the app rather
                // than revealing the screen beneath.
                Logger.log("VAOOOOOOOOOOOOO");
                finish();
            }else {
                // Other fragments, including lock screens in other modes, are popped the normal
                // way.
                super.onBackPressed();
            }
        }
    }

    /**
     * Shows a non-cancelable exit dialog that finishes the activity when exit is chosen.
     */
    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog().setListener(new ExitDialog.ExitListener() {
            @Override
            public void onExit() {
                finish();
            }
        });

        exitDialog.setCancelable(false);
        exitDialog.show(getSupportFragmentManager(), ExitDialog.class.getSimpleName());
    }

    /**
     * With the lock disabled it starts pattern setup; with it enabled but not unlocked it may add
     * the unlock screen; when already unlocked it does nothing.
     */
    private void checkLockState(){
        boolean enableLock = AppLockPrefs.isLockEnabled(this);
        boolean unlocked = AppLockPrefs.isUnlocked(this);
        Logger.debug("xxx ", "onResume " + enableLock + " " + unlocked);
        if (!enableLock) {
            //show pattern setup
            showPatternSetup();
        } else if (!unlocked) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
            // Keeps a second lock screen from being stacked on one already on top.
            if ((f instanceof AppLockFragment)) return;
            String lastUseTime = AppLockPrefs.getPreferences(this).getString("key_use_last_time", "0");
            // The stored value must parse as a long; a time stored 1500 ms ago gives 1500, under
            // the threshold, so no lock is added, while the default "0" gives the whole current
            // epoch time, so the lock shows.
            long space = System.currentTimeMillis() - Long.parseLong(lastUseTime);
            Logger.log("SPACEEEEEEEEEE " + space + " ");
            // The lock is skipped within three seconds of the last use, or while
            // AppState.skipLockOnce is set; onStop clears that flag.
            if (space >= 3000L && !AppState.skipLockOnce) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                if (fragment == null || !(fragment instanceof AppLockFragment)) {
                    // Added with a back stack entry so it covers home and its back handling goes
                    // through onBackPressed.
                    addFragment(AppLockFragment.newInstance(AppLockFragment.MODE_DEFAULT
                            , new AppLockFragment.LockListener() {
                                @Override
                                public void onDismiss() {
                                    // Marks the session unlocked so later checks skip the lock
                                    // until onStop clears it; the progress bar shows if home has
                                    // not finished loading, and the home menu returns.
                                    AppLockPrefs.setUnlocked(true, getApplicationContext());
                                    if(!HomeFragment.loaded && homeFragment != null) {
                                        homeFragment.getProgressBar().setVisibility(View.VISIBLE);
                                    }
                                    homeFragment.updateMenuVisibility(true);
                                }

                                @Override
                                public void onReady() {
                                    // Hides the home menu while the lock screen covers home.
                                    homeFragment.updateMenuVisibility(false);
                                }
                            }), false);
                    if(AppState.skipLockOnce){
                        AppState.skipLockOnce = false;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when the flag is set; otherwise the single check happened in onCreate.
        if(AppLockPrefs.isCheckOnResume(getApplicationContext())) {
            checkLockState();
        }
    }


    /**
     * Adds on top of the current content and records a back stack entry named by the fragment's
     * class, which the setup listener's popBackStack removes.
     */
    public void addFragment(Fragment fragment, boolean isBack) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (isBack) {
            trans.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter
                    , R.anim.slide_right_exit);
        }
        trans.add(R.id.main_container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    private void showPatternSetup() {
        String savedPasscode = AppLockPrefs.getPasscode(getApplication());

        // Setup is shown only when no passcode is stored and no setup screen is already on top;
        // with a stored passcode the lock is simply re-enabled.
        if(savedPasscode == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (fragment == null || !(fragment instanceof PatternSetupFragment)) {
                PasscodeFragment patternSetupFragment = PatternSetupFragment.newInstance(false);
                patternSetupFragment.setPasscodeListener(new PasscodeFragment.OnPasscodeSetListener() {
                    @Override
                    public void onPasscodeSet(String passcode) {
                        // A null passcode changes nothing and the setup screen stays; otherwise
                        // lock, unlocked state and service are turned on, default apps are enabled
                        // before Lollipop or with usage access, and the setup entry is popped to
                        // reveal home.
                        if (passcode != null) {
                            AppLockPrefs.enableLock(getApplication());
                            AppLockPrefs.setUnlocked(true, getApplication());
                            AppLockPrefs.setServiceEnabled(true, getApplication());
                            if (homeFragment != null
                                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                    && homeFragment.isUsageAccessGranted()))) {
                                homeFragment.enableDefaultApps();
                            }
                            getSupportFragmentManager().popBackStack();
                        }
                    }
                });
                addFragment(patternSetupFragment, false);
            }
        }else{
            AppLockPrefs.enableLock(getApplication());
        }
    }

    @Override
    protected void onStop() {
        Logger.debug("xxxx", "onStop");
        super.onStop();
        if(AppState.skipLockOnce) {
            AppState.skipLockOnce = false;
        }
        // Clearing the unlocked flag makes the next checkLockState show the lock once the activity
        // returns.
        AppLockPrefs.setUnlocked(false, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting loaded lets the next unlock show the progress bar again, and "0" as last-use
        // time makes the next elapsed time exceed 3000 ms.
        HomeFragment.loaded = false;
        AppLockPrefs.getPreferences(this).edit().putString("key_use_last_time", "0").apply();
    }
}
