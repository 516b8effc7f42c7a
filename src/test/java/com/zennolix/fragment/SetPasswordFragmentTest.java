/*
 * Robolectric tests that drive MainActivity from Home through Settings into Set password by
 * clicks, typed keys and drawn patterns. After each action they check what AppLockPrefs holds and
 * which fragment is on top. openSetPassword stores passcode 1234, unlocks with whichever mode is
 * saved, and fills the controller field. relocked needs that field, so it only works later in the
 * same test. Input, lookups and looper draining come from the LockTestSupport helpers.
 */
package com.zennolix.fragment;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bst.applock.R;
import com.zennolix.activity.MainActivity;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.util.ThemeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordFragmentTest {
    /**
     * Set only by openSetPassword, so relocked and pathLinesOnLock must not run before it in a
     * test.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the app with a passcode set, unlocks it, then Home -> Settings -> Set password. */
    private MainActivity openSetPassword() {
        setPasscode("1234");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the fragment transactions started by setup run, so top(a) below sees the lock
        // screen.
        idle();
        MainActivity a = controller.get();
        unlock(a);
        click(a, R.id.viewSetting);
        click(a, R.id.viewSetPass);
        // Guards every test: if navigation lands elsewhere, later clicks would look up ids on the
        // wrong screen.
        assertTrue(top(a) instanceof SetPasswordFragment);
        return a;
    }

    private void unlock(MainActivity a) {
        // The tests pair mode 20 with a drawn pattern and any other mode with a typed passcode;
        // "123" is the pattern stored before openSetPassword in the pattern-mode test.
        if (AppLockPrefs.getPasswordMode(app()) == 20) {
            draw(top(a).getView(), "123");
        } else {
            type(top(a).getView(), "1234");
        }
    }

    /** The app is left for 3 s and resumed: the lock shows. */
    private View relocked() {
        relock(controller);
        assertTrue(top(controller.get()) instanceof AppLockFragment);
        return top(controller.get()).getView();
    }

    private static void back(MainActivity a) {
        a.onBackPressed();
        idle();
    }

    private static void click(MainActivity a, int id) {
        // The id is searched in the top fragment's view only, so it must belong to the screen
        // currently shown.
        top(a).getView().findViewById(id).performClick();
        idle();
    }

    private static void assertToast(int res) {
        // Only the latest toast is compared, so an earlier matching toast that was later replaced
        // would not pass.
        assertEquals(app().getString(res), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordOpensSavedStyleAndAsksOldNewConfirm() {
        MainActivity a = openSetPassword();
        // Indexed by style - 1, so style 1 expects TextNumberPasscodeFragment and style 6 expects
        // ClickButtonPasscodeFragment.
        Class<?>[] passcodeScreens = {TextNumberPasscodeFragment.class, PatternSetupFragment.class,
                Lock9x9PasscodeFragment.class, EmotionPasscodeFragment.class, ChangePasscodeFragment.class,
                ClickButtonPasscodeFragment.class};
        for (int style = 1; style <= 6; style++) {
            AppLockPrefs.setPasscodeStyle(style, app());
            // old is read anew each pass, so after style 1 saves "0001", style 2 must enter "0001"
            // as its old code and then sets "0002".
            String old = AppLockPrefs.getPasscode(app()), next = "000" + style;
            click(a, R.id.viewChangePass);
            assertEquals(passcodeScreens[style - 1], top(a).getClass());
            // A wrong old code shows the error toast and leaves the same screen on top, so the
            // next type call goes to it.
            type(top(a).getView(), "9999");
            assertToast(R.string.error_old_passcode);
            // One run of twelve digits feeds old, new and confirm in turn, e.g. style 1 types
            // "1234" "0001" "0001".
            type(top(a).getView(), old + next + next);
            assertEquals(next, AppLockPrefs.getPasscode(app()));
            // A successful change pops back to Set password, which the next loop pass needs for
            // its click.
            assertTrue(top(a) instanceof SetPasswordFragment);
        }
        AppLockPrefs.setPattern("123", app());
        AppLockPrefs.setPasswordMode(20, app());
        // Style 1 expects UnlockPatternFragment and style 2 expects PaintPatternFragment.
        Class<?>[] patternScreens = {UnlockPatternFragment.class, PaintPatternFragment.class};
        for (int style = 1; style <= 2; style++) {
            AppLockPrefs.setPatternStyle(style, app());
            click(a, R.id.viewChangePass);
            assertEquals(patternScreens[style - 1], top(a).getClass());
            draw(top(a).getView(), "456");
            assertToast(R.string.error_old_pattern);
            // The first pass checks against the stored "123"; that pass saves "789", so the second
            // pass must give "789" as the old pattern.
            draw(top(a).getView(), style == 1 ? "123" : "789");
            // The new pattern is drawn, then drawn again to confirm.
            draw(top(a).getView(), "789");
            draw(top(a).getView(), "789");
            assertEquals("789", AppLockPrefs.getPattern(app()));
            assertTrue(top(a) instanceof SetPasswordFragment);
        }
    }

    @Test
    public void modeSwitchIsSavedOnlyWhenTheOtherSetupCompletes() {
        MainActivity a = openSetPassword();
        click(a, R.id.viewModern);
        assertTrue(top(a) instanceof PaintPatternFragment);
        // Leaving the pattern setup unfinished keeps passcode mode 10 and the old passcode.
        back(a);
        assertEquals(10, AppLockPrefs.getPasswordMode(app()));
        assertEquals("1234", AppLockPrefs.getPasscode(app()));

        AppLockPrefs.setPatternStyle(1, app());
        click(a, R.id.viewModern);
        assertTrue(top(a) instanceof UnlockPatternFragment);
        // The new pattern, then a mismatching confirm; the toast is followed by two more drawings,
        // so a mismatch restarts at asking for the new pattern.
        draw(top(a).getView(), "1596");
        draw(top(a).getView(), "123");
        assertToast(R.string.error_pattern_not_match);
        draw(top(a).getView(), "1596");
        draw(top(a).getView(), "1596");
        assertEquals(20, AppLockPrefs.getPasswordMode(app()));
        assertEquals(1, AppLockPrefs.getPatternStyle(app()));
        assertEquals("1596", AppLockPrefs.getPattern(app()));
        assertTrue(top(a) instanceof SetPasswordFragment);

        click(a, R.id.viewClassic);
        assertTrue(top(a) instanceof ClickButtonPasscodeFragment);
        // Classic setup asks no old code here: eight digits are the new code and its confirmation,
        // and "5555" is saved.
        type(top(a).getView(), "55555555");
        assertEquals(10, AppLockPrefs.getPasswordMode(app()));
        assertEquals("5555", AppLockPrefs.getPasscode(app()));
    }

    @Test
    public void passwordStyleSavesTheTappedStyleAndTheLockUsesIt() {
        MainActivity a = openSetPassword();
        click(a, R.id.viewStylePass);
        // Each row holds the style picture as child 0 and the check mark as child 1.
        ViewGroup list = top(a).getView().findViewById(R.id.style_list);
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            ImageView picture = (ImageView) row.getChildAt(0), check = (ImageView) row.getChildAt(1);
            assertEquals(ThemeRegistry.passcodeThemes.get(i).drawableRes, shadowOf(picture.getDrawable()).getCreatedFromResId());
            // Only the sixth row is marked before any style is tapped.
            assertEquals(i == 5, check.getDrawable() != null);
        }
        // Row 0 saves style 1, so row i stands for style i + 1.
        list.getChildAt(0).performClick();
        idle();
        assertEquals(1, AppLockPrefs.getPasscodeStyle(app()));
        assertTrue(top(a) instanceof SetPasswordFragment);

        View lock = relocked();
        // The keypad is the first child of the lock's content area; style 1 paints it
        // lock_bg_classic.
        View keypad = ((ViewGroup) lock.findViewById(R.id.viewContent)).getChildAt(0);
        assertEquals(app().getColor(R.color.lock_bg_classic), ((ColorDrawable) keypad.getBackground()).getColor());
        type(lock, "1234");
        // Unlocking returns to Set password, so the lock sits over the back stack rather than
        // replacing it.
        assertTrue(top(a) instanceof SetPasswordFragment);
    }

    @Test
    public void changePictureShowsThePickedPhotoOnThatStylesLock() throws Exception {
        MainActivity a = openSetPassword();
        click(a, R.id.viewChangePicture);
        // With the style left as it is here, the row opens nothing.
        assertTrue(top(a) instanceof SetPasswordFragment);
        AppLockPrefs.setPasscodeStyle(4, app());
        click(a, R.id.viewChangePicture);
        assertTrue(top(a) instanceof EmotionPictureFragment);
        back(a);
        // In pattern mode the pattern picture screen opens, even with passcode style 4 still
        // stored.
        AppLockPrefs.setPasswordMode(20, app());
        click(a, R.id.viewChangePicture);
        assertTrue(top(a) instanceof PatternPictureFragment);
        back(a);
        AppLockPrefs.setPasswordMode(10, app());
        AppLockPrefs.setPasscodeStyle(2, app());
        click(a, R.id.viewChangePicture);
        assertTrue(top(a) instanceof ImageStylePictureFragment);
        click(a, R.id.choose_picture);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A 40x20 landscape JPEG tagged with EXIF orientation 6, which means the image is rotated
        // 90 degrees.
        File photo = new File(app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Uri uri = Uri.parse("content://photos/1");
        // The shadow content resolver hands the file's bytes to whoever opens this uri.
        shadowOf(app().getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
        // Delivers the picker result as if the user had chosen the uri.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        ImageView wallpaper = relocked().findViewById(R.id.wallpaper);
        Bitmap shown = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
        // Taller than wide only if the app applied the EXIF rotation: 40x20 becomes 20x40.
        assertTrue(shown.getHeight() > shown.getWidth());
    }

    @Test
    public void displayPatternSwitchHidesTheDrawnPath() {
        AppLockPrefs.setPattern("123", app());
        AppLockPrefs.setPasswordMode(20, app());
        MainActivity a = openSetPassword();
        SwitchCompat sw = top(a).getView().findViewById(R.id.scDisplayPattern);
        assertTrue(sw.isChecked());
        // pathLinesOnLock leaves the lock on top, so the next line unlocks with the stored "123"
        // to get back.
        assertTrue(pathLinesOnLock() > 0);
        draw(top(a).getView(), "123");

        click(a, R.id.viewDisplayPattern);
        assertFalse(sw.isChecked());
        assertFalse(AppLockPrefs.isShowPattern(app()));
        // No unlock follows, since the test ends on the lock.
        assertEquals(0, pathLinesOnLock());
    }

    /** Relocks, drags from cell 1 over cell 2 and counts the path lines the pattern view paints. */
    private int pathLinesOnLock() {
        View v = relocked().findViewById(R.id.pattern_view);
        // Cell numbers follow the touch helper: press on cell 1, then drag over cell 2 so a
        // segment exists.
        touch(v, MotionEvent.ACTION_DOWN, 1);
        touch(v, MotionEvent.ACTION_MOVE, 2);
        // Draws the view onto an off-screen bitmap so its paint calls are recorded on the canvas
        // shadow.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        // Cancelling ends the drag so no touch stays in progress after counting.
        touch(v, MotionEvent.ACTION_CANCEL, 2);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }
}
