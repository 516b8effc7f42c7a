/*
 * Runs the password settings screen: switching between passcode and pattern mode, changing the
 * secret or its picture, toggling pattern display and opening the style list, with a native ad and
 * an interstitial. Every label and icon is drawn from AppLockPrefs, and a back-stack listener
 * redraws them whenever this fragment is on top again after a pushed screen closes. Tapping the
 * mode that is not saved opens a setup screen for that mode with its old secret cleared.
 * saveStyleChoice then writes the new mode and style, but only if that screen reports a non-null
 * secret. The interstitial follows every row tap except the style row, where it depends on the
 * timestamp.
 */
package com.zennolix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.util.AppState;
import com.zennolix.util.ThemeRegistry;
import com.bsoft.core.InterstitialAd;
import com.bsoft.core.NativeAd;
import com.bst.applock.R;

public class SetPasswordFragment extends BaseFragment {
    private TextView passStyleLabel;
    private ImageView changePasswordIcon;
    private SwitchCompat displayPatternSwitch;
    private ImageView changePictureIcon;
    private TextView changePictureLabel;
    private View changePictureContainer;
    private View patternContainer;
    private ImageView modernIcon;
    private ImageView classicIcon;
    /**
     * Holds the mode highlighted on screen (passcodeType or patternType) and is passed to
     * PasswordStyleFragment; it can differ from the saved mode while a switch's setup screen is
     * still open.
     */
    private int passwordStyle;
    /**
     * Scratch copy of the saved passcode or pattern style, re-read from prefs in onClick and
     * openPasswordFragment before each use.
     */
    private int pictureStyle;
    private View secondaryContainer;
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd = null;

    public static SetPasswordFragment newInstance() {
        return new SetPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_password, container, false);
    }

    @Override
    public void setupViews() {
        initViews();
        setupToolbar();
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        // One interstitial is built per setupViews call, and showInterstitialAd reuses that
        // instance for every later tap.
        interstitialAd = InterstitialAd.with(context).setTestMode(false).setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();
    }

    private void initViews() {
        passStyleLabel = findView(R.id.tvStylePass);
        changePasswordIcon = findView(R.id.ivChangePassword);
        findView(R.id.viewChangePass).setOnClickListener(this);
        findView(R.id.viewStylePass).setOnClickListener(this);
        displayPatternSwitch = findView(R.id.scDisplayPattern);
        // The switch starts from the saved show-pattern preference; the row's click handler keeps
        // the switch and the preference in step.
        displayPatternSwitch.setChecked(AppLockPrefs.isShowPattern(getContext()));
        changePictureContainer = findView(R.id.viewChangePicture);
        changePictureContainer.setOnClickListener(this);
        changePictureIcon = findView(R.id.ivChangePicture);
        changePictureLabel = findView(R.id.tvChangePicture);
        patternContainer = findView(R.id.viewDisplayPattern);
        patternContainer.setOnClickListener(this);
        modernIcon = findView(R.id.ivModern);
        classicIcon = findView(R.id.ivClassic);
        findView(R.id.viewModern).setOnClickListener(this);
        findView(R.id.viewClassic).setOnClickListener(this);
        // updatePassStyleLabel calls selectPasscodeStyle or selectPatternStyle for the saved mode,
        // so passwordStyle equals the saved mode and no setup screen opens during this first draw.
        updatePassStyleLabel();
        updateChangePictureStyle();
        updatePasswordIcon();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment currentFragment = getCurrentFragment();
                // Redraws only when this fragment is on top again, e.g. after a setup, style or
                // picture screen is popped, so the screen reflects whatever those screens saved.
                if (currentFragment != null && currentFragment instanceof SetPasswordFragment) {
                    updatePassStyleLabel();
                    updateChangePictureStyle();
                    updatePasswordIcon();
                }
            }
        });
        // The native ad is loaded into the viewAds frame using the library's admob native layout.
        nativeAd = new NativeAd.Builder(context).setContainer((FrameLayout) findView(R.id.viewAds)).setLayout(R.layout.lib_core_admob_native)
                .setAdId(getString(R.string.native_advance_id)).build();
        nativeAd.load();
    }

    private void updatePasswordIcon() {
        // Passcode mode gets the passcode icon; any other saved mode gets the pattern icon.
        if (AppLockPrefs.getPasswordMode(getContext()) == ThemeRegistry.passcodeType) {
            changePasswordIcon.setImageResource(R.drawable.ic_passscode_black);
        } else {
            changePasswordIcon.setImageResource(R.drawable.ic_change_password_pattern_black);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showInterstitialAd() {
        // The field is null only before loadInterstitialAd has run.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    private void updateChangePictureStyle() {
        int passmode = AppLockPrefs.getPasswordMode(getContext());
        // This local shadows the pictureStyle field. The passcode style is used, or the pattern
        // style in pattern mode. Styles 2 and 4 get the black look because only they open a
        // picture screen from onClick; pattern style 1, for example, gets the dark look.
        int pictureStyle = AppLockPrefs.getPasscodeStyle(getContext());
        if (passmode == ThemeRegistry.patternType) {
            pictureStyle = AppLockPrefs.getPatternStyle(getContext());
        }
        if (pictureStyle == 2
                || pictureStyle == 2
                || pictureStyle == 4) {
            changePictureLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            changePictureIcon.setImageResource(R.drawable.ic_change_picture_black);
        } else {
            changePictureLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.dark));
            changePictureIcon.setImageResource(R.drawable.ic_change_picture);
        }
    }

    private void updatePassStyleLabel() {
        // Any mode other than passcodeType is labelled and highlighted as pattern.
        if (AppLockPrefs.getPasswordMode(getContext()) == ThemeRegistry.passcodeType) {
            passStyleLabel.setText(getString(R.string.passcode));
            selectPasscodeStyle();
        } else {
            passStyleLabel.setText(getString(R.string.pattern));
            selectPatternStyle();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_setting);
        toolbar.setTitle(getString(R.string.set_password));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow pops the fragment back stack directly, which also fires the
                // back-stack listener in initViews.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_more_app:
                        AppState.showMoreApps(getActivity().getSupportFragmentManager());
                        break;
                }
                // Returns false for every item.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.viewChangePass:
                openPasswordFragment();
                // Any value mod 1 is 0, so the interstitial shows on every tap of this row; the
                // same holds for the picture, display, classic and modern rows.
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
            case R.id.viewChangePicture:
                final int passmode = AppLockPrefs.getPasswordMode(getContext());
                // This uses the same style rule as updateChangePictureStyle: only styles 2 and 4
                // open a picture screen, but the interstitial still shows for any style.
                pictureStyle = AppLockPrefs.getPasscodeStyle(getContext());
                if (passmode == ThemeRegistry.patternType) {
                    pictureStyle = AppLockPrefs.getPatternStyle(getContext());
                }
                if (pictureStyle == 2
                        || pictureStyle == 2
                        || pictureStyle == 4) {
                    openPictureFragment();
                }
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
            case R.id.viewDisplayPattern:
                // The whole row toggles the switch, and the new checked state is saved at once.
                displayPatternSwitch.setChecked(!displayPatternSwitch.isChecked());
                AppLockPrefs.setShowPattern(displayPatternSwitch.isChecked(), getContext());
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
            case R.id.viewStylePass:
                Fragment f = getCurrentFragment();
                // When the style screen is already on top, everything is skipped, the ad included,
                // so repeated taps do not stack copies.
                if (f != null && f instanceof PasswordStyleFragment) {
                    return;
                }
                addFragment(PasswordStyleFragment.newInstance(passwordStyle), true);
                // Here the ad shows only when the millisecond timestamp is even.
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                break;
            case R.id.viewClassic:
                // Passcode mode is highlighted at once. If the saved mode is pattern,
                // selectPasscodeStyle also opens the passcode setup screen, and the saved mode
                // changes only when that screen reports a secret.
                selectPasscodeStyle();
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
            case R.id.viewModern:
                // This is the pattern counterpart of the classic row, and it also reveals the
                // display-pattern row.
                selectPatternStyle();
                if (System.currentTimeMillis() % 1 == 0) {
                    showInterstitialAd();
                }
                break;
        }
    }

    private void openPictureFragment() {
        // Stops a second image or pattern picture screen from being pushed when one is already on
        // top.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && (currentFragment instanceof ImageStylePictureFragment || currentFragment instanceof PatternPictureFragment)) {
            return;
        }
        if (AppLockPrefs.getPasswordMode(getContext()) == ThemeRegistry.passcodeType) {
            int passCodeStyle = AppLockPrefs.getPasscodeStyle(getContext());
            // In passcode mode only style 4 (emotion pictures) and style 2 (image pictures) have a
            // picture screen, and other passcode styles open nothing; pattern mode always opens
            // PatternPictureFragment.
            switch (passCodeStyle) {
                case 4:
                    addFragment(EmotionPictureFragment.newInstance(), true);
                    break;
                case 2:
                    addFragment(ImageStylePictureFragment.newInstance(), true);
                    break;
            }
        } else {
            addFragment(PatternPictureFragment.newInstance(), true);
        }
    }

    private void openPasswordFragment() {
        // Builds the change-mode screen for the saved mode and style, e.g. passcode style 3 opens
        // Lock9x9PasscodeFragment and pattern style 2 opens PaintPatternFragment.
        Fragment lockFragment = null;
        final int passmode = AppLockPrefs.getPasswordMode(getContext());
        if (passmode == ThemeRegistry.passcodeType) {
            pictureStyle = AppLockPrefs.getPasscodeStyle(getContext());
            switch (pictureStyle) {
                case 1:
                    lockFragment = TextNumberPasscodeFragment.newInstance(true);
                    break;
                case 2:
                    lockFragment = PatternSetupFragment.newInstance(true);
                    break;
                case 3:
                    lockFragment = Lock9x9PasscodeFragment.newInstance(true);
                    break;
                case 4:
                    lockFragment = EmotionPasscodeFragment.newInstance(true);
                    break;
                case 5:
                    lockFragment = ChangePasscodeFragment.newInstance(true);
                    break;
                case 6:
                    lockFragment = ClickButtonPasscodeFragment.newInstance(true);
                    break;
            }
        } else {
            pictureStyle = AppLockPrefs.getPatternStyle(getContext());
            switch (pictureStyle) {
                case 1:
                    UnlockPatternFragment fragment = new UnlockPatternFragment();
                    fragment.setChangeMode(true);
                    lockFragment = fragment;
                    break;
                case 2:
                    PaintPatternFragment paternFragment = new PaintPatternFragment();
                    paternFragment.setChangeMode(true);
                    lockFragment = paternFragment;
                    break;
            }
        }
        Fragment fr = getCurrentFragment();
        // && binds tighter than ||, so the screen is added when nothing is on top or when the top
        // fragment is neither a BaseLockFragment nor a BasePatternFragment.
        if (fr == null || !(fr instanceof BaseLockFragment) && !(fr instanceof BasePatternFragment)) {
            addFragment(lockFragment, true);
        }
    }

    private void selectPatternStyle() {
        passwordStyle = ThemeRegistry.patternType;
        // Opens a setup screen only when the saved mode is not pattern; openStyleFragment then
        // targets pattern mode through otherMode(), using the saved pattern style.
        if (passwordStyle != AppLockPrefs.getPasswordMode(getContext())) {
            final int patternStyle = AppLockPrefs.getPatternStyle(getContext());
            openStyleFragment(patternStyle);
        }
        // The display-pattern row is visible only in pattern mode; selectPasscodeStyle hides it
        // again.
        patternContainer.setVisibility(View.VISIBLE);
        modernIcon.setImageResource(R.drawable.ic_change_password_pattern_green);
        classicIcon.setImageResource(R.drawable.ic_passcode);
    }

    private void selectPasscodeStyle() {
        passwordStyle = ThemeRegistry.passcodeType;
        // Mirrors selectPatternStyle for passcode mode, passing the saved passcode style.
        if (passwordStyle != AppLockPrefs.getPasswordMode(getContext())) {
            final int passCodeStyle = AppLockPrefs.getPasscodeStyle(getContext());
            openStyleFragment(passCodeStyle);
        }
        patternContainer.setVisibility(View.GONE);
        modernIcon.setImageResource(R.drawable.ic_change_password_pattern_dark);
        classicIcon.setImageResource(R.drawable.ic_passcode_green);
    }

    /**
     * otherMode() gives the mode opposite the saved one, which is the mode being switched to.
     * The stored secret of that target mode is cleared before its setup screen opens. The switch
     * is saved only when that screen reports a non-null result.
     */
    private void openStyleFragment(final int style) {
        if (otherMode() == ThemeRegistry.patternType) {
            AppLockPrefs.setPattern(null, getContext());
            BasePatternFragment paternFragment;
            // Pattern style 1 gets the unlock-pattern screen; any other value gets the paint
            // screen.
            if (style == 1) {
                paternFragment = new UnlockPatternFragment();
            } else {
                paternFragment = new PaintPatternFragment();
            }

            paternFragment.setChangeMode(true);
            paternFragment.setPatternListener(new BasePatternFragment.OnPatternSetListener() {
                @Override
                public void onPatternSet(String pass) {
                    if (pass != null) {
                        saveStyleChoice(style);
                    }
                }
            });
            addFragment(paternFragment, true);
        } else {
            AppLockPrefs.setPasscode(null, getContext());
            PasscodeFragment passcodeFragment;
            // Style 2 and any unlisted value fall to the default PatternSetupFragment, the same
            // screen openPasswordFragment uses for passcode style 2.
            switch (style) {
                case 1:
                    passcodeFragment = TextNumberPasscodeFragment.newInstance(true);
                    break;
                case 3:
                    passcodeFragment = Lock9x9PasscodeFragment.newInstance(true);
                    break;
                case 4:
                    passcodeFragment = EmotionPasscodeFragment.newInstance(true);
                    break;
                case 5:
                    passcodeFragment = ChangePasscodeFragment.newInstance(true);
                    break;
                case 6:
                    passcodeFragment = ClickButtonPasscodeFragment.newInstance(true);
                    break;
                default:
                    passcodeFragment = PatternSetupFragment.newInstance(true);
                    break;
            }
            passcodeFragment.setPasscodeListener(new PasscodeFragment.OnPasscodeSetListener() {
                @Override
                public void onPasscodeSet(String passcode) {
                    if (passcode != null) {
                        saveStyleChoice(style);
                    }
                }
            });
            addFragment(passcodeFragment, true);
        }
    }

    /**
     * otherMode() depends on the saved mode, so it is read once, before setPasswordMode
     * overwrites it. For example, with 10 saved, newMode is 20: the mode becomes 20 and the
     * style is stored as the pattern style. Calling otherMode() again after the save would
     * return the old mode.
     */
    private void saveStyleChoice(int style) {
        int newMode = otherMode();
        AppLockPrefs.setPasswordMode(newMode, getActivity().getApplicationContext());
        if (newMode == ThemeRegistry.passcodeType) {
            AppLockPrefs.setPasscodeStyle(style, getActivity().getApplicationContext());
        } else {
            AppLockPrefs.setPatternStyle(style, getActivity().getApplicationContext());
        }
        // Marks the secret as changed once the new mode and style are stored.
        AppLockPrefs.setPasswordChanged(true, getActivity().getApplicationContext());
    }

    // Returns the mode opposite to the one currently saved
    private int otherMode() {
        int passStyle;
        // Any saved value other than passcodeType, whether pattern or not, yields passcodeType.
        if (AppLockPrefs.getPasswordMode(getActivity().getApplicationContext()) == ThemeRegistry.passcodeType) {
            passStyle = ThemeRegistry.patternType;
        } else {
            passStyle = ThemeRegistry.passcodeType;
        }
        return passStyle;
    }
}
