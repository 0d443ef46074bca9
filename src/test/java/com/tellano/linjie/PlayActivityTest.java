/*
 * Exercises PlayActivity, which plays a VRMovie through an IM360View, and EyesActivity, the
 * Cardboard player it launches. Robolectric runs no GL thread, so open() calls the view's surface
 * callbacks by hand. play() advances the main looper and then draws one frame before labels are
 * read. TestSupport.media records every requested data source in asked and every MediaPlayer in
 * created, so tests can check the URL loaded and the shadow state (PAUSED, STARTED, END). busy()
 * queues a 300 ms sleep on the view's event queue so that a following click lands while that queue
 * is still occupied.
 */
package com.tellano.linjie;

import static com.tellano.linjie.PlayV2Test.touch;
import static com.tellano.linjie.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im360.player.IM360View;
import com.im360.player.Player;
import com.im360.scene.BasicScene;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.ui.EyesActivity;
import com.tellano.linjie.ui.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The older 360 player and the Cardboard player it opens. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * The URL the test expects PlayActivity to ask the media player for, given a movie carrying
     * only mid 55 and a name; EyesActivity gets it directly as an extra.
     */
    private static final String MOVIE_URL = "http://movies.example/movie/55.mp4";
    /**
     * Filled by the create listener from TestSupport.media; created.get(0) is the first
     * MediaPlayer the activity builds.
     */
    private final List<MediaPlayer> created = new ArrayList<>();
    private List<DataSource> asked;

    @Before
    public void setUp() {
        // 125000 ms gives every source a length of 2 minutes 5 seconds, the 02:05 in the expected
        // labels. Installed before each test so that asked and created start empty.
        asked = TestSupport.media(125000, created);
    }

    /** PlayActivity with its surface made, as IM360View's GL thread makes it. */
    private static PlayActivity open() {
        VRMovie movie = new VRMovie();
        movie.mid = "55";
        movie.name = "全景55";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra(PlayActivity.PLAY_MOVIE, movie);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        IM360View view = view(activity);
        // Called in the order a GL thread would use: created first, then changed with an 800 by
        // 400 size. Null GL objects are passed because no GL context exists here.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 400);
        return activity;
    }

    private static IM360View view(PlayActivity activity) {
        // The IM360View is expected as the first child of mainView.
        return (IM360View) ((ViewGroup) activity.findViewById(R.id.mainView)).getChildAt(0);
    }

    /** Keeps the GL thread busy for a moment, as drawing a frame does. */
    private static void busy(IM360View view) {
        // The sleep is queued rather than run here, so the click that follows in a test meets an
        // event queue that has not drained yet.
        view.queueEvent(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        });
    }

    private static void play(PlayActivity activity, int seconds) {
        // Seconds of 0 only flush pending main-thread work before the single manual frame is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        view(activity).onDrawFrame(null);
    }

    private static EyesActivity openEyes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EyesActivity.class)
                .putExtra(EyesActivity.TAG_VIDEO_URL, MOVIE_URL);
        EyesActivity activity = Robolectric.buildActivity(EyesActivity.class, intent).setup().get();
        PlayV2Test.frame(activity, R.id.cardboard_view);
        return activity;
    }

    @Test
    public void surfaceCreatesThePlayerWhichLoadsTheMovieAndShowsTime() {
        PlayActivity activity = open();
        // The surface callbacks in open() must already have caused exactly one source request, for
        // MOVIE_URL.
        assertEquals(List.of(DataSource.toDataSource(MOVIE_URL)), asked);
        play(activity, 3);
        // 3 seconds into a 125000 ms source formats as 00:03 / 02:05.
        assertEquals("00:03 / 02:05", ((TextView) activity.findViewById(R.id.cur_time)).getText().toString());
    }

    @Test
    public void playPausePausesAndResumesThePlayer() {
        PlayActivity activity = open();
        // The scene's paused flag and the MediaPlayer shadow state are both checked, so a pause
        // must reach the scene and the underlying player.
        BasicScene scene = (BasicScene) view(activity).getPlayer().getScene();
        busy(view(activity));
        activity.findViewById(R.id.ap_play_ib).performClick();
        assertTrue(scene.getPaused());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(created.get(0)).getState());
        busy(view(activity));
        activity.findViewById(R.id.ap_play_ib).performClick();
        assertFalse(scene.getPaused());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created.get(0)).getState());
    }

    /** Two fingers at once, as a pinch sends them. */
    private static void twoFingers(View view, int action) {
        // Two pointers, ids 0 and 1, at (400,200) and (500,300); only the second pointer's id
        // needs setting, since a new PointerProperties has id 0.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 400;
        coords[0].y = 200;
        coords[1].x = 500;
        coords[1].y = 300;
        long now = SystemClock.uptimeMillis();
        // Pointer index 1 is shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger. The trailing arguments give meta and button state 0, x and y
        // precision 1, and device, edge flags, source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void tapTogglesTheControlsAndAPinchDoesNot() {
        PlayActivity activity = open();
        // A single-finger down and up wrapped around a second finger form a pinch; the controls
        // start visible and must stay visible. The plain tap that follows must hide them.
        touch(view(activity), MotionEvent.ACTION_DOWN, 400, 200);
        twoFingers(view(activity), MotionEvent.ACTION_POINTER_DOWN);
        twoFingers(view(activity), MotionEvent.ACTION_POINTER_UP);
        touch(view(activity), MotionEvent.ACTION_UP, 400, 200);
        // Runs posted main-thread work and one frame so that any visibility change is applied
        // before it is read.
        play(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ap_bottom_rl).getVisibility());

        touch(view(activity), MotionEvent.ACTION_DOWN, 400, 200);
        touch(view(activity), MotionEvent.ACTION_UP, 400, 200);
        play(activity, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ap_bottom_rl).getVisibility());
    }

    @Test
    public void eyeButtonStopsPlaybackAndOpensTheCardboardPlayer() {
        PlayActivity activity = open();
        BasicScene scene = (BasicScene) view(activity).getPlayer().getScene();
        // The eye button must pause the scene and launch EyesActivity, passing the same movie URL
        // under TAG_VIDEO_URL.
        activity.findViewById(R.id.ap_eye).performClick();
        assertTrue(scene.getPaused());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EyesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MOVIE_URL, intent.getStringExtra(EyesActivity.TAG_VIDEO_URL));
    }

    @Test
    public void backReleasesThePlayerAndFinishes() {
        PlayActivity activity = open();
        IM360View view = view(activity);
        busy(view);
        // Back is pressed while the GL queue is still busy; even so, the player's native handle
        // must already be 0 and the MediaPlayer in END when onBackPressed returns.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, view.getPlayer().getNativeHandle());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
    }

    @Test
    public void playerMadeAgainAfterDestroyWrapsItsNewScene() {
        // Uses a Player on its own: render, destroy, then render again. The scene must end with a
        // non-zero native handle, so a render after destroy has to give the player a working scene
        // again.
        Player player = new Player(RuntimeEnvironment.getApplication());
        player.render();
        player.destroy();
        player.render();
        assertNotEquals(0, player.getScene().getNativeHandle());
    }

    @Test
    public void cardboardPlayerLoadsItsUrlAndBackReleasesIt() throws Exception {
        // openEyes draws one Cardboard frame; by then the player must have requested MOVIE_URL and
        // started it.
        EyesActivity activity = openEyes();
        assertEquals(List.of(DataSource.toDataSource(MOVIE_URL)), asked);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created.get(0)).getState());
        // The private player is captured before back so its handle can still be read afterwards.
        // That handle is polled with waitUntil rather than asserted at once, while the
        // MediaPlayer's END state is checked immediately.
        Player player = PlayV2Test.player(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
        waitUntil(() -> player.getNativeHandle() == 0);
    }

    @Test
    public void cardboardPlayerShowsWhenTheMediaFailsToLoad() {
        // addException makes loading that data source throw an IOException. After the main looper
        // drains, the overlay's first two children must both show the error text.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MOVIE_URL), new IOException("unreadable"));
        EyesActivity activity = openEyes();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup overlay = activity.findViewById(R.id.overlay);
        assertEquals("failed to load media url", ((TextView) overlay.getChildAt(0)).getText().toString());
        assertEquals("failed to load media url", ((TextView) overlay.getChildAt(1)).getText().toString());
    }
}
