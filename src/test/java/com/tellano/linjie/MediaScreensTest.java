/*
 * Drives the 360-image screen and the flat video screen under Robolectric, fetching real files
 * from the shared local movie API server held in SERVER. Each image test builds Image360Activity
 * through openImage with a remote URL and a local target path. It then polls with waitUntil until
 * the panorama ImageView has a drawable. The video test checks the URI handed to the VideoView,
 * advances the paused main looper in two steps around the five-second mark to see when playback
 * starts, and then clicks back.
 */
package com.tellano.linjie;

import static com.tellano.linjie.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.tellano.linjie.ui.Image360Activity;
import com.tellano.linjie.ui.VideoPlayActivity;
import com.tellano.linjie.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import movieapi.MovieApiServer;

/** The 360 image and flat video screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    /**
     * SERVER.url builds the addresses the tests pass in, so each download is served from the
     * server's files directory.
     */
    private static final MovieApiServer SERVER = TestSupport.server();

    /**
     * setup() runs the activity through create, start and resume with both extras set; the path
     * extra is where the screen is expected to save what it fetches.
     */
    private static Image360Activity openImage(String url, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Image360Activity.class)
                .putExtra(Image360Activity.IMAGE_360_URL, url)
                .putExtra(Image360Activity.IMAGE_360_PATH, path);
        return Robolectric.buildActivity(Image360Activity.class, intent).setup().get();
    }

    /**
     * Relies on the panorama being the first child of android.R.id.content; if the layout changes,
     * this cast fails before any assertion runs.
     */
    private static ImageView panorama(Image360Activity activity) {
        return (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void image360DownloadsTheImageThenShowsThatFile() {
        // The target file under the download root is checked two ways: its byte length against the
        // served source file, and that the shown bitmap was decoded from this path. Together these
        // show the screen displays the saved file.
        String path = PathUtil.DOWNLOAD_ROOT + "7.jpg";
        Image360Activity activity = openImage(SERVER.url("files/panorama.png"), path);
        waitUntil(() -> panorama(activity).getDrawable() != null);
        assertEquals(new File("stubs/server/files/panorama.png").length(), new File(path).length());
        // The bitmap's shadow reports the file path Robolectric recorded when the bitmap was
        // decoded from a file.
        assertEquals(path, shadowOf(((BitmapDrawable) panorama(activity).getDrawable()).getBitmap()).getCreatedFromPath());
    }

    @Test
    public void image360SurvivesAFailedDownload() {
        // The test treats this file as one that fails to download, yet still waits for a drawable,
        // so the screen must set some image and must not finish itself.
        Image360Activity activity = openImage(SERVER.url("files/missing.png"), PathUtil.DOWNLOAD_ROOT + "8.jpg");
        waitUntil(() -> panorama(activity).getDrawable() != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void flatVideoPlaysItsUrlFiveSecondsAfterOpeningAndBackFinishes() {
        String url = SERVER.url("files/movie.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra(VideoPlayActivity.MOVIE_URL, url);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.hotVideoView));
        assertEquals(url, video.getVideoURIString());

        // Delayed posts on the paused main looper run only when time is advanced. At 4900 ms
        // playback must not have started; the next 100 ms reach 5000 ms, where it must have.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNotEquals(ShadowVideoView.START, video.getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Clicking the on-screen back control, not the system back key, must finish the activity.
        activity.findViewById(R.id.ap_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
