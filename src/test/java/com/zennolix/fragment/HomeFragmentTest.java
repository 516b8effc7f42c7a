/*
 * Exercises HomeFragment, the app list behind the lock screen: its sections, lock toggles gated by
 * usage access, filters, search, row options, package changes, drawer rows and the overlay
 * permission dialog. setUp installs six launchable packages sharing one 2048-byte APK file, five
 * of which the expected list ALL shows. It sets usage access to MODE_DEFAULT so that lock toggles
 * first ask for it. Each test reaches Home through home(), which types the passcode on the lock
 * screen, then reads the list through list(), rows() and row(), which settle the looper so the
 * RecyclerView is laid out. Dialogs are read back through ShadowDialog, and started intents
 * through the activity's shadow.
 */
package com.zennolix.fragment;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bst.applock.R;
import com.zennolix.activity.MainActivity;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.receiver.ChangePackage;
import com.zennolix.util.AppState;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Expected rows of the full list: three sections, with each header prefixed to the first row
     * of its section. The sixth package installed in setUp does not appear.
     */
    private static final List<String> ALL = Arrays.asList("[Advanced] Play Store", "Settings",
            "[System apps] Camera", "[Third party apps] Alpha", "zeta");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File apk;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        // The app-list AsyncTask runs doInBackground at once; onPostExecute waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // pendingApp is static, so it is cleared to keep one test's value out of the next.
        HomeFragment.pendingApp = null;
        // Overlay permission is on here, so the overlay dialog only appears in the test that turns
        // it off.
        ShadowSettings.setCanDrawOverlays(true);
        usageAccess(AppOpsManager.MODE_DEFAULT);
        apk = tmp.newFile("base.apk");
        // 2048 zero bytes, which the details dialog reports as 2 KB.
        Files.write(apk.toPath(), new byte[2048]);
        install("com.android.settings", "Settings", true);
        install("com.android.vending", "Play Store", true);
        install("com.android.camera", "Camera", true);
        install("com.example.zeta", "zeta", false);
        install("com.example.alpha", "Alpha", false);
        install("com.google.android.googlequicksearchbox", "Google", true);
        // Registers a default ACTION_SETTINGS handler in the settings package, so a settings
        // intent resolves to that package.
        IntentFilter settings = new IntentFilter(Settings.ACTION_SETTINGS);
        settings.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.android.settings", "com.android.settings.Main"), settings);
    }

    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        // Calendar months count from zero, so month 2 here is the third month, as the details
        // dialog's install time shows.
        info.firstInstallTime = new GregorianCalendar(2020, 2, 5).getTimeInMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Every package points at the same temporary APK, so each reports the same size.
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(info);
        // Each package gets a Main activity with a launcher filter so that it counts as
        // launchable.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The shadow answers MODE_ALLOWED while nothing is set, hence MODE_DEFAULT in setUp. */
    private void usageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid,
                app().getPackageName(), mode);
    }

    /** Starts the app with a passcode set and types it on the lock screen: Home, list loaded. */
    private View home() {
        setPasscode("1234");
        activity = startMain();
        // Typing the passcode moves from the lock screen to HomeFragment, whose list loads with
        // the background task run inline.
        type(top(activity).getView(), "1234");
        home = (HomeFragment) top(activity);
        return home.getView();
    }

    /** Lets the clock run so layout passes and animations finish. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        // Each call settles, so every access in rows() or row() moves the clock forward another
        // second and lets delayed work fire.
        settle();
        return home.getView().findViewById(R.id.listApp);
    }

    /** The rows on screen, "[header] name" on the first row of a section. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            // A visible header marks the first row of a section; other rows give the name only.
            boolean first = row.findViewById(R.id.tvHeader).getVisibility() == View.VISIBLE;
            rows.add((first ? "[" + text(row, R.id.tvHeader) + "] " : "") + text(row, R.id.tvName));
        }
        return rows;
    }

    private View row(String name) {
        int i = 0;
        // Scans the children in order; the name must be among the rows on screen.
        while (!text(list().getChildAt(i), R.id.tvName).equals(name)) {
            i++;
        }
        return list().getChildAt(i);
    }

    private void tapLock(String name) {
        row(name).findViewById(R.id.ivLock).performClick();
        idle();
    }

    private int lockIcon(String name) {
        // Returns the resource id the lock icon was created from, for comparison with ic_locked
        // and ic_unlocked.
        return shadowOf(((ImageView) row(name).findViewById(R.id.ivLock)).getDrawable()).getCreatedFromResId();
    }

    private void menu(int id) {
        ((Toolbar) home.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private EditText searchFor(String query) {
        menu(R.id.action_search);
        // The search view's first child is taken as its text field.
        EditText text = (EditText) home.getSearchView().getChildAt(0);
        text.setText(query);
        return text;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private void choose(String appName, int option) {
        row(appName).performClick();
        // Option positions are list indices: 0 shows details, 1 opens the app and 2 uninstalls it,
        // as the row options test shows.
        dialog().getListView().performItemClick(null, option, option);
        idle();
    }

    private static Intent packageIntent(String action, String pkg) {
        return new Intent(action, Uri.parse("package:" + pkg));
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsLaunchableAppsInThreeAlphabeticalSections() {
        home();
        assertEquals(ALL, rows());
        // Icons load for the rows, and an app starts out unlocked.
        assertNotNull(((ImageView) row("zeta").findViewById(R.id.ivIcon)).getDrawable());
        assertEquals(R.drawable.ic_unlocked, lockIcon("zeta"));
    }

    @Test
    public void lockTapAsksForUsageAccessAndAppliesOnlyOnceGranted() {
        home();
        // The first pass denies usage access on return from settings and the second grants it;
        // each pass starts from a lock tap and the dialog's positive button.
        for (int mode : new int[]{AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ALLOWED}) {
            tapLock("Alpha");
            press(AlertDialog.BUTTON_POSITIVE);
            Intent settings = started();
            assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.getAction());
            usageAccess(mode);
            // The returned result triggers the usage check again, and only MODE_ALLOWED applies
            // the lock.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
            boolean granted = mode == AppOpsManager.MODE_ALLOWED;
            // Granting locks the settings and vending packages as well as the tapped app; a denial
            // locks none of them.
            assertEquals(granted, AppLockPrefs.isLocked(app(), "com.example.alpha"));
            assertEquals(granted, AppLockPrefs.isLocked(app(), "com.android.settings"));
            assertEquals(granted, AppLockPrefs.isLocked(app(), "com.android.vending"));
        }
        assertEquals(R.drawable.ic_locked, lockIcon("Alpha"));
        // With usage access now granted, further taps toggle at once with no dialog.
        tapLock("Alpha");
        assertFalse(AppLockPrefs.isLocked(app(), "com.example.alpha"));
        assertEquals(R.drawable.ic_unlocked, lockIcon("Alpha"));
        tapLock("zeta");
        assertTrue(AppLockPrefs.isLocked(app(), "com.example.zeta"));
    }

    @Test
    public void unlockingSettingsAsksFirst() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        AppLockPrefs.setLocked(app(), "com.android.settings", true);
        home();
        tapLock("Settings");
        // Unlocking the settings package asks first: the negative button keeps it locked and the
        // positive one unlocks it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppLockPrefs.isLocked(app(), "com.android.settings"));
        tapLock("Settings");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(AppLockPrefs.isLocked(app(), "com.android.settings"));
        assertEquals(R.drawable.ic_unlocked, lockIcon("Settings"));
    }

    @Test
    public void filterMenuRebuildsSectionsFromTheFullList() {
        AppLockPrefs.setLocked(app(), "com.example.zeta", true);
        AppLockPrefs.setLocked(app(), "com.android.camera", true);
        home();
        // The search text stays in place, yet the locked filter shows the locked Camera and zeta
        // rather than the search match: filters start from the full list.
        searchFor("alp");
        menu(R.id.action_app_locked);
        assertEquals(Arrays.asList("[System apps] Camera", "[Third party apps] zeta"), rows());
        menu(R.id.action_app_unlocked);
        // The unlocked filter likewise ignores the search and lists the other three apps of ALL.
        assertEquals(Arrays.asList("[Advanced] Play Store", "Settings", "[Third party apps] Alpha"), rows());
        menu(R.id.action_all);
        assertEquals(ALL, rows());
    }

    @Test
    public void searchKeepsMatchingNamesFromTheFullListAndBackClosesIt() {
        home();
        menu(R.id.action_app_locked);
        // ALP in capitals finds Alpha although the locked filter had hidden it, so search ignores
        // case and runs on the full list.
        searchFor("ALP").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("[Third party apps] Alpha"), rows());
        EditText text = searchFor("Z");
        assertEquals(Arrays.asList("[Third party apps] zeta"), rows());
        // Clearing the text brings back the full list.
        text.setText("");
        assertEquals(ALL, rows());
        // Back with search open closes the search and keeps the activity running.
        activity.onBackPressed();
        assertFalse(home.getSearchView().isSearchOpen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyListShowsNoAppsText() {
        home();
        View empty = home.getView().findViewById(R.id.tvNoApp);
        EditText text = searchFor("xyz");
        // No row matches xyz, so the empty text shows; clearing the query hides it again.
        assertEquals(View.VISIBLE, empty.getVisibility());
        text.setText("");
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void rowOptionsShowDetailsOpenAndUninstall() {
        home();
        choose("Alpha", 0);
        View details = dialog().findViewById(R.id.tvNameApp).getRootView();
        // The details dialog shows the label, the package, the size from the 2048-byte file, the
        // install time with a short month name, and versionName.
        assertEquals(Arrays.asList("Alpha", "com.example.alpha", "2 KB", "Mar 05, 2020", "1.0"),
                Arrays.asList(text(details, R.id.tvNameApp), text(details, R.id.tvNamePackage),
                        text(details, R.id.tvSizePackage), text(details, R.id.tvInstallTime),
                        text(details, R.id.tvVersion)));
        dialog().dismiss();
        choose("Alpha", 1);
        assertEquals("com.example.alpha", started().getComponent().getPackageName());
        choose("Alpha", 2);
        Intent uninstall = started();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.alpha", uninstall.getDataString());
        // A system app's row gets only two options instead of three.
        row("Camera").performClick();
        assertEquals(2, dialog().getListView().getCount());
    }

    @Test
    public void removedAppLeavesListInPlaceAndAddedAppReloads() {
        home();
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        shadowOf(app().getPackageManager()).deletePackage("com.example.alpha");
        // Alpha's removal goes through a real broadcast, while Camera's below is handed to
        // ChangePackage directly.
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.alpha"));
        // Robolectric registers manifest receivers without their data scheme: ChangePackage is called here.
        shadowOf(app().getPackageManager()).deletePackage("com.android.camera");
        new ChangePackage().onReceive(app(), packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.android.camera"));
        // The removed rows drop out, along with the System apps section whose only row was Camera,
        // and the adapter instance stays the same.
        assertEquals(Arrays.asList("[Advanced] Play Store", "Settings", "[Third party apps] zeta"), rows());
        assertSame(adapter, list().getAdapter());
        install("com.example.beta", "Beta", false);
        // An addition reloads the list, and Beta sorts before zeta in the third-party section.
        new ChangePackage().onReceive(app(), packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.beta"));
        assertEquals(Arrays.asList("[Advanced] Play Store", "Settings", "[Third party apps] Beta", "zeta"), rows());
    }

    @Test
    public void lockTapWhileTheListReloadsActsOnTheShownList() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        home();
        View lock = row("zeta").findViewById(R.id.ivLock);
        // An unknown removed package reloads; its result reaches the UI only when the looper runs.
        home.packageRemovedReceiver.onReceive(app(), packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone"));
        // The tap lands before the reload result is delivered, so it locks zeta in the shown list,
        // and after the reload the rows are unchanged.
        lock.performClick();
        assertTrue(AppLockPrefs.isLocked(app(), "com.example.zeta"));
        assertEquals(ALL, rows());
    }

    @Test
    public void drawerRows() {
        View drawer = home();
        // new_image is visible while the extra package installed at the end is absent.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.new_image).getVisibility());
        drawer.findViewById(R.id.theme).performClick();
        idle();
        assertTrue(top(activity) instanceof ThemeFragment);
        // Back returns from the theme screen to Home before the next drawer row is clicked.
        activity.onBackPressed();
        drawer.findViewById(R.id.viewSetting).performClick();
        idle();
        assertTrue(top(activity) instanceof SettingFragment);
        drawer.findViewById(R.id.viewShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying a link to this
        // app's store listing as text.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bst.applock", send.getStringExtra(Intent.EXTRA_TEXT));
        drawer.findViewById(R.id.viewFeebback).performClick();
        // Feedback opens a mailto URI.
        assertEquals("mailto:feedback@example.com", started().getDataString());
        drawer.findViewById(R.id.viewMore).performClick();
        idle();
        // More asks in a dialog first, and its positive button opens AppState.DEVELOPER_PAGE;
        // hide_photo opens the same page directly.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppState.DEVELOPER_PAGE, started().getDataString());
        drawer.findViewById(R.id.hide_photo).performClick();
        assertEquals(AppState.DEVELOPER_PAGE, started().getDataString());
        // Once that package is installed, a freshly started MainActivity makes new_image INVISIBLE
        // and hide_photo GONE.
        install("com.galleryvault", "Gallery Vault", false);
        MainActivity again = startMain();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.new_image).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.hide_photo).getVisibility());
    }

    @Test
    public void overlayDialogOpensSettingsAndLeavingWithoutItCloses() {
        ShadowSettings.setCanDrawOverlays(false);
        home();
        // The dialog is a DialogFragment found by its tag, so its AlertDialog is reached through
        // getDialog.
        DialogFragment overlay = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("OverlayPermissionDialog");
        ((AlertDialog) overlay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = started();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.bst.applock", settings.getDataString());
        // Coming back with overlays still denied finishes the activity.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenExits() {
        Toolbar toolbar = home().findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is the navigation button, and clicking it opens the
        // drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // On pass 0 the drawer is open and Back closes it; on pass 1 it is closed and Back
        // finishes the activity.
        for (int pass = 0; pass < 2; pass++) {
            // The drawer slides; no frame is drawn here, so its scroll is computed by hand.
            settle();
            home.getDrawerLayout().computeScroll();
            idle();
            assertEquals(pass == 0, home.getDrawerLayout().isDrawerOpen(GravityCompat.START));
            activity.onBackPressed();
        }
        assertTrue(activity.isFinishing());
    }
}
