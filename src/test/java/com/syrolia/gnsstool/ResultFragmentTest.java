/*
 * Exercises MainActivity's result screen by pushing fixes, NMEA sentences and GnssStatus updates
 * through Robolectric's ShadowLocationManager, then reading the shown texts and the shapes the
 * satellite pages draw. startMain gives every test a fresh activity and the receiver shadow of its
 * LocationManager. Each helper feeds one kind of input and idles the main looper so the registered
 * listeners run. Because the screen is redrawn on status updates, tests send a location or NMEA
 * sentence first and a status last. RecordingCanvas replaces a real canvas to capture bar
 * rectangles and sky-plot circles from pages of the ViewPager.
 */
package com.syrolia.gnsstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J3, J4 and J5: the result screen fed by the simulated receiver through GnssContainer. */
@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {
    private MainActivity activity;
    private ShadowLocationManager receiver;

    /**
     * Records what a view draws: its rectangles, its first circle (the sky plot's background) and
     * the centres of the circles of radius 5 (the sky plot's satellites).
     */
    static class RecordingCanvas extends Canvas {
        final List<RectF> rects = new ArrayList<>();
        final List<PointF> satellites = new ArrayList<>();
        /**
         * Set from the first circle drawn and never overwritten, so later circles cannot move it.
         */
        PointF centre;

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Stored as RectF so tests can compare heights; the paint is ignored.
            rects.add(new RectF(left, top, right, bottom));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            if (centre == null) {
                centre = new PointF(cx, cy);
            }
            // Exact float comparison, so only circles of radius exactly 5 are counted as
            // satellites.
            if (radius == 5) {
                satellites.add(new PointF(cx, cy));
            }
        }
    }

    @Before
    public void startMain() {
        activity = AppHost.startMain();
        // The shadow belongs to the activity's own LocationManager, so simulated updates reach the
        // listeners the activity registered.
        receiver = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Status updates redraw the screen, at most once in 500 ms. */
    private void status(GnssStatus status) throws InterruptedException {
        // A 600 ms wall-clock sleep plus a 600 ms advance of the looper clock puts the gap over
        // 500 ms on both clocks, so this update is never throttled.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        receiver.simulateGnssStatus(status);
        AppHost.idle();
    }

    private void location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // These fixed values are what aLocationShowsPositionHeightAndAccuracies expects, printed
        // with three decimals: 12.5 becomes "12.500" and 3.2 becomes "3.200".
        location.setAltitude(12.5);
        location.setAccuracy(3.2f);
        location.setVerticalAccuracyMeters(4.5f);
        location.setTime(System.currentTimeMillis());
        receiver.simulateLocation(location);
        AppHost.idle();
    }

    private void nmea(String sentence) {
        // The timestamp is the current wall-clock time in milliseconds.
        receiver.simulateNmeaMessage(sentence, System.currentTimeMillis());
        AppHost.idle();
    }

    private static View page(ViewPager pager, int index) {
        // Asks the adapter for the fragment at that position and returns its view; tests use pages
        // 0, 5 and 6.
        return ((SatellitesFragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    private static GnssStatus.Builder satellite(GnssStatus.Builder builder, int constellation, int svid, float cn0, boolean used) {
        // Every satellite gets elevation 30 and azimuth 120, with ephemeris and almanac present
        // and no carrier frequency or baseband C/N0; only constellation, svid, C/N0 and
        // used-in-fix vary.
        return builder.addSatellite(constellation, svid, cn0, 30, 120, true, true, used, false, 0, false, 0);
    }

    @Test
    public void aLocationShowsPositionHeightAndAccuracies() throws Exception {
        location(31.2304, 121.4737);
        // An empty status carries no satellites and serves only to trigger the redraw.
        status(new GnssStatus.Builder().build());
        // Degrees are shown with six decimals followed by a hemisphere letter.
        assertEquals("31.230400N", shown(R.id.result_latitude_value));
        assertEquals("121.473700E", shown(R.id.result_longitude_value));
        assertEquals("12.500", shown(R.id.result_height_value));
        assertEquals("3.200", shown(R.id.result_horizontal_accuracy_value));
        assertEquals("4.500", shown(R.id.result_vertical_accuracy_value));
    }

    @Test
    public void eachGgaShowsFixStateAndDifferentialAge() throws Exception {
        // GGA fix quality 4 (the seventh field) must map to the fix state, and the differential
        // age field 1.0 is shown as received.
        nmea("$GPGGA,092750.000,3113.8240,S,12128.4220,W,4,08,1.0,12.5,M,8.0,M,1.0,0000*40");
        status(new GnssStatus.Builder().build());
        assertEquals(activity.getString(R.string.string_syrolia_gnss_position_fix), shown(R.id.result_position_state_value));
        assertEquals("1.0", shown(R.id.result_diff_age_value));

        // Quality 1 with an empty differential age field shows the point state and an age of "0".
        nmea("$GPGGA,092751.000,3113.8240,N,12128.4220,E,1,08,1.0,12.5,M,8.0,M,,*47");
        status(new GnssStatus.Builder().build());
        assertEquals(activity.getString(R.string.string_syrolia_gnss_position_point), shown(R.id.result_position_state_value));
        assertEquals("0", shown(R.id.result_diff_age_value));

        // A GGA without a position (fewer than 14 fields) changes nothing.
        nmea("$GPGGA,092752.000,,,,,0,00,,,M,,M,,*66");
        status(new GnssStatus.Builder().build());
        assertEquals(activity.getString(R.string.string_syrolia_gnss_position_point), shown(R.id.result_position_state_value));
    }

    @Test
    public void aGgaReachingAPageThatIsNotAttachedIsOnlyHandedOn() {
        // The fragment is never attached; the test passes as long as no exception is thrown.
        new ResultFragment().onNmeaReceived(0, "$GPGGA,092750.000,3113.8240,N,12128.4220,E,1,08,1.0,12.5,M,8.0,M,,*47");
    }

    @Test
    public void theHemisphereLetterComesFromTheLastGga() throws Exception {
        // The GGA says S and W while the Location holds positive coordinates, so the numbers come
        // from the Location and the letters from the GGA.
        nmea("$GPGGA,092750.000,3113.8240,S,12128.4220,W,1,08,1.0,12.5,M,8.0,M,,*48");
        location(31.2304, 121.4737);
        status(new GnssStatus.Builder().build());
        assertEquals("31.230400S", shown(R.id.result_latitude_value));
        assertEquals("121.473700W", shown(R.id.result_longitude_value));
    }

    @Test
    public void gnssStatusFillsTheCountAndTheSatellitePages() throws Exception {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        satellite(builder, GnssStatus.CONSTELLATION_GPS, 5, 40, true);
        satellite(builder, GnssStatus.CONSTELLATION_GPS, 7, 30, true);
        // GPS svid 5 is added twice. The six distinct satellites (GPS 5 and 7, BeiDou 11, Galileo
        // 3, GLONASS 2, SBAS 120) include four used ones (GPS 5, GPS 7, BeiDou 11, GLONASS 2),
        // which gives the expected "4/6".
        satellite(builder, GnssStatus.CONSTELLATION_GPS, 5, 35, true);
        satellite(builder, GnssStatus.CONSTELLATION_BEIDOU, 11, 38, true);
        satellite(builder, GnssStatus.CONSTELLATION_GALILEO, 3, 33, false);
        satellite(builder, GnssStatus.CONSTELLATION_GLONASS, 2, 25, true);
        satellite(builder, GnssStatus.CONSTELLATION_SBAS, 120, 20, false);
        GnssStatus gnssStatus = builder.build();
        receiver.simulateGnssStatus(gnssStatus);
        location(31.2304, 121.4737);
        status(gnssStatus);
        assertEquals("4/6", shown(R.id.result_satellite_num_value));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecordingCanvas bars = new RecordingCanvas();
        page(pager, 0).findViewById(R.id.column).draw(bars);
        // Heights are compared as ratios, so bars scale with C/N0. The test expects the 35 dB-Hz
        // bar second and the 30 dB-Hz bar third: 35/40 = 0.875 and 30/40 = 0.75.
        assertEquals(4, bars.rects.size());
        RectF first = bars.rects.get(0);
        RectF second = bars.rects.get(1);
        assertEquals(35f / 40f, second.height() / first.height(), 0.01);
        assertEquals(30f / 40f, bars.rects.get(2).height() / first.height(), 0.01);

        pager.setCurrentItem(5);
        // Another status after switching pages redraws the newly selected page before it is read.
        status(gnssStatus);
        ListView list = page(pager, 5).findViewById(R.id.list_view);
        // Six rows, matching the six distinct satellites behind "4/6".
        assertEquals(6, list.getAdapter().getCount());

        pager.setCurrentItem(6);
        status(gnssStatus);
        RecordingCanvas sky = new RecordingCanvas();
        page(pager, 6).findViewById(R.id.column).draw(sky);
        assertEquals(6, sky.satellites.size());
        // Every satellite stands at azimuth 120, east-south-east: right of and below the centre.
        for (PointF satellite : sky.satellites) {
            // Azimuth 120 has a positive east component (sin 120 ≈ 0.87) and a negative north
            // component (cos 120 = -0.5); since screen y grows downward, south lands below the
            // centre.
            assertTrue(satellite.x > sky.centre.x && satellite.y > sky.centre.y);
        }
    }
}
