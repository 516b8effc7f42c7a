/*
 * Starts GuideUsageAccess twice on one instance and checks that exactly one window was added, so a
 * repeated start does not stack a second guide. Tapping the turn-off view in that window must
 * remove it and make the service stop itself.
 */
package com.zennolix.service;

import static com.zennolix.LockTestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bst.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GuideUsageAccessTest {

    @Test
    public void guideShowsUntilTurnedOff() {
        GuideUsageAccess service = Robolectric.buildService(GuideUsageAccess.class).create()
                .startCommand(0, 1).startCommand(0, 2).get();
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, wm.getViews().size());
        wm.getViews().get(0).findViewById(R.id.viewTurnOff).performClick();
        assertTrue(wm.getViews().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
