/*
 * Runs the relock-timeout settings screen, where one of three lock options is chosen and option 2
 * takes one of five delays from a dialog. setupViews wires the toolbar, banner ad and option rows,
 * then reads the saved option, delay and delay index from AppLockPrefs to draw the current state.
 * Options 1 and 3 are saved straight from onClick. Option 2 is saved only after a delay is picked
 * in showDelayDialog, which stores the delay in milliseconds together with its list index.
 * updateOptionIcons marks the chosen row, and onStop closes any open dialog.
 */
package com.zennolix.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.util.AppState;
import com.bst.applock.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RelockTimeoutFragment extends BaseFragment {
    /**
     * These are positions in delayLabels and in the dialog's item list; showDelayDialog maps each
     * one to a millisecond delay, e.g. DELAY_3M (3) to 180000.
     */
    public static final int DELAY_10S = 0;
    public static final int DELAY_30S = 1;
    public static final int DELAY_1M = 2;
    public static final int DELAY_3M = 3;
    public static final int DELAY_5M = 4;

    private AppCompatImageView option1Icon;
    private AppCompatImageView option2Icon;
    private AppCompatImageView option3Icon;
    private AlertDialog delayDialog;
    private TextView delayText;
    String[] delayLabels;
    /**
     * Holds the chosen delay in milliseconds: loaded from prefs in setupViews and overwritten when
     * a dialog item is picked.
     */
    long delayMillis;

    public static RelockTimeoutFragment newInstance() {
        return new RelockTimeoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relock_timeout, container, false);
    }

    @Override
    public void setupViews() {
        // Must be built before the lookup below reads it; positions follow the DELAY_* indexes.
        delayLabels = new String[]{getString(R.string.time_delay_10s), getString(R.string.time_delay_30s), getString(R.string.time_delay_1m), getString(R.string.time_delay_3m), getString(R.string.time_delay_5m)};
        setupToolbar();
        setupAds(getView());
        findView(R.id.viewLockOption1).setOnClickListener(this);
        findView(R.id.viewLockOption2).setOnClickListener(this);
        findView(R.id.viewLockOption3).setOnClickListener(this);
        option1Icon = findView(R.id.ivOption1);
        option2Icon = findView(R.id.ivOption2);
        option3Icon = findView(R.id.ivOption3);
        delayText = findView(R.id.tvTimeDelay);

        // The saved option is expected to be 1, 2 or 3; any other value leaves all three icons
        // unchanged.
        updateOptionIcons(AppLockPrefs.getLockOption(getContext()));
        delayMillis = AppLockPrefs.getDelayTime(getContext());
        int delayIndex = AppLockPrefs.getDelayIndex(getContext());
        // The saved index must lie in 0 to 4 to address delayLabels; the dialog only ever stores
        // its own item positions, which stay in that range.
        delayText.setText(delayLabels[delayIndex]);
    }

    private void setupToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle(getString(R.string.relock_timeout));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow hands navigation to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_setting);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_more_app:
                        AppState.showMoreApps(getActivity().getSupportFragmentManager());
                        break;
                }
                // Returns false for every item, including the more-apps item it handles.
                return false;
            }
        });

    }

    private void setupAds(View view) {
        // The banner is hidden when loading fails and becomes visible only once an ad has loaded.
        final AdView adView = view.findViewById(R.id.adView);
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
        AdRequest ad = new AdRequest.Builder().build();
        adView.loadAd(ad);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.viewLockOption1:
                // Option 1 is saved at once; unlike options 2 and 3, it leaves the first-app flag
                // untouched.
                AppLockPrefs.setLockOption(1, getContext());
                updateOptionIcons(1);
                break;
            case R.id.viewLockOption2:
                // Option 2 is not saved here; if the dialog is closed without a pick, the earlier
                // option and delay remain.
                showDelayDialog();
                break;
            case R.id.viewLockOption3:
                AppLockPrefs.setLockOption(3, getContext());
                AppLockPrefs.resetFirstAppFlag(getContext());
                updateOptionIcons(3);
                break;
        }
    }

    private void showDelayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.delay_to_lock));
        builder.setItems(delayLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is the tapped item's position in delayLabels, so it matches the DELAY_*
                // constants; tapping the third item gives which 2, delayMillis 60000 and the text
                // delayLabels[2].
                switch (which) {
                    case DELAY_10S:
                        delayMillis = 10000;
                        break;
                    case DELAY_30S:
                        delayMillis = 30000;
                        break;
                    case DELAY_1M:
                        delayMillis = 60000;
                        break;
                    case DELAY_3M:
                        delayMillis = 180000;
                        break;
                    case DELAY_5M:
                        delayMillis = 300000;
                        break;
                }
                AppLockPrefs.setLockOption(2, getContext());
                AppLockPrefs.resetFirstAppFlag(getContext());
                // Delay and index are stored together so the label setupViews shows on the next
                // visit matches the saved delay.
                AppLockPrefs.setDelayTime(getContext(), delayMillis);
                AppLockPrefs.setDelayIndex(getContext(), which);
                delayText.setText(delayLabels[which]);
                updateOptionIcons(2);
            }
        });
        // The dialog is kept in a field so onStop can dismiss it.
        delayDialog = builder.create();
        delayDialog.show();
    }

    private void updateOptionIcons(int option) {
        switch (option) {
            case 1:
                option1Icon.setImageResource(R.drawable.ic_rec_circular_button);
                option2Icon.setImageResource(R.drawable.ic_circle_outline);
                option3Icon.setImageResource(R.drawable.ic_circle_outline);
                break;
            case 2:
                option1Icon.setImageResource(R.drawable.ic_circle_outline);
                option2Icon.setImageResource(R.drawable.ic_rec_circular_button);
                option3Icon.setImageResource(R.drawable.ic_circle_outline);
                break;
            case 3:
                option1Icon.setImageResource(R.drawable.ic_circle_outline);
                option2Icon.setImageResource(R.drawable.ic_circle_outline);
                option3Icon.setImageResource(R.drawable.ic_rec_circular_button);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the most recently created dialog when the fragment stops, so it is not left
        // showing over another screen.
        if (delayDialog != null) {
            delayDialog.dismiss();
        }
    }
}
