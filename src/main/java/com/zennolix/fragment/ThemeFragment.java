/*
 * Shows the lock-screen themes as a two-column grid and opens a preview screen when one is tapped.
 * setupViews sets up the toolbar, a smart banner ad and a RecyclerView whose ThemeAdapter reports
 * taps to onThemeClick. onThemeClick records the tapped index as the preview position in
 * AppLockPrefs and pushes PreviewAppFragment above this screen. The selected theme itself is kept
 * as a position in AppLockPrefs and written through applyTheme.
 */
package com.zennolix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zennolix.adapter.ThemeAdapter;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.util.FailureTracker;
import com.bsoft.core.BannerAd;
import com.bsoft.core.InterstitialAd;
import com.bst.applock.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.image.loader.ImageFetcher;

/**
 * Setting theme
 */

public class ThemeFragment extends BaseFragment implements View.OnClickListener, ThemeAdapter.OnThemeClickListener {
    private RecyclerView themeGrid;
    private int pageSize = 6;
    private int columnCount = 2;
    private InterstitialAd adHelper = null;
    RecyclerView themeList;
    private ThemeAdapter themeAdapter;
/**
 * An array index here is a theme position as stored in AppLockPrefs, so position 0 shows s1.
 */
private int[] themeDrawables = {R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11, R.drawable.s12};


    private AdView adView;
    private Toolbar toolbar;

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }


    @Override
    public void setupViews() {
        adView = findView(R.id.adView);
        setupToolbar();
        setupAdBanner();
        setupThemeList();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof SettingFragment) {
                    refreshThemes();
                }
            }
        });
        setupListeners();
    }


    private void setupThemeList() {
        themeList = findView(R.id.list_theme);
        themeAdapter = new ThemeAdapter(context).setListener(this);
        themeList.setAdapter(themeAdapter);
        // Two columns: positions 0 and 1 share the first row, 2 and 3 the second, and so on.
        themeList.setLayoutManager(new GridLayoutManager(context, 2 ));
    }

    private void setupAdBanner() {
        // BannerAd places a smart-banner-size ad into the ad_view frame.
        FrameLayout layout = findView(R.id.ad_view);
        new BannerAd(context, layout).setAdSize(AdSize.SMART_BANNER)
                .setAdUnitId(getString(R.string.smart_banner_ad_id)).load();
    }

    private void setupGridAdapter() {
        final GridView gridView = findView(R.id.list_theme);
        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return themeDrawables.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ConstraintLayout layout;
                if (convertView == null) {
                    layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, null);
                } else {
                    layout = (ConstraintLayout) convertView;
                }
                // Tile height follows screen width as half the width times 1.6, so a screen 1080
                // pixels wide gives (int)(0.5 × 1080 × 1.6) = 864.
                int widthScreen = FailureTracker.getScreenSize(getActivity())[0];
                double ratioWidthHeight = 1.6;
                double ratioSizeScreen = 0.5;
                int calHeight = (int) (ratioSizeScreen * widthScreen * ratioWidthHeight);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, calHeight);
                layout.setLayoutParams(lp);
                int current = AppLockPrefs.getThemePosition(getActivity());
                // Relies on item_theme putting the background image first and the check icon
                // second inside its ConstraintLayout.
                ImageView icCheck = (ImageView) layout.getChildAt(1);
                ImageView imgBg = (ImageView) layout.getChildAt(0);
                // Only the tile at the stored theme position gets the check mark; every other tile
                // clears it, which matters when a recycled view is reused.
                if (current == position) {
                    icCheck.setImageResource(R.drawable.ic_check_left_black_24dp);
                } else {
                    icCheck.setImageBitmap(null);
                }
                ImageFetcher.with(context).load(themeDrawables[position]).into(imgBg);
                return layout;
            }
        };


        gridView.setAdapter(baseAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            AppLockPrefs.setPreviewThemePosition(position, context);
            openThemeDetail(position);
            // Tapping a different theme also makes it the current one and redraws the grid so the
            // check mark moves; tapping the current theme only opens the preview.
            if (position != AppLockPrefs.getThemePosition(getActivity())) {
                applyTheme(position, false);
                baseAdapter.notifyDataSetChanged();
            }
        });
    }

    private void applyTheme(int position, boolean isSelect) {
        // Only writes the position; nothing here redraws the list.
        AppLockPrefs.setThemePosition(position, getActivity());
    }

    private void openThemeDetail(int position) {
        // Builds the same transaction as addFragment(previewAppFragment, true): the preview is
        // added over this screen with the slide animation and a back-stack entry named
        // PreviewAppFragment.
        PreviewAppFragment previewAppFragment = PreviewAppFragment.newInstance(position);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        fragmentTransaction.add(R.id.main_container, previewAppFragment).addToBackStack(previewAppFragment.getClass().getSimpleName()).commit();
    }

    private void setupListeners() {

    }


    @Override
    public void onResume() {
        int position = AppLockPrefs.getThemePosition(getActivity());
        // Writes the stored position back unchanged on each resume.
        applyTheme(position, true);

        super.onResume();
    }

    private void setupToolbar() {
        toolbar = findView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setTitle(R.string.theme_collection);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

    }

    private void refreshThemes() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The clicked view must carry an Integer tag holding a theme position; a missing tag fails
        // when it is unboxed.
        int pos = (int) v.getTag();
        applyTheme(pos, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onThemeClick(int position) {
        AppLockPrefs.setPreviewThemePosition(position, context);
        openThemeDetail(position);
        // Rebinds every item after the preview position is stored and the preview screen is
        // pushed.
        themeAdapter.notifyDataSetChanged();
    }
}
