package com.tellano.linjie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import movieapi.MovieApiServer;

/**
 * The movie API stand-in, started once for the test JVM and set as the app's base URL before the
 * app reads it, and a wait that keeps the main looper running.
 */
public final class TestSupport {
    public static final MovieApiServer SERVER;

    static {
        try {
            SERVER = new MovieApiServer(new File("stubs/server"));
            SERVER.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("linjie.base_url", SERVER.baseUrl());
    }

    private TestSupport() {
    }

    /** The running stand-in; a test class that reaches the network takes it in a static field first. */
    public static MovieApiServer server() {
        return SERVER;
    }

    /**
     * Gives every media path Robolectric's MediaPlayer is asked for a length, as a device's media
     * would have; returns the paths asked for. Players the app creates go to created.
     */
    public static List<DataSource> media(int durationMs, List<MediaPlayer> created) {
        List<DataSource> asked = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        return asked;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
