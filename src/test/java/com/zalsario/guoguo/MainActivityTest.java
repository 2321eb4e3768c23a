/*
 * Uses Launcher to check that MainActivity attaches its plugins to its engine in a fixed order on
 * launch and that destroying the activity detaches them all.
 */
package com.zalsario.guoguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void openingFromLauncherAttachesPluginsInOrder() throws Exception {
        MainActivity activity = (MainActivity) Launcher.open().get();

        // getAttached returns a copy in the order added, and List equals compares element by
        // element, so the test fails if the order is not msa, then C, then E.
        assertEquals(Arrays.asList(activity.msaPlugin, activity.cPlugin, activity.ePlugin),
                activity.getFlutterEngine().getPlugins().getAttached());
    }

    @Test
    public void closingDetachesPlugins() throws Exception {
        ActivityController<?> controller = Launcher.open();
        MainActivity activity = (MainActivity) controller.get();

        controller.pause().stop().destroy();

        // The engine object is still reachable after destroy, so its now empty registry can be
        // read.
        assertTrue(activity.getFlutterEngine().getPlugins().getAttached().isEmpty());
    }
}
