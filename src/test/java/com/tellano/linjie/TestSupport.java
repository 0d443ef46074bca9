package com.tellano.linjie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
        // This is set only after start, from baseUrl(). App code that reads linjie.base_url must
        // run after this class has loaded.
        System.setProperty("linjie.base_url", SERVER.baseUrl());
    }

    private TestSupport() {
    }

    /** The running stand-in; a test class that reaches the network takes it in a static field first. */
    public static MovieApiServer server() {
        return SERVER;
    }

    /**
     * A server apart from the stand-in, for a reply the stand-in never gives: every path answers
     * 200 with the body, sent chunked (with no length) when asked. Returns its URL.
     */
    public static String page(byte[] body, boolean chunked) throws IOException {
        // Port 0 lets the system pick a free port, and the real port is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 asks for chunked encoding, so an empty body with chunked false is
            // still sent chunked.
            exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Gives every media path Robolectric's MediaPlayer is asked for a length, as a device's media
     * would have; returns the paths asked for. Players the app creates go to created.
     */
    public static List<DataSource> media(int durationMs, List<MediaPlayer> created) {
        List<DataSource> asked = new ArrayList<>();
        // The provider and the listener are static, and each call replaces the last, so only the
        // latest asked and created lists fill. The 0 preparation delay lets prepare complete at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        return asked;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // This uses wall-clock time, not looper time, because background threads need real time
        // before they post back.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper idles before every check, so work a background thread has posted runs
            // even if the condition already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A 20 ms pause between rounds lets the other threads make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
