/*
 * Drives PermissionsActivity through Robolectric and checks how it reacts to each permission
 * outcome. When everything is already granted, it starts MainActivity and finishes. Otherwise it
 * requests only the missing storage and location permissions, and each test answers by calling
 * onRequestPermissionsResult directly with request code 1 and the array it read back from the
 * shadow. A full grant leads on to MainActivity. Any denial, or an empty result, keeps
 * MainActivity away and shows an error dialog that finishes the activity when its button is
 * clicked or Back is pressed.
 */
package com.syrolia.gnsstool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the permission gate in front of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * setup() runs create, start and resume, so the permission check and any request have already
     * happened when the activity is returned.
     */
    private static PermissionsActivity start() {
        return Robolectric.buildActivity(PermissionsActivity.class).setup().get();
    }

    private static String[] requested(PermissionsActivity activity) {
        // This is the array from the most recent requestPermissions call; tests pass it straight
        // back so each result lines up index by index with its permission.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    /** Whether MainActivity is among the activities started so far (the system's request screen is one too). */
    private static boolean startedMain(PermissionsActivity activity) {
        // Each getNextStartedActivity call removes one intent from the shadow's queue, so this
        // loop empties it and a later call in the same test sees only newer starts.
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents without a component, such as the implicit one for the system request screen,
            // are skipped rather than compared.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void grantedPermissionsGoOnToMainActivity() {
        // Permissions are granted before the activity is built, so MainActivity is expected to
        // start without any request being answered.
        AppHost.grantPermissions();
        PermissionsActivity activity = start();
        assertTrue(startedMain(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothGroupsAreRequestedAndAGrantGoesOn() {
        PermissionsActivity activity = start();
        String[] permissions = requested(activity);
        // The expected order is storage first (write, then read), then location (fine, then
        // coarse).
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[] {GRANTED, GRANTED, GRANTED, GRANTED});
        assertTrue(startedMain(activity));
    }

    @Test
    public void onlyTheMissingGroupIsRequested() {
        // Only the storage pair is pre-granted, so only the location pair should remain in the
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsActivity activity = start();
        String[] permissions = requested(activity);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[] {GRANTED, GRANTED});
        assertTrue(startedMain(activity));
    }

    @Test
    public void refusalShowsTheErrorDialogWhoseButtonCloses() {
        PermissionsActivity activity = start();
        // Three grants and one denial in the last slot are enough to block MainActivity.
        activity.onRequestPermissionsResult(1, requested(activity), new int[] {GRANTED, GRANTED, GRANTED, DENIED});
        assertFalse(startedMain(activity));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.string_error_permissions), shadowOf(dialog).getMessage().toString());
        // The activity stays open while the dialog shows; only the button press finishes it.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled before checking, so work queued by the click has run.
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheErrorDialogCloses() {
        PermissionsActivity activity = start();
        // Here the storage pair is denied and location granted; a denial in either group leads to
        // the same dialog.
        activity.onRequestPermissionsResult(1, requested(activity), new int[] {DENIED, DENIED, GRANTED, GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The activity is finishing, yet the dialog still reports showing because nothing
        // dismissed it.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anInterruptedRequestCountsAsRefusal() {
        PermissionsActivity activity = start();
        // Empty arrays, as delivered when a request is interrupted, must be treated like a denial.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(startedMain(activity));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
