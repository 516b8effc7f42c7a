/*
 * Robolectric tests for choosing a lock background on the theme screen and for how a saved
 * background index shows on the lock. checked reads whether a row's second child has a check
 * drawable. background reads which resource filled viewAppLock's background.
 */
package com.zennolix.fragment;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bst.applock.R;
import com.zennolix.activity.MainActivity;
import com.zennolix.passcode.AppLockPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    private static boolean checked(RecyclerView list, int position) {
        // Returns null for rows not bound yet, so only positions laid out on screen can be
        // checked.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((ImageView) ((ViewGroup) item).getChildAt(1)).getDrawable() != null;
    }

    private static int background(View root) {
        return shadowOf(root.findViewById(R.id.viewAppLock).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pickedBackgroundIsPreviewedSavedCheckedAndUsedByTheLock() {
        setPasscode("1234");
        MainActivity activity = startMain();
        type(top(activity).getView(), "1234");
        top(activity).getView().findViewById(R.id.theme).performClick();
        idle();
        Fragment theme = top(activity);
        RecyclerView list = theme.getView().findViewById(R.id.list_theme);
        // Twelve backgrounds, and row 0 is marked while nothing has been chosen.
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 3));

        // Tapping row 3 saves index 3 at once and opens a preview painted with s4, so index i maps
        // to picture s(i + 1).
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertTrue(top(activity) instanceof PreviewAppFragment);
        assertEquals(3, AppLockPrefs.getBackgroundIndex(app()));
        assertEquals(R.drawable.s4, background(top(activity).getView()));
        type(top(activity).getView(), "1234");
        // Typing the passcode on the preview returns to the same theme fragment instance, with the
        // check moved to row 3.
        assertSame(theme, top(activity));
        assertTrue(checked(list, 3));
        assertFalse(checked(list, 0));

        // Marks the app locked again so the next startMain shows the lock, which must use s4.
        AppLockPrefs.setUnlocked(false, app());
        assertEquals(R.drawable.s4, background(top(startMain()).getView()));
    }

    @Test
    public void backgroundIndexZeroIsPlainGreenAndOneToElevenPickTheirPicture() {
        AppLockPrefs.setBackgroundIndex(11, app());
        // No passcode is stored yet, so the start screen's own top view carries picture s12 for
        // index 11.
        assertEquals(R.drawable.s12, shadowOf(top(startMain()).getView().getBackground()).getCreatedFromResId());
        setPasscode("1234");
        AppLockPrefs.setBackgroundIndex(1, app());
        assertEquals(R.drawable.s2, background(top(startMain()).getView()));
        AppLockPrefs.setBackgroundIndex(0, app());
        View lock = top(startMain()).getView().findViewById(R.id.viewAppLock);
        // Index 0 gives a plain green_bg colour instead of a picture.
        assertEquals(app().getColor(R.color.green_bg), ((ColorDrawable) lock.getBackground()).getColor());
    }
}
