/*
 * Grants all four permissions on the Robolectric application, so the gate goes straight on. It
 * then builds MainActivity from the very intent the gate started and prints the visible texts of
 * its window. print walks the view tree depth first and writes each shown, non-empty TextView's
 * text to standard output.
 */
package com.syrolia.gnsstool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, as README says: the launcher with the permissions granted, then
 * MainActivity, whose visible texts it prints in order.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsActivity gate = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Only the first started intent is taken; with every permission granted, the gate's tests
        // expect it to be MainActivity's.
        Intent next = shadowOf(gate).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also checks every ancestor's visibility; Buttons extend TextView, so their
        // labels print too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
