/*
 * Feeds one epoch of NMEA into the ZoomGpsAnalysis singleton before each test, then checks what
 * the analysis derives and what the satellite pages draw from it. The singleton keeps state across
 * tests, and a new GSV cycle replaces the previous cycle's satellites for that constellation.
 * Drawings go to ResultFragmentTest.RecordingCanvas, and the tests count its recorded rectangles
 * and sky satellites.
 */
package com.syrolia.gnsstool;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10: ZoomGpsAnalysis and the satellite pages that ResultFragment uses for NMEA. */
@RunWith(RobolectricTestRunner.class)
public class NmeaPagesTest {
    private final ZoomGpsAnalysis analysis = ZoomGpsAnalysis.getInstance();

    @Before
    public void feedOneEpoch() {
        // Fix quality 4 with 8 satellites and an age of 1.0. The latitude 3113.8240 is in degrees
        // and minutes, so 31 + 13.824 / 60 = 31.2304; the longitude gives 121 + 28.422 / 60 =
        // 121.4737.
        analysis.processNmeaData("$GPGGA,092750.000,3113.8240,N,12128.4220,E,4,08,1.0,12.5,M,8.0,M,1.0,0000*40\r\n");
        // PRN 46 ends up in the SBAS list rather than the GPS list; the next sentence, whose last
        // field is 8, repeats PRN 05 with SNR 35, which becomes mSnr2 of the same satellite.
        analysis.processNmeaData("$GPGSV,1,1,04,05,45,120,40,07,30,200,30,09,10,300,12,46,20,100,25,1*66");
        analysis.processNmeaData("$GPGSV,1,1,01,05,45,120,35,8*5A");
        analysis.processNmeaData("$GBGSV,1,1,02,11,50,060,38,12,20,080,30*6C");
        analysis.processNmeaData("$GAGSV,1,1,01,03,40,220,33*5B");
        analysis.processNmeaData("$GLGSV,1,1,02,65,25,045,25,66,15,090,10*65");
        analysis.processNmeaData("$GPGST,092750.000,1.5,0.8,0.6,45.0,0.3,0.4,0.9*4B");
    }

    /** Hosts a page in an activity, as ResultFragment's pager does, and refreshes it. */
    private static <T extends SatellitesFragment> T show(T page) {
        // A plain FragmentActivity is enough as host; commitNow attaches the page synchronously,
        // so its view exists when displaySatellites is called.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.displaySatellites();
        return page;
    }

    @Test
    public void theAnalysisGivesPositionAccuracyAndCounts() {
        assertEquals(31.2304, analysis.getLatitude(), 1e-6);
        assertEquals(121.4737, analysis.getLongitude(), 1e-6);
        assertEquals(12.5, analysis.getAltitude(), 1e-9);
        assertEquals(1.0, analysis.getAge(), 1e-9);
        assertEquals(8, analysis.getLockGnssCount());
        assertEquals(0.5, analysis.getHrms(), 1e-9);
        assertEquals(0.9, analysis.getVrms(), 1e-9);
        // 9 visible satellites = 3 GPS + 1 SBAS + 2 BeiDou + 1 Galileo + 2 GLONASS.
        assertEquals(9, analysis.getVisibleGnssCount());
        assertEquals(7, analysis.getvalidSatelliteList().size());
        assertEquals("$GPGGA,092750.000,3113.8240,N,12128.4220,E,4,08,1.0,12.5,M,8.0,M,1.0,0000*40\r\n", analysis.getGGAMsg());
        ZoomSatelliteInfo twoSignals = analysis.getGPSList().get(0);
        assertEquals(5, twoSignals.mPrn);
        assertEquals(40, twoSignals.mSnr);
        assertEquals(35, twoSignals.mSnr2);
        assertEquals(46, analysis.getSBASList().get(0).mPrn);
    }

    @Test
    public void eachPageShowsItsSatellites() {
        SatellitesFragment[] barPages = {new GpsSatellitesFragment(), new BdSatellitesFragment(), new GalileoSatellitesFragment(),
                new GlonassSatellitesFragment(), new SbasSatellitesFragment()};
        // Satellites per page in the order of barPages; each satellite draws two rectangles, one
        // for each signal.
        int[] satellites = {3, 2, 1, 2, 1};
        for (int i = 0; i < barPages.length; i++) {
            ResultFragmentTest.RecordingCanvas canvas = new ResultFragmentTest.RecordingCanvas();
            show(barPages[i]).getView().findViewById(R.id.column).draw(canvas);
            assertEquals(barPages[i].getClass().getSimpleName(), 2 * satellites[i], canvas.rects.size());
        }
        ResultFragmentTest.RecordingCanvas gps = new ResultFragmentTest.RecordingCanvas();
        barPages[0].getView().findViewById(R.id.column).draw(gps);
        // For PRN 05 the second signal's bar is 35 / 40 the height of the first.
        assertEquals(35f / 40f, gps.rects.get(1).height() / gps.rects.get(0).height(), 0.01);

        ListView list = show(new SatelliteListFragment()).getView().findViewById(R.id.list_view);
        // The list page shows all 9 visible satellites.
        assertEquals(9, list.getAdapter().getCount());

        ResultFragmentTest.RecordingCanvas sky = new ResultFragmentTest.RecordingCanvas();
        show(new StarSkyFragment()).getView().findViewById(R.id.column).draw(sky);
        assertEquals(9, sky.satellites.size());
    }

    @Test
    public void aNewGsvCycleReplacesThePreviousOne() {
        // A new two-sentence GPS cycle holds only PRN 07 and 09, so PRN 05 drops out and, with no
        // signal-8 sentence, mSnr2 is 0. PRN 46 is absent too, so the SBAS list empties, while
        // BeiDou keeps its 2.
        analysis.processNmeaData("$GPGSV,2,1,01,07,30,200,31,1*5A");
        analysis.processNmeaData("$GPGSV,2,2,01,09,10,300,14,1*5A");
        assertEquals(2, analysis.getGPSList().size());
        assertEquals(0, analysis.getGPSList().get(0).mSnr2);
        assertEquals(0, analysis.getSBASList().size());
        assertEquals(2, analysis.getBDList().size());
    }
}
