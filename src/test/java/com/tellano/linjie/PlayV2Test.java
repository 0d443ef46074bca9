/*
 * Exercises PlayV2Activity, the Cardboard-based 360 player, opened from a VRMovie extra, a
 * downloaded movie or a file URI. Robolectric runs no GL thread, so play() advances the paused
 * main looper and then calls onDrawFrame on the Cardboard view once. Time labels, progress and
 * VR-mode switches are checked only after such a frame. TestSupport.media gives every source
 * 125000 ms and records requests in asked and players in created. frame, player and touch are
 * package-visible statics that PlayActivityTest reuses for EyesActivity and PlayActivity.
 */
package com.tellano.linjie;

import static com.tellano.linjie.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.im360.player.Player;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.ui.PlayV2Activity;
import com.tellano.linjie.ui.VideoInfoActivity;
import com.tellano.linjie.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayV2Test {
    /**
     * Each MediaPlayer the activity builds is collected here; created.get(0) is the one checked
     * for END after back.
     */
    private final List<MediaPlayer> created = new ArrayList<>();
    private List<DataSource> asked;

    @Before
    public void setUp() {
        // A 125000 ms length makes every total read 02:05 and sets the progress maximum of 125
        // checked below.
        asked = TestSupport.media(125000, created);
    }

    /**
     * Each call builds a fresh movie, so assertions call networkMovie() again to get the same URL
     * string they compare with asked.
     */
    static VRMovie networkMovie() {
        VRMovie movie = new VRMovie();
        movie.mid = "101";
        movie.name = "全景101";
        movie.videomobileurl = "http://127.0.0.1:9/files/movie.mp4";
        return movie;
    }

    private static PlayV2Activity open(Intent intent) {
        // setClass is applied to the caller's intent so a test can supply its own action and data,
        // as the file-URI test does.
        intent.setClass(RuntimeEnvironment.getApplication(), PlayV2Activity.class);
        return Robolectric.buildActivity(PlayV2Activity.class, intent).setup().get();
    }

    private static PlayV2Activity open(VRMovie movie) {
        // The movie goes under VideoInfoActivity's PLAY_MOVIE key, the same key the info screen
        // uses when it launches this player.
        return open(new Intent().putExtra(VideoInfoActivity.PLAY_MOVIE, movie));
    }

    /** One GL frame, as the Cardboard view's GL thread draws it. */
    static void frame(Activity activity, int id) {
        ((CardboardView) activity.findViewById(id)).onDrawFrame(null);
    }

    /** The Player that the activity keeps to itself. */
    static Player player(Activity activity) {
        try {
            // getDeclaredField searches only the activity's own class, not superclasses. A missing
            // field is reported as an AssertionError.
            Field field = activity.getClass().getDeclaredField("_player");
            field.setAccessible(true);
            return (Player) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void play(Activity activity, int seconds) {
        // Playback time is simulated by moving the main looper clock; the single frame after it
        // applies frame-driven updates such as the time label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        frame(activity, R.id.ap_cardboard_view);
    }

    private static String time(Activity activity) {
        return ((TextView) activity.findViewById(R.id.cur_time)).getText().toString();
    }

    private static boolean shows(Activity activity, int id, int drawable) {
        // Compares ConstantState objects, which drawables loaded from the same resource normally
        // share. This tells which icon the button shows without comparing pixels.
        return ((ImageButton) activity.findViewById(id)).getDrawable().getConstantState()
                .equals(activity.getDrawable(drawable).getConstantState());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down and event times are both the current uptime, with meta
        // state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void networkMovieLoadsItsUrlAndShowsTheTime() {
        PlayV2Activity activity = open(networkMovie());
        // asked is checked only after a first frame at 0 seconds.
        play(activity, 0);
        assertEquals(List.of(DataSource.toDataSource(networkMovie().videomobileurl)), asked);
        play(activity, 65);
        // 65 s of a 125000 ms source formats as 01:05 / 02:05. The progress bar counts whole
        // seconds (max 125, value 65), and the loading indicator must be invisible by then.
        assertEquals("01:05 / 02:05", time(activity));
        ProgressBar progress = activity.findViewById(R.id.ap_progress);
        assertEquals(125, progress.getMax());
        assertEquals(65, progress.getProgress());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ap_loading_pb).getVisibility());
    }

    @Test
    public void downloadedMovieLoadsFromTheDownloadFolder() {
        VRMovie movie = networkMovie();
        // With is_local set, the source must be DOWNLOAD_ROOT plus local_fileName instead of
        // videomobileurl.
        movie.is_local = true;
        movie.local_fileName = "101.mp4";
        play(open(movie), 0);
        assertEquals(List.of(DataSource.toDataSource(PathUtil.DOWNLOAD_ROOT + "101.mp4")), asked);
    }

    @Test
    public void fileUriLoadsThatFileAndShowsItsName() {
        File file = new File(PathUtil.MY_ROOT, "clip.mp4");
        // An ACTION_VIEW intent with a file URI and no movie extra. The player must load the
        // file's path and take its title from the file name.
        PlayV2Activity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        play(activity, 0);
        assertEquals(List.of(DataSource.toDataSource(file.getPath())), asked);
        assertEquals("clip.mp4", ((TextView) activity.findViewById(R.id.ap_title)).getText().toString());
    }

    @Test
    public void playPausePausesAndResumesTheScene() {
        PlayV2Activity activity = open(networkMovie());
        // A frame at 0 s and another 10 s later bring the label to 00:10.
        play(activity, 0);
        play(activity, 10);
        assertEquals("00:10 / 02:05", time(activity));

        // While paused the button shows the play icon, and five more seconds leave the label at
        // 00:10. After resuming it shows the pause icon and reads 00:15, so paused time is not
        // counted.
        activity.findViewById(R.id.ap_play_ib).performClick();
        assertTrue(shows(activity, R.id.ap_play_ib, R.drawable.bt_play));
        play(activity, 5);
        assertEquals("00:10 / 02:05", time(activity));

        activity.findViewById(R.id.ap_play_ib).performClick();
        assertTrue(shows(activity, R.id.ap_play_ib, R.drawable.bt_pause));
        play(activity, 5);
        assertEquals("00:15 / 02:05", time(activity));
    }

    @Test
    public void eyeButtonSwitchesVrModeOnTheNextFrame() {
        PlayV2Activity activity = open(networkMovie());
        CardboardView view = activity.findViewById(R.id.ap_cardboard_view);
        play(activity, 0);
        assertFalse(view.getVRMode());

        // The click must change the icon and vibrate for 50 ms at once. The view's VR mode flips
        // only when the next frame is drawn, so it still reads false until play(activity, 0).
        activity.findViewById(R.id.ap_eye).performClick();
        assertTrue(shows(activity, R.id.ap_eye, R.drawable.phone_mode));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertFalse(view.getVRMode());
        play(activity, 0);
        assertTrue(view.getVRMode());

        activity.findViewById(R.id.ap_eye).performClick();
        assertTrue(shows(activity, R.id.ap_eye, R.drawable.vr_mode));
        play(activity, 0);
        assertFalse(view.getVRMode());
    }

    @Test
    public void tapTogglesTheControlsAndADragDoesNot() throws Exception {
        PlayV2Activity activity = open(networkMovie());
        View view = activity.findViewById(R.id.ap_cardboard_view);
        View controls = activity.findViewById(R.id.ap_bottom_rl);
        play(activity, 0);

        // A quick tap at one point hides both the controls and the back button.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        play(activity, 0);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ap_back).getVisibility());

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // A 200 px move along x between down and up makes this a drag, which must leave the
        // controls hidden. The still tap after it must show them again.
        Thread.sleep(250);
        touch(view, MotionEvent.ACTION_MOVE, 300, 100);
        touch(view, MotionEvent.ACTION_UP, 300, 100);
        play(activity, 0);
        assertEquals(View.GONE, controls.getVisibility());

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        play(activity, 0);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void backReleasesTheSceneAndPlayerAndFinishes() throws Exception {
        PlayV2Activity activity = open(networkMovie());
        play(activity, 0);
        play(activity, 5);
        // Captured before back so its native handle can be checked after the activity has let go
        // of it.
        Player player = player(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
        // The render thread destroys the player, then drops it; no later frame may make it again.
        waitUntil(() -> player(activity) == null);
        assertEquals(0, player.getNativeHandle());
        // Five more seconds and another frame must leave the label at 00:05, so nothing resumes
        // playback after release.
        play(activity, 5);
        assertEquals("00:05 / 02:05", time(activity));
    }
}
