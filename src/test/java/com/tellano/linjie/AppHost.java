package com.tellano.linjie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as the README's start command: the Application from the
 * manifest, then the launcher MainActivity against the movie API stand-in; once the splash has gone
 * it prints what the screen shows. Not one of the tests (surefire's name patterns leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        System.out.println("movie API stand-in at " + TestSupport.server().baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the three-second splash timer fire, so the flipper moves on to the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ViewFlipper flipper = activity.findViewById(R.id.flipper);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds for either a row title (loaded) or the refresh button (failed).
        while (System.currentTimeMillis() < end && activity.findViewById(R.id.mli_title_tv) == null
                && activity.findViewById(R.id.ib_refresh).getVisibility() != View.VISIBLE) {
            TestSupport.waitUntil(() -> true);
        }
        System.out.println("== " + activity.getString(R.string.app_name) + " home screen:");
        print(flipper.getCurrentView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped, together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + name + ": [" + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            System.out.println(indent + name);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
