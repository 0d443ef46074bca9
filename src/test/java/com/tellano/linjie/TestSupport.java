package com.tellano.linjie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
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
