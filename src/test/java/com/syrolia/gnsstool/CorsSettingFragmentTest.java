/*
 * Drives MainActivity's CORS settings page against a live str2str caster from Caster, through the
 * same widgets a user touches. Each test gets a fresh caster and a main screen already on tab 1
 * from start, and stop closes the caster afterwards. Network work runs off the main thread, so
 * results are awaited with AppHost.waitFor, which polls and idles the main looper until the page's
 * posted UI updates land. ShadowToast and ShadowDialog expose the toasts and dialogs the page
 * shows, and forwarded corrections are caught as datagrams on UDP port 46435.
 */
package com.syrolia.gnsstool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/** J6, J7, J8 and J4's GGA: the CORS page against a real caster. */
@RunWith(RobolectricTestRunner.class)
public class CorsSettingFragmentTest {
    /**
     * Recreated for every test by start, on ports that Caster picks freshly, so no test sees
     * another's caster.
     */
    private Caster caster;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        caster = new Caster();
        activity = openSettings();
    }

    @After
    public void stop() throws Exception {
        caster.close();
    }

    /**
     * Tab 1 holds the settings pages; selectTab idles the looper so the switch has finished before
     * the activity is returned.
     */
    private static MainActivity openSettings() {
        MainActivity main = AppHost.startMain();
        AppHost.selectTab(main, 1);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void setText(MainActivity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    /**
     * Returns whichever dialog was shown last in the test, so callers compare it with an earlier
     * instance to tell that a new dialog has appeared.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Resolves the string resource once, then polls the status label until its text matches it
     * exactly.
     */
    private void waitForStatus(MainActivity main, int status) throws InterruptedException {
        String expected = main.getString(status);
        AppHost.waitFor(expected, () -> text(main, R.id.setting_log_state).equals(expected));
    }

    @Test
    public void mountPointsComeFromTheCastersSourceTable() throws Exception {
        // With all fields empty, the IP is checked first, so the toast names the IP and not the
        // port.
        activity.findViewById(R.id.cors_setting_difftype).performClick();
        assertEquals(activity.getString(R.string.string_syrolia_cors_setting_error_inputip), ShadowToast.getTextOfLatestToast());
        setText(activity, R.id.cors_setting_ip, "127.0.0.1");
        activity.findViewById(R.id.cors_setting_difftype).performClick();
        assertEquals(activity.getString(R.string.string_syrolia_cors_setting_error_inputport), ShadowToast.getTextOfLatestToast());
        // The letter O makes this port non-numeric, so it must give the same port error as an
        // empty field; resetting the toasts first makes the assertion see a new toast rather than
        // the earlier one.
        setText(activity, R.id.cors_setting_port, "21O1");
        ShadowToast.reset();
        activity.findViewById(R.id.cors_setting_difftype).performClick();
        assertEquals(activity.getString(R.string.string_syrolia_cors_setting_error_inputport), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Login validates the port in the same way as the mount point lookup.
        activity.findViewById(R.id.cors_setting_log).performClick();
        assertEquals(activity.getString(R.string.string_syrolia_cors_setting_error_inputport), ShadowToast.getTextOfLatestToast());

        setText(activity, R.id.cors_setting_port, String.valueOf(caster.port));
        activity.findViewById(R.id.cors_setting_difftype).performClick();
        // The list only appears after a background lookup has read the caster's source table, so a
        // single idle is not enough and the test waits for it.
        AppHost.waitFor("the mount point list", () -> latestDialog() != null && latestDialog().getListView() != null);
        AlertDialog dialog = latestDialog();
        assertEquals(1, dialog.getListView().getCount());
        assertEquals(Caster.MOUNT, dialog.getListView().getItemAtPosition(0));
        // Choosing row 0 and then pressing OK is what writes the mount point into the field.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(Caster.MOUNT, text(activity, R.id.cors_setting_difftype));

        // Cancel undoes a choice made in the list.
        activity.findViewById(R.id.cors_setting_difftype).performClick();
        // The wait needs a dialog other than the first one; while it is open the field is changed
        // to OTHER, and Cancel must still leave MOUNT, the value from before the list opened.
        AppHost.waitFor("the mount point list again", () -> latestDialog() != dialog && latestDialog().getListView() != null);
        setText(activity, R.id.cors_setting_difftype, "OTHER");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(Caster.MOUNT, text(activity, R.id.cors_setting_difftype));

        String failure = activity.getString(R.string.string_syrolia_cors_setting_update_fail);
        // Two failing ports: a free one where nothing listens, and 70000, which is above the 65535
        // TCP maximum; each must bring up a new dialog carrying the update-failure message.
        for (String port : new String[] {String.valueOf(Caster.freePort()), "70000"}) {
            setText(activity, R.id.cors_setting_port, port);
            activity.findViewById(R.id.cors_setting_difftype).performClick();
            AlertDialog before = latestDialog();
            // The message view is looked up on every poll because the earlier list dialog has no
            // android.R.id.message and yields null.
            AppHost.waitFor("the failure dialog", () -> {
                TextView message = latestDialog().findViewById(android.R.id.message);
                return latestDialog() != before && message != null && failure.equals(message.getText().toString());
            });
        }
    }

    @Test
    public void loginForwardsTheCorrectionsAndLogoutUnlocks() throws Exception {
        // An empty user name is rejected at once with a toast, before any connection is made.
        AppHost.login(activity, caster.port, Caster.MOUNT, "", Caster.PASSWORD);
        assertEquals(activity.getString(R.string.string_syrolia_cors_setting_error_inputuser), ShadowToast.getTextOfLatestToast());

        // With a wrong password the caster refuses the login, so the status returns to unconnected
        // and the fields stay editable.
        AppHost.login(activity, caster.port, Caster.MOUNT, Caster.USER, "wrong");
        waitForStatus(activity, R.string.string_syrolia_msg_diff_unconn);
        assertFalse(activity.getNtripClient().isConnected());
        assertTrue(activity.findViewById(R.id.cors_setting_user).isEnabled());

        // The receiver is bound before login so no forwarded datagram is lost; the 10 s timeout
        // turns a missing datagram into a failure instead of a hang.
        try (DatagramSocket receiver = new DatagramSocket(46435)) {
            receiver.setSoTimeout(10000);
            AppHost.login(activity, caster.port, Caster.MOUNT, Caster.USER, Caster.PASSWORD);
            waitForStatus(activity, R.string.string_syrolia_msg_diff_conned);
            assertFalse(activity.findViewById(R.id.cors_setting_ip).isEnabled());
            assertFalse(activity.findViewById(R.id.cors_setting_password).isEnabled());
            SharedPreferences saved = activity.getSharedPreferences("cors_account", Context.MODE_PRIVATE);
            assertEquals(Caster.USER, saved.getString("mcorsUserName", null));
            assertEquals(Caster.MOUNT, saved.getString("mcorsMountPoint", null));

            // 512 bytes are shown as 0.50KB, that is 512 / 1024 with two decimals.
            byte[] corrections = new byte[512];
            Arrays.fill(corrections, (byte) 0xd3);
            caster.feed(corrections);
            AppHost.waitFor("0.50KB", () -> text(activity, R.id.cors_setting_data_length).equals("0.50KB"));
            ByteArrayOutputStream forwarded = new ByteArrayOutputStream();
            // The corrections may arrive split across datagrams, so they are gathered until 512
            // bytes are in; assertArrayEquals then checks their order and that nothing extra came.
            while (forwarded.size() < corrections.length) {
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                receiver.receive(packet);
                forwarded.write(packet.getData(), 0, packet.getLength());
            }
            assertArrayEquals(corrections, forwarded.toByteArray());
        }

        // The logout toast is shown at once, but the status change is awaited; afterwards the
        // fields are editable again and the client is no longer logged in.
        activity.findViewById(R.id.cors_setting_unlog).performClick();
        assertEquals(activity.getString(R.string.string_syrolia_msg_diff_disconned), ShadowToast.getTextOfLatestToast());
        waitForStatus(activity, R.string.string_syrolia_msg_diff_unconn);
        assertTrue(activity.findViewById(R.id.cors_setting_ip).isEnabled());
        assertFalse(activity.getNtripClient().getIsLogged());
    }

    @Test
    public void theReceiversGgaGoesToTheCaster() throws Exception {
        AppHost.login(activity, caster.port, Caster.MOUNT, Caster.USER, Caster.PASSWORD);
        waitForStatus(activity, R.string.string_syrolia_msg_diff_conned);
        // simulateNmeaMessage passes the sentence to the LocationManager's NMEA listeners. The
        // caster echoes client uploads out of its feed, and the match includes CRLF, so the
        // sentence must be sent with that line ending.
        String gga = "$GPGGA,092750.000,3113.8240,N,12128.4220,E,1,08,1.0,12.5,M,8.0,M,,*47";
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateNmeaMessage(gga, 0);
        AppHost.idle();
        AppHost.waitFor("the GGA at the caster", () -> {
            try {
                return caster.sentByClients().contains(gga + "\r\n");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aClosedScreenNoLongerActsOnItsConnection() throws Exception {
        // Built directly rather than through startMain; permissions were already granted when
        // start opened the main screen.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.selectTab(closed.get(), 1);
        AppHost.login(closed.get(), caster.port, Caster.MOUNT, Caster.USER, Caster.PASSWORD);
        waitForStatus(closed.get(), R.string.string_syrolia_msg_diff_conned);
        TextView closedStatus = closed.get().findViewById(R.id.setting_log_state);
        // Destroys the first screen while its session is still connected.
        closed.pause().stop().destroy();
        AppHost.idle();

        try (DatagramSocket receiver = new DatagramSocket(46435)) {
            receiver.setSoTimeout(10000);
            AppHost.login(activity, caster.port, Caster.MOUNT, Caster.USER, Caster.PASSWORD);
            AppHost.waitFor("logged in", () -> activity.getNtripClient().getIsLogged());
            // Exactly 512 bytes must arrive and then nothing more within 1 s; a second copy would
            // mean the destroyed screen's connection still forwards data.
            caster.feed(new byte[512]);
            int forwarded = 0;
            while (forwarded < 512) {
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                receiver.receive(packet);
                forwarded += packet.getLength();
            }
            receiver.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, () -> receiver.receive(new DatagramPacket(new byte[1024], 1024)));
        }
        activity.findViewById(R.id.cors_setting_unlog).performClick();
        waitForStatus(activity, R.string.string_syrolia_msg_diff_unconn);
        // The destroyed screen's status label keeps its connected text after the live screen logs
        // out, so that logout never reached the old view.
        assertEquals(activity.getString(R.string.string_syrolia_msg_diff_conned), closedStatus.getText().toString());
        // Ends the destroyed screen's session so that its connection does not outlive the test.
        closed.get().getNtripClient().disconnectandrefreshui();
    }

    @Test
    public void aMountPointListArrivingAfterTheScreenClosedIsDropped() throws Exception {
        // This server accepts the lookup but never answers, and the socket is closed only after
        // the screen is destroyed, so the lookup fails for a screen that is gone; the test passes
        // if idling afterwards raises nothing.
        try (ServerSocket slowCaster = new ServerSocket(0)) {
            ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
            AppHost.selectTab(closed.get(), 1);
            setText(closed.get(), R.id.cors_setting_ip, "127.0.0.1");
            setText(closed.get(), R.id.cors_setting_port, String.valueOf(slowCaster.getLocalPort()));
            closed.get().findViewById(R.id.cors_setting_difftype).performClick();
            AppHost.idle();
            Socket lookup = slowCaster.accept();
            closed.pause().stop().destroy();
            lookup.close();
            // Gives the lookup thread time to see the close and post its result before the final
            // idle runs it.
            Thread.sleep(500);
            AppHost.idle();
        }
    }

    @Test
    public void withAutoLoginASavedAccountConnectsByItself() throws Exception {
        // A successful login saves the account; logging out means the next screens start
        // unconnected.
        AppHost.login(activity, caster.port, Caster.MOUNT, Caster.USER, Caster.PASSWORD);
        waitForStatus(activity, R.string.string_syrolia_msg_diff_conned);
        activity.findViewById(R.id.cors_setting_unlog).performClick();
        waitForStatus(activity, R.string.string_syrolia_msg_diff_unconn);

        // A new MainActivity reads the same saved account; after 500 ms it must still be
        // unconnected, because auto-login is not ticked yet.
        MainActivity manual = openSettings();
        Thread.sleep(500);
        AppHost.idle();
        assertFalse(manual.getNtripClient().isConnected());

        // The ticked box is stored, so the next screen shows it checked and logs in without Login
        // being pressed.
        manual.findViewById(R.id.cors_setting_autolog).performClick();
        MainActivity automatic = openSettings();
        assertTrue(((CheckBox) automatic.findViewById(R.id.cors_setting_autolog)).isChecked());
        waitForStatus(automatic, R.string.string_syrolia_msg_diff_conned);
        assertTrue(automatic.getNtripClient().getIsLogged());
        // Ends the automatic session before stop closes the caster.
        automatic.getNtripClient().disconnectandrefreshui();
    }
}
