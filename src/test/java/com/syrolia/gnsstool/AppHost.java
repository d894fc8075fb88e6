package com.syrolia.gnsstool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts MainActivity as the launcher does and runs the main looper while a test
 * waits for the app's threads.
 */
final class AppHost {
    private AppHost() {
    }

    /**
     * Granted before any activity is built, so the app starts with location and storage access
     * already held.
     */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static MainActivity startMain() {
        grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, frames and delayed messages of the next 100 ms too. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 15 s. The main looper runs between polls, so work the app's
        // threads post to the UI gets done while the test waits.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
            idle();
        }
    }

    static void selectTab(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.main_tab_layout)).getTabAt(index).select();
        // Idles after the switch, so the page change and its visibility updates have happened
        // before the caller checks them.
        idle();
    }

    /** Fills the CORS page as a user does and presses Login. */
    static void login(MainActivity activity, int port, String mountPoint, String user, String password) {
        ((TextView) activity.findViewById(R.id.cors_setting_ip)).setText("127.0.0.1");
        ((TextView) activity.findViewById(R.id.cors_setting_port)).setText(String.valueOf(port));
        ((TextView) activity.findViewById(R.id.cors_setting_difftype)).setText(mountPoint);
        ((TextView) activity.findViewById(R.id.cors_setting_user)).setText(user);
        ((TextView) activity.findViewById(R.id.cors_setting_password)).setText(password);
        // Returns at once. Callers wait for the status text or the client state themselves.
        activity.findViewById(R.id.cors_setting_log).performClick();
    }
}
