package com.tellano.linjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.im360.event.Event;
import com.im360.event.EventListener;
import com.im360.event.TimeChangeEvent;
import com.im360.math.Ray3;
import com.im360.player.Player;
import com.im360.scene.BasicScene;
import com.im360.scene.Node;
import com.im360.scene.PlaneNode;
import com.im360.util.LibraryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The native engine's rules, as the SDK's Java classes reach them. */
@RunWith(RobolectricTestRunner.class)
public class Im360EngineTest {
    private final List<Event> events = new ArrayList<>();
    private Player player;
    private BasicScene scene;

    @Before
    public void setUp() {
        LibraryUtil.loadLibs();
        TestSupport.media(60000, new ArrayList<MediaPlayer>());
        player = new Player(RuntimeEnvironment.getApplication());
        player.resize(800, 400);
        scene = (BasicScene) player.getScene();
        EventListener listener = new EventListener();
        listener.setEventResponder(events::add);
        scene.addEventListener(listener);
    }

    private void drag(float fromX, float toX) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        player.handleTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        Thread.sleep(250);
        player.handleTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 200, 0));
        player.handleTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void timeEventsOnlyWhenTimeMovedAndNoneAfterRelease() {
        assertTrue(player.loadMedia("movie.mp4"));
        player.render();
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.render();
        player.render();
        assertEquals(1, events.size());
        TimeChangeEvent event = (TimeChangeEvent) events.get(0);
        assertEquals(TimeChangeEvent.EventId.TIME_CHANGED.ordinal(), event.getEventId());
        assertEquals(2.0f, event.getTime(), 0.001f);
        assertEquals(60.0f, scene.getDuration(), 0.001f);

        scene.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.render();
        assertEquals(1, events.size());
    }

    @Test
    public void hitTestFindsThePlaneUnderAScreenPointUntilADragTurnsAway() throws Exception {
        PlaneNode node = new PlaneNode("hot_spot.png", new float[] {0, 0, -1}, 0.5f,
                Node.ProjectionMode.PROJECTION_VIEWPLANE, 1);
        scene.addChild(node, -1);
        assertSame(node, scene.hitTest(scene.getRayFromScreen(400, 200)));
        assertNull(scene.hitTest(scene.getRayFromScreen(20, 20)));

        drag(400, 600);
        Ray3 ray = scene.getRayFromScreen(400, 200);
        assertFalse(ray.direction[0] == 0);
        assertNull(scene.hitTest(ray));

        drag(600, 400);
        assertSame(node, scene.hitTest(scene.getRayFromScreen(400, 200)));
        scene.removeChild(node);
        assertNull(scene.hitTest(scene.getRayFromScreen(400, 200)));
    }
}
