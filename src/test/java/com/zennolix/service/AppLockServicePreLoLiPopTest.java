/*
 * Tests AppLockServicePreLoLiPop's overlay for the installed and locked package APP. Packages are
 * brought to the foreground and the overlay view is found with helpers shared from
 * AppLockServiceTest. setUp clears the service's static unlocked and lockedPackage fields so each
 * test starts with nothing unlocked. It then stores passcode 1234, locks and installs APP, and
 * starts the service.
 */
package com.zennolix.service;

import static com.zennolix.LockTestSupport.*;
import static com.zennolix.service.AppLockServiceTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.bst.applock.R;
import com.zennolix.activity.LockAppNewInstallActivity;
import com.zennolix.passcode.AppLockPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockServicePreLoLiPopTest {
    private ServiceController<AppLockServicePreLoLiPop> service;

    @Before
    public void setUp() {
        AppLockServicePreLoLiPop.unlocked = false;
        AppLockServicePreLoLiPop.lockedPackage = null;
        setPasscode("1234");
        AppLockPrefs.setLocked(app(), APP, true);
        install(APP);
        // Flags 0 and start id 1, as for a plain start.
        service = Robolectric.buildService(AppLockServicePreLoLiPop.class, new Intent()).create().startCommand(0, 1);
    }

    @Test
    public void destroyTakesTheOverlayAndPollDownAndAStickyRestartPollsAgain() {
        front(APP);
        assertNotNull(overlay());
        service.destroy();
        assertNull(overlay());
        front(HOME);
        front(APP);
        // Once destroyed, the service no longer reacts when APP comes to the front again.
        assertNull(overlay());
        // A new instance given a null intent, as a sticky restart delivers, must resume watching
        // the foreground.
        Robolectric.buildService(AppLockServicePreLoLiPop.class).create().get().onStartCommand(null, 0, 1);
        front(APP);
        assertNotNull(overlay());
    }

    @Test
    public void overlayLocksUntilPasscodeAndAgainOnScreenOff() {
        front(APP);
        View overlay = overlay();
        type(overlay, "1111");
        assertEquals(app().getString(R.string.incorrect_pass), ShadowToast.getTextOfLatestToast());
        // A wrong code toasts incorrect_pass and keeps the same overlay view.
        assertSame(overlay, overlay());
        type(overlay, "1234");
        assertNull(overlay());
        front(APP);
        // After unlocking, bringing APP forward again while it stays in front shows no overlay.
        assertNull(overlay());

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off relocks; Back on the overlay sends the user to the home screen and removes
        // the overlay.
        overlay().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(overlay());
    }

    @Test
    public void patternUnlocksOnceUnderOptionOne() {
        AppLockPrefs.setLockOption(1, app());
        AppLockPrefs.setPasswordMode(20, app());
        AppLockPrefs.setPattern("123", app());
        front(APP);
        draw(overlay(), "123");
        assertNull(overlay());
        // Under lock option 1, leaving to HOME and returning does not lock APP again.
        front(HOME);
        front(APP);
        assertNull(overlay());
    }

    @Test
    public void newAppPrompt() {
        AppLockPrefs.setDialogEnabled(true, app());
        // With the dialog option on, a package-added broadcast opens LockAppNewInstallActivity
        // with the package name from the uri as install_app.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        idle();
        Intent prompt = nextActivity();
        assertEquals(LockAppNewInstallActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("com.example.new", prompt.getStringExtra("install_app"));
    }
}
