/*
 * Checks app startup under Robolectric. The application must be LinJieApplication and must have
 * exported its bundled files. MainActivity's flipper must move from the splash child to the list
 * child at three seconds.
 */
package com.tellano.linjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ViewFlipper;

import com.tellano.linjie.ui.LinJieApplication;
import com.tellano.linjie.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import movieapi.MovieApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Set in the static initializer, so the server is obtained before any test in this class runs.
     */
    private static final MovieApiServer SERVER = TestSupport.server();

    @Test
    public void applicationInitExportsBundledFiles() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LinJieApplication);
        // Each exported file must be non-empty; File.length returns 0 for a missing file, so this
        // also checks that the file exists.
        assertTrue(new File(PathUtil.HOT_SPOT).length() > 0);
        assertTrue(new File(PathUtil.MY_ROOT + "movie360_halloween.mp4").length() > 0);
        assertTrue(new File(PathUtil.MY_ROOT + "interaction_halloween.txt").length() > 0);
        assertTrue(new File(PathUtil.MY_ROOT + "icon_128.png").length() > 0);
    }

    @Test
    public void splashGivesWayToListAfterThreeSeconds() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewFlipper flipper = controller.get().findViewById(R.id.flipper);
        assertEquals(0, flipper.getDisplayedChild());
        // Idling 2900 ms stays below the switch and the next 200 ms (3100 total) passes it, which
        // puts the flip between 2.9 and 3.1 seconds.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(0, flipper.getDisplayedChild());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, flipper.getDisplayedChild());
    }
}
