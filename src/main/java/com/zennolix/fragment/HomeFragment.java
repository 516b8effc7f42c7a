/*
 * Lists the launcher apps in three sections and lets the user lock or unlock each one. The
 * sections are an advanced group (the settings package and com.android.vending), system apps and
 * third-party apps. loadApps reads the apps on a background thread and appendCategory flattens
 * them into allApps, the full list, and appList, the list the adapter shows; filterApps and
 * searchApps rebuild appList from allApps through the same scratch map. On Lollipop and later a
 * toggle without usage access is parked in pendingApp until onActivityResult sees the permission.
 * Two broadcast receivers keep the lists in step with package removals and additions.
 */
package com.zennolix.fragment;

import static com.zennolix.adapter.AppListAdapter.ADVANCED;
import static com.zennolix.adapter.AppListAdapter.SYSTEM;
import static com.zennolix.adapter.AppListAdapter.THIRD_PARTY;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolix.adapter.AppListAdapter;
import com.zennolix.dialog.OverlayPermissionDialog;
import com.zennolix.model.AppInfo;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.service.AppLockService;
import com.zennolix.service.GuideUsageAccess;
import com.zennolix.util.AppState;
import com.zennolix.util.DateFormatter;
import com.zennolix.util.Logger;
import com.zennolix.util.NotificationHelper;
import com.zennolix.util.SizeFormatter;
import com.zennolix.util.ThemeRegistry;
import com.bsoft.core.BannerAd;
import com.bsoft.core.InterstitialAd;
import com.bsoft.core.PackageUtils;
import com.bst.applock.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeFragment extends BaseFragment {

    /**
     * Request code for the usage-access settings screen; onActivityResult matches it to call
     * handleUsageAccessResult.
     */
    private static final int REQUEST_USAGE_ACCESS = 1;
    /**
     * Filter modes for filterApps: only locked apps, only unlocked apps, or every app.
     */
    private static final int STATE_LOCKED = 0;
    private static final int STATE_UNLOCKED = 1;
    private static final int STATE_ALL = 2;
    private static final int SECTION_ADVANCED = 0;
    private static final int SECTION_SYSTEM = 1;
    private static final int SECTION_THIRD_PARTY = 2;
    /**
     * Passed to appendCategory as its first argument, where 0 also appends each app to allApps;
     * filterApps and searchApps pass 1 so allApps stays the full list.
     */
    private static final int SORT_BY_NAME = 0;
    private static final int SORT_BY_DATE = 1;
    /**
     * Static, so it is shared by every instance of this fragment and survives the trip to the
     * settings screen; it holds the app whose toggle waited for usage access.
     */
    public static AppInfo pendingApp;
    /**
     * Set to true once a load has finished on an attached fragment; nothing here resets it.
     */
    public static boolean loaded;
    /**
     * Handles the system removal broadcast registered in registerPackageReceiver and removes the
     * matching row in place instead of reloading the whole list.
     */
    public BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // An update removes the old version while replacing it; the app stays installed.
            if (action == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }

            switch (action) {
                case Intent.ACTION_PACKAGE_REMOVED:
                    Uri data = intent.getData();
                    // For a package broadcast the data Uri has the form package:<name>, so the
                    // scheme-specific part is the package name.
                    String packageRemoved = data.getEncodedSchemeSpecificPart();
                    AppInfo appInfo = findAppByPackage(appList, packageRemoved);

                    // Falls back to a full reload when the lists are not built yet or the app is
                    // not in appList, for example because a filter or search hid it.
                    if (adapter == null || appList == null || allApps == null || appInfo == null) {
                        loadApps();
                        return;
                    }

                    int index = appList.indexOf(appInfo);
                    // Keeps the section header when the first row of a section goes: with appList
                    // [A(system, first), B(system), C(third-party, first)], removing A at index 0
                    // makes B first and refreshes row 1 before row 0 is removed.
                    if (appInfo.firstInSection) {
                        if (index + 1 < appList.size()) {
                            AppInfo next = appList.get(index + 1);
                            if (next.type == appInfo.type) {
                                next.firstInSection = true;
                                allApps.get(allApps.indexOf(next)).firstInSection = true;
                                adapter.notifyItemChanged(index + 1);
                            }
                        }
                    }
                    // The row is removed by index from appList but by object from allApps, because
                    // the two lists order the apps differently once a filter or search is active.
                    appList.remove(index);
                    allApps.remove(appInfo);
                    adapter.notifyItemRemoved(index);
                    // Rows after the removed one shift up by one, so the range from index on is
                    // rebound to refresh their positions.
                    adapter.notifyItemRangeChanged(index, appList.size());
            }
        }
    };
    /**
     * Rebuilt when a load finishes; it is null until then, which the receivers and filters check
     * before touching it.
     */
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;

    private Toolbar toolbar;
    private Menu menu;
    private MaterialSearchView searchView;

    private PackageManager packageManager;
    /**
     * Rows the adapter shows right now, in section order; filterApps and searchApps clear and
     * refill this same list object so the adapter keeps its reference.
     */
    private ArrayList<AppInfo> appList;
    /**
     * Every loaded app in section order; the source that filters and searches read from.
     */
    private ArrayList<AppInfo> allApps;
    /**
     * Scratch map from section type to its apps, filled before the appendCategory calls and
     * cleared after them.
     */
    private HashMap<Integer, List<AppInfo>> appsByCategory;
    /**
     * The most recently created dialog, kept so onStop can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Set on a search submit so that the next onQueryTextChange call is skipped once and then
     * reset.
     */
    boolean suppressQueryChange;
    private SharedPreferences prefs;
    private DrawerLayout drawerLayout;
    private InterstitialAd interstitialAd = null;
    /**
     * Request code for the overlay-permission screen; onActivityResult finishes the activity if
     * the permission is still missing.
     */
    private int overlayRequestCode = 10001;
    /**
     * Promotional entry in the drawer; onResume hides it when a given package is installed.
     */
    private LinearLayout hidePhotoLayout;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public void setupViews() {
        // setupToolbar must run before setupSearch, because setupSearch reads the menu that
        // setupToolbar inflates into the toolbar.
        setupToolbar();
        setupSearch();
        setupClickListeners();
        // Starts the first app load; the receivers registered below reuse loadApps whenever they
        // cannot patch the list in place.
        initData();
        loadFullScreenAd();
        checkOverlayPermission();

        // Đăng ký một OnBackStackChangedListener mới
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Lấy fragment hiện tại đang được hiển thị
                Fragment currentFragment = getCurrentFragment();

                // Kiểm tra xem fragment hiện tại có phải là HomeFragment không
                if (currentFragment != null && currentFragment instanceof HomeFragment) {
                    // Ẩn DrawerLayout của HomeFragment
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        });
        // Looked up here because onResume toggles its visibility.
        hidePhotoLayout = findView(R.id.hide_photo);
        loadBannerAd();
        registerNewPackageReceiver();
        registerPackageReceiver();


    }

    /**
     * Listens for system removal broadcasts; the package data scheme is required, or the filter
     * would not match these broadcasts.
     */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(packageRemovedReceiver, filter);
    }

    /**
     * On Marshmallow and later, a missing overlay permission brings up a dialog the user cannot
     * cancel; on older versions nothing is shown.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                FragmentManager manager = getFragmentManager();
                OverlayPermissionDialog dialog = new OverlayPermissionDialog();
                dialog.setCancelable(false);
                dialog.show(manager, dialog.getClass().getSimpleName());
            }
        }
    }

    /**
     * The ad is only shown when loadFullScreenAd has created it; otherwise this does nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    private void loadBannerAd() {
        FrameLayout banner = findView(R.id.ad_view);
        new BannerAd(context, banner)
                .setAdSize(AdSize.SMART_BANNER)
                .setAdUnitId(getString(R.string.smart_banner_ad_id))
                .load();
    }

    /**
     * Auto-show is off, so the loaded ad only appears when showInterstitialAd is called from
     * onClick.
     */
    protected void loadFullScreenAd() {
        interstitialAd = InterstitialAd.with(context)
                .setAutoShow(false)
                .setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();
    }

    // Load Ad view
    private void loadAdView(View view) {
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
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * prefs is read again in onStop to store the last-use time.
     */
    private void initData() {
        prefs = AppLockPrefs.getPreferences(getActivity());
        progressBar = findView(R.id.progessBarLoad);
        emptyView = findView(R.id.tvNoApp);
        NotificationHelper.startNotificationService(getContext());
        loadApps();
    }

    /**
     * Rebuilds appList, allApps and the adapter from the launcher activities. The apps are read off
     * the UI thread into loadedApps; the lists the UI reads are only rebuilt from it on the UI
     * thread, in onPostExecute. Each step checks getActivity(), so a detached fragment skips the
     * load.
     */
    private void loadApps() {
        new AsyncTask<Void, Void, Void>() {
            private HashMap<Integer, List<AppInfo>> loadedApps = new HashMap<>();

            @Override
            protected Void doInBackground(Void... params) {

// Load apps in background
                if (getActivity() != null) {
                    // Kept in the field so that isUsageAccessGranted can use it later; until this
                    // line runs that method reports false.
                    packageManager = getActivity().getPackageManager();
                    // The device's settings package, which is placed in the advanced section
                    // together with com.android.vending.
                    String settingsPackage = AppState.getSettingsPackage(getActivity());
                    String packageName = getActivity().getPackageName();
                    // All three section lists exist before the loop, so each app can be added to
                    // its section without a null check failing.
                    loadedApps.put(ADVANCED, new ArrayList<AppInfo>());
                    loadedApps.put(SYSTEM, new ArrayList<AppInfo>());
                    loadedApps.put(THIRD_PARTY, new ArrayList<AppInfo>());
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                    // Sorted by display label before the split, so every section comes out in
                    // label order without sorting again.
                    Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
                    for (ResolveInfo info : resolveInfos) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.appName = info.activityInfo.applicationInfo.loadLabel(packageManager).toString();
                        appInfo.packageName = info.activityInfo.packageName;
                        Logger.log("PACCCCCCCCCCC " + getActivity() + "  " + appInfo.packageName);
                        // Skips this app's own package and one more fixed package, so neither can
                        // be locked from the list.
                        if (getActivity() != null && (appInfo.packageName.equals(packageName) || appInfo.packageName.equals("com.google.android.googlequicksearchbox"))) {
                            continue;
                        }
                        appInfo.icon = info.loadIcon(packageManager);
                        // The checks run in this order, so the settings and store packages land in
                        // the advanced section even though they carry the system flag.
                        if (appInfo.packageName.equals(settingsPackage) || appInfo.packageName.equals("com.android.vending")) {
                            appInfo.systemApp = true;
                            appInfo.type = ADVANCED;
                            if (loadedApps != null && loadedApps.get(ADVANCED) != null) {
                                loadedApps.get(ADVANCED).add(appInfo);
                            }
                        } else if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            appInfo.systemApp = true;
                            appInfo.type = SYSTEM;
                            if (loadedApps != null && loadedApps.get(SYSTEM) != null) {
                                loadedApps.get(SYSTEM).add(appInfo);
                            }
                        } else {
                            appInfo.systemApp = false;
                            appInfo.type = THIRD_PARTY;
                            if (loadedApps != null && loadedApps.get(THIRD_PARTY) != null) {
                                loadedApps.get(THIRD_PARTY).add(appInfo);
                            }
                        }
                        if (getActivity() != null) {
                            // The lock state comes from the stored preference for each package, so
                            // a reload keeps the user's earlier choices.
                            appInfo.locked = AppLockPrefs.isLocked(getActivity(), appInfo.packageName);
                        }
                        try {
                            // If the package cannot be found, install time, version and size keep
                            // their defaults and the app is still listed.
                            PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                            appInfo.installTime = packageInfo.firstInstallTime;
                            appInfo.versionName = packageInfo.versionName;
                            if (packageManager != null) {
                                ApplicationInfo app = packageManager.getApplicationInfo(appInfo.packageName, 0);
                                // Size is the length of the file at publicSourceDir, read straight
                                // from storage.
                                File file = new File(app.publicSourceDir);
                                appInfo.size = file.length();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.log("INFOOOOOOOOO " + getActivity());
                    // Theme data is loaded on the same background thread; onDestroy clears it.
                    ThemeRegistry.loadThemes();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the background work; onPostExecute hides the bar
                // again only when the fragment is still attached.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getActivity() != null) {
                    loaded = true;
                    // The background map becomes the scratch map so that appendCategory can
                    // flatten it; fresh lists mean an adapter from an earlier load is never handed
                    // the new rows.
                    appsByCategory = loadedApps;
                    appList = new ArrayList<>();
                    allApps = new ArrayList<>();
                    // Section order here (advanced, system, third-party) fixes the row order.
                    // SORT_BY_NAME is 0, which also fills allApps.
                    appendCategory(SORT_BY_NAME, ADVANCED);
                    appendCategory(SORT_BY_NAME, SYSTEM);
                    appendCategory(SORT_BY_NAME, THIRD_PARTY);
                    // Runs after appList is filled so the first-run marker set covers every listed
                    // app.
                    markAppsStarted();
                    appsByCategory.clear();

                    progressBar.setVisibility(View.INVISIBLE);


                    // A new adapter is created on every load and bound to the new appList.
                    adapter = new AppListAdapter(getActivity(), appList,
                            new AppListAdapter.AppActionListener() {
                                @Override
                                public void onToggle(AppInfo appInfo, boolean isLocked) {
                                    Logger.log("VERSIONNN11 " + Build.VERSION.SDK_INT);
                                    // On Lollipop and later, locking needs usage access; without
                                    // it the toggle is not saved here, the app is parked in
                                    // pendingApp and handleUsageAccessResult flips it after the
                                    // user grants access.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Logger.log("VERSIONNN22 " + isUsageAccessGranted());
                                        if (!isUsageAccessGranted()) {
                                            pendingApp = appInfo;
                                            Logger.log("ENABLEEEEEEEE onnnnn " + pendingApp);
                                            showUsageAccessDialog();
                                            return;
                                        }
                                    }
                                    // The same row is updated in both lists so that a later filter
                                    // or search sees the new state.
                                    appList.get(appList.indexOf(appInfo)).locked = isLocked;
                                    if (allApps != null) {
                                        allApps.get(allApps.indexOf(appInfo)).locked = isLocked;
                                    }
                                    // The stored preference is what loadApps reads back, so this
                                    // is what makes the choice last.
                                    AppLockPrefs.setLocked(getActivity(), appInfo.packageName, isLocked);
                                }

                                @Override
                                public void onWarning(AppInfo appInfo) {
                                    showWarningDialog(appInfo);
                                }

                                @Override
                                public void onOptions(int position) {
                                    showAppOptions(position);
                                }
                            });

                    // The view may be gone if the load ends after the view was destroyed, in which
                    // case the list is not bound.
                    if (getView() != null) {
                        recyclerView = findView(R.id.listApp);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setAdapter(adapter);
                        onAppsLoaded();
                    }
                }
            }
        }.execute();

    }

    /**
     * Runs only while no set is stored under key_list_state_start_app. For each app it stores
     * false under start_first_app plus the package name, then saves the set of those keys. With
     * appList [a.b, c.d] the keys are start_first_appa.b and start_first_appc.d.
     */
    private void markAppsStarted() {
        if (getContext() != null && AppLockPrefs.getStringSet(getContext(), "key_list_state_start_app") == null) {
            if (appList != null) {
                Set<String> initialSet = new HashSet<>();
                for (int i = 0; i < appList.size(); i++) {
                    String key = "start_first_app" + appList.get(i).packageName;
                    initialSet.add(key);
                    if (getContext() != null) {
                        AppLockPrefs.putBoolean(getContext(), key, false);
                    }
                }
                if (getContext() != null) {
                    AppLockPrefs.putStartAppSet(getContext(), initialSet);
                }
            }
        }
    }

    /**
     * Shows the empty-state text whenever appList has no rows, including after a filter or search
     * matches nothing.
     */
    private void onAppsLoaded() {
        emptyView.setVisibility(appList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Three empty lists for filterApps and searchApps to fill, one per section.
     */
    private void initCategoryMap() {
        appsByCategory = new HashMap<>();
        appsByCategory.put(ADVANCED, new ArrayList<AppInfo>());
        appsByCategory.put(SYSTEM, new ArrayList<AppInfo>());
        appsByCategory.put(THIRD_PARTY, new ArrayList<AppInfo>());
    }

    /**
     * Appends the apps of one section to appList and, when type is 0, to allApps. Index 0 of the
     * section is marked first in its section so the adapter can draw the header. The header text
     * is set only while attached, because getString needs a host. Returns without changes if any
     * list or the section entry is missing.
     */
    public void appendCategory(int type, int sectionType) {
        if (appList == null || allApps == null || appsByCategory == null || appsByCategory.get(sectionType) == null) {
            return;
        }
        List<AppInfo> categoryList = appsByCategory.get(sectionType);
        for (int i = 0; i < categoryList.size(); i++) {
            AppInfo appInfo = categoryList.get(i);
            if (i == 0) {
                appInfo.firstInSection = true;
            } else {
                appInfo.firstInSection = false;
            }
            if (getActivity() != null) {
                if (sectionType == ADVANCED) {
                    appInfo.header = getString(R.string.advanced);
                } else if (sectionType == SYSTEM) {
                    appInfo.header = getString(R.string.system_app);
                } else {
                    appInfo.header = getString(R.string.third_app);
                }
            }
            appList.add(appInfo);
            if (type == 0) {
                allApps.add(appInfo);
            }
        }
    }

    /**
     * The message depends on whether the app is the settings package; any other app gets the store
     * message. Pressing OK unlocks the app in both lists, saves the state and refreshes its row.
     */
    private void showWarningDialog(AppInfo appInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (appInfo.packageName.equals(AppState.getSettingsPackage(getContext()))) {
            builder.setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.warning_unlock_setting));
        } else {
            builder.setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.warning_unlock_play_store));
        }
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            int index = appList.indexOf(appInfo);
            appList.get(index).locked = false;
            allApps.get(allApps.indexOf(appInfo)).locked = false;
            AppLockPrefs.setLocked(getActivity(), appInfo.packageName, false);
            adapter.notifyItemChanged(index);
            dialog.dismiss();
        }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        dialog = builder.create();
        dialog.show();
    }

    private void showAppOptions(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AppInfo appInfo = appList.get(position);
        // Non-system apps get a third entry, so the uninstall case below can only be picked for
        // them.
        String[] items = !appInfo.systemApp ?
                new String[]{getString(R.string.details), getString(R.string.open_app), getString(R.string.uninstall)} :
                new String[]{getString(R.string.details), getString(R.string.open_app)};
        builder.setTitle(getString(R.string.option))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //Lấy chi tiết app
                                showAppDetails(position);
                                break;

                            case 1:
                                //Mở ứng dụng
                                Intent intentOpenApp = getActivity().getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                                if (intentOpenApp != null) {
                                    startActivity(intentOpenApp);
                                }
                                break;

                            case 2:
                                //Gỡ bỏ ứng dụng
                                Uri uri = Uri.parse("package:" + appInfo.packageName);
                                Logger.debug("FFFFFFFFFFF", "DDDKM" + uri);
                                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
                                startActivity(intent);
                                break;
                        }
                        // Every choice closes the list dialog, even when no activity was started.
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the values gathered during loadApps; after a missing-package failure these are the
     * AppInfo defaults.
     */
    private void showAppDetails(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AppInfo appInfo = appList.get(position);
        builder.setTitle(getString(R.string.details))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        final View detailsView = inflater.inflate(R.layout.dialog_details_app, null);
        TextView tvAppName = detailsView.findViewById(R.id.tvNameApp);
        TextView tvPackageName = detailsView.findViewById(R.id.tvNamePackage);
        TextView tvSizePackage = detailsView.findViewById(R.id.tvSizePackage);
        TextView tvInstallTime = detailsView.findViewById(R.id.tvInstallTime);
        TextView tvVersionName = detailsView.findViewById(R.id.tvVersion);

        tvAppName.setText(appInfo.appName);
        tvPackageName.setText(appInfo.packageName);

        String sizeStr = SizeFormatter.formatSize(appInfo.size);
        // When the formatter returns null, the size field keeps whatever text the layout gives it.
        if (sizeStr != null) {
            tvSizePackage.setText(sizeStr);
        }
        // Install time is formatted with the pattern MMM dd, yyyy, that is a short month name, a
        // two-digit day and a four-digit year.
        tvInstallTime.setText(DateFormatter.format(appInfo.installTime, "MMM dd, yyyy"));
        tvVersionName.setText(appInfo.versionName);
        builder.setView(detailsView);
        dialog = builder.create();
        dialog.show();
    }

    private void setupClickListeners() {
        findView(R.id.theme).setOnClickListener(this);
        findView(R.id.hide_photo).setOnClickListener(this);
        findView(R.id.ivTopNavi).setOnClickListener(this);
        findView(R.id.viewSetting).setOnClickListener(this);
        findView(R.id.viewShare).setOnClickListener(this);
        findView(R.id.viewFeebback).setOnClickListener(this);
        findView(R.id.viewMore).setOnClickListener(this);
        // The new badge is visible on the first call only; that call records it as shown, so later
        // calls hide it.
        if (AppLockPrefs.isNewBadgeShown(context)) {
            findView(R.id.new_image).setVisibility(View.INVISIBLE);
        } else {
            findView(R.id.new_image).setVisibility(View.VISIBLE);
            AppLockPrefs.setNewBadgeShown(true, context);
        }

    }

    private void setupToolbar() {
        drawerLayout = findView(R.id.drawer_layout);
        toolbar = findView(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_home);
        menu = toolbar.getMenu();
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setNavigationIcon(R.drawable.ic_navi);
        toolbar.setNavigationOnClickListener(view -> {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });


        // Only the three filter items act here; the listener always returns false.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_all:
                    filterApps(STATE_ALL);
                    break;

                case R.id.action_app_locked:
                    filterApps(STATE_LOCKED);
                    break;

                case R.id.action_app_unlocked:
                    filterApps(STATE_UNLOCKED);
                    break;

                case R.id.action_filter:
                    Logger.log("ACTIONNNN Filter");
                    break;

                case R.id.action_search:
                    Logger.log("ACTIONNNN Searchhhhh");
                    break;
            }
            return false;
        });

    }


    /**
     * Rebuilds appList from allApps, keeping apps that match lockedState and keeping section
     * order. With allApps [Settings(advanced, locked), Camera(system, unlocked), Game(third-party,
     * locked)] and STATE_LOCKED, appList becomes [Settings(first), Game(first)], with no system
     * header.
     */
    private void filterApps(int lockedState) {
        if (appList == null || allApps == null) {
            return;
        }
        appList.clear();
        initCategoryMap();
        for (int i = 0; i < allApps.size(); i++) {
            AppInfo appInfo = allApps.get(i);
            if ((lockedState == STATE_LOCKED && appInfo.locked) ||
                    (lockedState == STATE_UNLOCKED && !appInfo.locked) ||
                    lockedState == STATE_ALL) {
                if (appInfo.type == ADVANCED) {
                    appsByCategory.get(ADVANCED).add(appInfo);
                } else if (appInfo.type == SYSTEM) {
                    appsByCategory.get(SYSTEM).add(appInfo);
                } else {
                    appsByCategory.get(THIRD_PARTY).add(appInfo);
                }
            }
        }

        // Type 1 leaves allApps untouched, so the full list survives filtering.
        appendCategory(1, ADVANCED);
        appendCategory(1, SYSTEM);
        appendCategory(1, THIRD_PARTY);
        // The map is cleared but not set to null, so searchApps still passes its null check
        // afterwards.
        appsByCategory.clear();
        if (adapter != null && recyclerView != null) {
            adapter.notifyDataSetChanged();
            // The list jumps back to the top because the row positions have all changed.
            recyclerView.scrollToPosition(0);
        }
        onAppsLoaded();
        Logger.log("ACTIVITYYYYYYYYYYYYYY filter " + (appList != null ? appList.size() : appList) + "  " + (allApps != null ? allApps.size() : allApps));
    }

    private void setupSearch() {
        searchView = findView(R.id.search_view);
        MenuItem searchViewMenuItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView.setMenuItem(searchViewMenuItem);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                suppressQueryChange = true;

                searchApps(query);
                Logger.log("SEARCHHHH onQueryTextSubmit " + query + " " + appList.size());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.log("SEARCHHHH onQueryTextChange " + newText);
                if (!suppressQueryChange) {
                    searchApps(newText);
                } else {
                    suppressQueryChange = false;
                }
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                Logger.log("SEARCHHHH onSearchViewClosed ");
            }
        });
    }

    /**
     * Same rebuild as filterApps, but an app matches when its name contains the query, ignoring
     * case. An empty query matches every app, and the lock filter is not applied. Before the first
     * load appsByCategory is null, so a search then does nothing.
     */
    private void searchApps(String appName) {
        if (appList == null || allApps == null || appsByCategory == null) {
            return;
        }
        appList.clear();
        initCategoryMap();
        for (int i = 0; i < allApps.size(); i++) {
            AppInfo appInfo = allApps.get(i);
            if (appInfo.appName.toLowerCase().contains(appName.toLowerCase())) {
                if (appInfo.type == ADVANCED) {
                    appsByCategory.get(ADVANCED).add(appInfo);
                } else if (appInfo.type == SYSTEM) {
                    appsByCategory.get(SYSTEM).add(appInfo);
                } else {
                    appsByCategory.get(THIRD_PARTY).add(appInfo);
                }

            }
        }

        appendCategory(1, ADVANCED);
        appendCategory(1, SYSTEM);
        appendCategory(1, THIRD_PARTY);
        appsByCategory.clear();
        if (adapter != null && recyclerView != null) {
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
        onAppsLoaded();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isUsageAccessGranted() {
        boolean granted = false;
        try {
            if (packageManager != null) {

                int mode;

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);

                AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);

                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);

                granted = (mode == AppOpsManager.MODE_ALLOWED);

            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return granted;
    }


    private void showUsageAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.request_permit_usage));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.permit), (dialog, which) -> {
            // Opens the usage-access settings screen; the result comes back to onActivityResult
            // under REQUEST_USAGE_ACCESS.
            startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), REQUEST_USAGE_ACCESS);
            // The guide service is started only when overlays are allowed, or on versions before
            // Marshmallow it is not started at all.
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
     * Opens the overlay-permission screen for this package only when the permission is missing;
     * onActivityResult checks the outcome under overlayRequestCode.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName())), overlayRequestCode);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // On the theme, more-apps and settings entries, the interstitial is shown only when the
        // current millisecond count is even, which happens on about half of the taps.
        switch (v.getId()) {
            case R.id.hide_photo:
                // Opens a developer page through ACTION_VIEW for whichever app handles it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl"));
                startActivity(browserIntent);
                break;
            case R.id.theme:
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                addFragment(ThemeFragment.newInstance(), true);
                break;

            case R.id.viewFeebback:
                // Sends feedback with the app name and the address from string resources.
                AppState.sendFeedback(context, getResources().getString(R.string.app_name), getResources().getString(R.string.bsoft_email));

                break;
            case R.id.viewMore:
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                AppState.showMoreApps(getFragmentManager());
                break;

            case R.id.viewSetting:
                // The settings fragment is added before the ad is shown, unlike the theme and
                // more-apps entries.
                addFragment(SettingFragment.newInstance(), true);
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                break;

            case R.id.viewShare:
                AppState.shareApp(getActivity(), getActivity().getPackageName());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USAGE_ACCESS) {
            handleUsageAccessResult();
        }
        // If overlays are still not allowed when the user returns, the whole activity is closed.
        if (requestCode == overlayRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                getActivity().finish();
            }
        }
    }

    /**
     * Acts only when usage access is now granted. It then flips the parked app's lock state, saves
     * it, and also locks the settings and store packages through enableDefaultApps. pendingApp is
     * not cleared here.
     */
    private void handleUsageAccessResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isUsageAccessGranted()) {
                Logger.log("ENABLEEEEEEEE " + pendingApp);
                AppLockService.lockShowing = true;
                if (pendingApp != null) {
                    // The stored toggle value was never applied, so the state is inverted here: an
                    // unlocked app becomes locked.
                    pendingApp.locked = !pendingApp.locked;
                    AppLockPrefs.setLocked(getActivity(), pendingApp.packageName, pendingApp.locked);
                    enableDefaultApps();
                    if(adapter != null && appList != null){
                        adapter.notifyItemChanged(appList.indexOf(pendingApp));
                    }
                } else {
                    pendingApp = null;
                }
            }
        }

    }

    /**
     * Locks the settings package and com.android.vending in storage and on both lists, refreshing
     * their rows when they are shown. Packages missing from a list are skipped, and the stored
     * flag is written either way.
     */
    public void enableDefaultApps() {
        AppLockPrefs.setLocked(getActivity(), AppState.getSettingsPackage(getActivity()), true);
        AppLockPrefs.setLocked(getActivity(), "com.android.vending", true);
        AppInfo settingInfo = findAppByPackage(appList, AppState.getSettingsPackage(getActivity()));
        if (settingInfo != null) {
            settingInfo.locked = true;
            if(adapter != null){
                adapter.notifyItemChanged(appList.indexOf(settingInfo));
            }
        }
        AppInfo storeInfo = findAppByPackage(appList, "com.android.vending");
        if (storeInfo != null) {
            storeInfo.locked = true;
            if(adapter != null){
                adapter.notifyItemChanged(appList.indexOf(storeInfo));
            }
        }

        AppInfo allSettingInfo = findAppByPackage(allApps, AppState.getSettingsPackage(getActivity()));
        if (allSettingInfo != null) {
            allSettingInfo.locked = true;
        }

        AppInfo allStoreInfo = findAppByPackage(allApps, "com.android.vending");
        if (allStoreInfo != null) {
            allStoreInfo.locked = true;
        }
        AppLockPrefs.setDefaultAppsLocked(true, getContext());
    }


    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }


    @Override
    public void onResume() {
        // Checked on every resume, so installing or removing that package while away updates the
        // drawer.
        if (PackageUtils.isInstalled("com.galleryvault", context)) {
            hidePhotoLayout.setVisibility(View.GONE);
        } else {
            hidePhotoLayout.setVisibility(View.VISIBLE);

        }
        super.onResume();
        // The filter items come back whenever this fragment resumes; onStop hides them.
        updateMenuVisibility(true);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Only the dialog kept in the dialog field is dismissed; the usage-access dialog is shown
        // straight from its builder and is not stored.
        if (dialog != null) {
            dialog.dismiss();
        }
        updateMenuVisibility(false);
        // The last-use time is stored as text: milliseconds since the epoch joined to an empty
        // string.
        prefs.edit().putString("key_use_last_time", System.currentTimeMillis() + "").apply();
    }

    /**
     * Shows or hides the three filter items. Nothing happens before setupToolbar has set the menu.
     */
    public void updateMenuVisibility(boolean visibility) {
        Logger.log("FILTERRRRRRRRRRRRR " + visibility);
        if (menu != null) {
            menu.findItem(R.id.action_app_locked).setVisible(visibility);
            menu.findItem(R.id.action_app_unlocked).setVisible(visibility);
            menu.findItem(R.id.action_all).setVisible(visibility);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the theme loading done in loadApps.
        ThemeRegistry.clearThemes();
        // newPackageReceiver is nulled after unregistering; packageRemovedReceiver keeps its
        // reference.
        if (newPackageReceiver != null) {
            Logger.log("ACTIONNNNNNNNNN unnnregister");
            context.unregisterReceiver(newPackageReceiver);
            newPackageReceiver = null;
        }
        if (packageRemovedReceiver != null) {
            context.unregisterReceiver(packageRemovedReceiver);
        }
        Logger.log("ENABLEEEEEEEE destroy ");
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public MaterialSearchView getSearchView() {
        return searchView;
    }

    public void setSearchView(MaterialSearchView searchView) {
        this.searchView = searchView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }


    /**
     * Listens for the app's own new_package broadcast, which carries the package name and the
     * system action as extras.
     */
    private void registerNewPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_package");
        getActivity().registerReceiver(newPackageReceiver, intentFilter);
        Logger.log("ACTIONNNNNNNNNN register");
    }

    /**
     * Reacts to new_package broadcasts. An addition reloads the whole list. A removal of a package
     * that is no longer installed removes its row in place, the same way packageRemovedReceiver
     * does.
     */
    private BroadcastReceiver newPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "new_package".equals(intent.getAction())) {
                final String packageName = intent.getStringExtra("install_package");
                final String typeAction = intent.getStringExtra("type_action_system");
                // Without the action extra there is nothing to act on, so the broadcast is
                // ignored.
                if (typeAction == null) {
                    return;
                }
                switch (typeAction) {
                    case Intent.ACTION_PACKAGE_ADDED:
                        loadApps();
                        break;
                    case Intent.ACTION_PACKAGE_REMOVED:
                        // A package that still shows as installed, such as one being replaced,
                        // keeps its row.
                        if (packageName == null || PackageUtils.isInstalled(packageName, context)) {
                            return;
                        }
                        AppInfo appInfo = findAppByPackage(appList, packageName);
                        if (adapter == null || appList == null || allApps == null || appInfo == null) {
                            loadApps();
                            return;
                        }

                        Logger.log("ACTIONNNNNNNNNN vaoo11 " + appList.size() + " " + allApps.size());
                        int index = appList.indexOf(appInfo);
                        // If the removed row headed its section, the next row in the same section
                        // takes over the header before the removal.
                        if (appInfo.firstInSection) {
                            if (index + 1 < appList.size()) {
                                AppInfo next = appList.get(index + 1);
                                if (next.type == appInfo.type) {
                                    next.firstInSection = true;
                                    allApps.get(allApps.indexOf(next)).firstInSection = true;
                                    adapter.notifyItemChanged(index + 1);
                                }
                            }
                        }
                        appList.remove(index);
                        allApps.remove(appInfo);
                        adapter.notifyItemRemoved(index);
                        adapter.notifyItemRangeChanged(index, appList.size());
                        Logger.log("ACTIONNNNNNNNNN vaoo22 " + appList.size() + " " + allApps.size());
                        break;

                }
            }
        }
    };

    /**
     * Linear scan that returns the first entry whose packageName equals the given name. It returns
     * null for a null list or no match, so a null packageName always yields null.
     */
    public AppInfo findAppByPackage(List<AppInfo> appInfos, String packageName) {
        if (appInfos != null) {
            for (int i = 0; i < appInfos.size(); i++) {
                if (appInfos.get(i).packageName.equals(packageName)) {
                    return appInfos.get(i);
                }
            }
        }
        return null;
    }
}
