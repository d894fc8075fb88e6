/*
 * Keeps one shared parser whose state is built from NMEA sentences passed to processNmeaData one
 * at a time. GGA sets the position, the count of satellites used and the differential age; GST
 * sets the accuracy; GSV fills five satellite lists, one per constellation. GSV handling detects
 * each new reporting cycle per talker and clears that talker's lists, so a list holds one cycle's
 * satellites. The getters return the live lists, not copies.
 */
package com.syrolia.gnsstool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses NMEA sentences one at a time: GGA for the position, GSV for the satellites of each
 * constellation and GST for the accuracy.
 */
public class ZoomGpsAnalysis {

    private static volatile ZoomGpsAnalysis mZoomGpsAnalysis;

    private volatile String mGGAMsg = "";
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    /**
     * Age of the differential data, from field 13 of GGA; 0 when that field is empty.
     */
    private double mAge;
    private int mLockGnssCount;
    private double mHrms;
    private double mVrms;

    private List<ZoomSatelliteInfo> GPSList = new ArrayList<ZoomSatelliteInfo>();
    private List<ZoomSatelliteInfo> SBASList = new ArrayList<ZoomSatelliteInfo>();
    private List<ZoomSatelliteInfo> BDList = new ArrayList<ZoomSatelliteInfo>();
    private List<ZoomSatelliteInfo> GALILEOList = new ArrayList<ZoomSatelliteInfo>();
    private List<ZoomSatelliteInfo> GLONASSList = new ArrayList<ZoomSatelliteInfo>();

    /**
     * Signals whose GSV has started in the current cycle, by talker. A signal starting again means
     * a new cycle.
     */
    private final Map<String, Set<String>> mCycleSignals = new HashMap<>();

    public static ZoomGpsAnalysis getInstance() {
        synchronized (ZoomGpsAnalysis.class) {
            if (mZoomGpsAnalysis == null) {
                mZoomGpsAnalysis = new ZoomGpsAnalysis();
            }
        }
        return mZoomGpsAnalysis;
    }

    /**
     * Takes one sentence, such as "$GPGGA,...*hh"; others than GGA, GSV and GST are ignored.
     */
    public void processNmeaData(String sentence) {
        String trimmed = sentence.trim();
        // Six characters are needed for "$", the two-letter talker and the three-letter type read
        // below; for example, "$GPGSV" gives talker GP and type GSV.
        if (!trimmed.startsWith("$") || trimmed.length() < 6) {
            return;
        }
        int checksum = trimmed.indexOf('*');
        // The checksum after '*' is cut off, and the limit -1 keeps trailing empty fields, so
        // field indexes stay fixed even when the last fields are blank.
        String[] fields = (checksum < 0 ? trimmed : trimmed.substring(0, checksum)).split(",", -1);
        String talker = trimmed.substring(1, 3);
        String type = trimmed.substring(3, 6);
        if (type.equals("GGA") && fields.length >= 14) {
            mGGAMsg = trimmed + "\r\n";
            mLatitude = toDegrees(fields[2], 2);
            mLongitude = toDegrees(fields[4], 3);
            mLockGnssCount = (int) toNumber(fields[7]);
            mAltitude = toNumber(fields[9]);
            mAge = toNumber(fields[13]);
        } else if (type.equals("GSV") && fields.length >= 4) {
            processGsv(talker, fields);
        } else if (type.equals("GST") && fields.length >= 9) {
            double latitudeError = toNumber(fields[6]);
            double longitudeError = toNumber(fields[7]);
            // Fields 6 and 7 are the latitude and longitude errors, combined as a root sum of
            // squares: errors 3 and 4 give 5.
            mHrms = Math.sqrt(latitudeError * latitudeError + longitudeError * longitudeError);
            mVrms = toNumber(fields[8]);
        }
    }

    /**
     * Fields after the sentence number and count come in groups of four (PRN, elevation, azimuth,
     * SNR); an odd field left over is the signal ID of NMEA 4.10.
     */
    private void processGsv(String talker, String[] fields) {
        // PRN 1 only tests whether the talker has a list at all. Any talker outside the switch
        // returns early, and for GP this PRN picks GPSList.
        if (listOf(talker, 1) == null) {
            return;
        }
        // Example: four satellites give 4 + 16 = 20 fields and no signal ID. With a signal ID
        // there are 21 fields, and (21 - 4) % 4 = 1 selects the last field.
        String signal = (fields.length - 4) % 4 == 1 ? fields[fields.length - 1] : "";
        // Field 2 is the sentence number, so only a group's first sentence can start a cycle. A
        // talker seen for the first time, or a signal already seen in this cycle, clears that
        // talker's lists. For example, GP signals 1 and then 8 share one cycle, and the next 1
        // starts another.
        if (fields[2].equals("1")) {
            Set<String> signals = mCycleSignals.get(talker);
            if (signals == null || signals.contains(signal)) {
                signals = new HashSet<>();
                mCycleSignals.put(talker, signals);
                clearTalker(talker);
            }
            signals.add(signal);
        }
        // The test i + 3 < length reads only complete groups of four, so a trailing signal ID is
        // never read as a PRN. Empty PRN fields, which pad the last sentence, are skipped.
        for (int i = 4; i + 3 < fields.length; i += 4) {
            if (fields[i].isEmpty()) {
                continue;
            }
            // A PRN or number field that is not numeric throws NumberFormatException out of
            // processNmeaData.
            int prn = Integer.parseInt(fields[i]);
            List<ZoomSatelliteInfo> list = listOf(talker, prn);
            int snr = (int) toNumber(fields[i + 3]);
            ZoomSatelliteInfo known = null;
            for (ZoomSatelliteInfo info : list) {
                if (info.mPrn == prn) {
                    known = info;
                }
            }
            // A PRN already in the list this cycle came from another signal, so only its second
            // SNR is updated; elevation and azimuth keep the first values.
            if (known != null) {
                known.mSnr2 = snr;
                continue;
            }
            ZoomSatelliteInfo satelliteInfo = new ZoomSatelliteInfo();
            satelliteInfo.mType = typeOf(list);
            satelliteInfo.mPrn = prn;
            satelliteInfo.mElevation = (int) toNumber(fields[i + 1]);
            satelliteInfo.mAzimuth = (int) toNumber(fields[i + 2]);
            satelliteInfo.mSnr = snr;
            list.add(satelliteInfo);
        }
    }

    private List<ZoomSatelliteInfo> listOf(String talker, int prn) {
        switch (talker) {
            case "GP":
                // Under the GP talker, PRNs 33 to 64 go to the SBAS list and every other PRN goes
                // to the GPS list.
                return prn >= 33 && prn <= 64 ? SBASList : GPSList;
            case "GB":
            // GB and BD share BDList but keep separate cycle sets, so a new cycle under either
            // talker clears the satellites of both.
            case "BD":
                return BDList;
            case "GA":
                return GALILEOList;
            case "GL":
                return GLONASSList;
            default:
                return null;
        }
    }

    private String typeOf(List<ZoomSatelliteInfo> list) {
        if (list == GPSList) {
            return "GPS";
        } else if (list == SBASList) {
            return "SBAS";
        } else if (list == BDList) {
            return "BD";
        } else if (list == GALILEOList) {
            return "GALILEO";
        }
        return "GLONASS";
    }

    private void clearTalker(String talker) {
        listOf(talker, 1).clear();
        // GP feeds two lists, so a new GP cycle clears SBAS as well.
        if (talker.equals("GP")) {
            SBASList.clear();
        }
    }

    /**
     * NMEA writes angles as (d)ddmm.mmmm; the result is in degrees, without sign.
     */
    private double toDegrees(String value, int degreeDigits) {
        if (value.length() <= degreeDigits) {
            return 0;
        }
        // Example: "4807.038" with 2 degree digits gives 48 + 7.038 / 60 = 48.1173.
        return Double.parseDouble(value.substring(0, degreeDigits)) + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
    }

    private double toNumber(String value) {
        return value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
    }

    /**
     * The latest GGA sentence with CR LF, or an empty string before the first.
     */
    public String getGGAMsg() {
        return mGGAMsg;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public double getAge() {
        return mAge;
    }

    /**
     * Satellites used in the fix, from the latest GGA.
     */
    public int getLockGnssCount() {
        return mLockGnssCount;
    }

    /**
     * Satellites in view over all constellations.
     */
    public int getVisibleGnssCount() {
        int count = 0;
        for (List<ZoomSatelliteInfo> list : allLists()) {
            // Each PRN is counted once per list, since a second signal updates the existing entry.
            count += list.size();
        }
        return count;
    }

    /**
     * Satellites whose SNR is over 15, the same rule as ZoomSetSatellitesInfo's.
     */
    public List<ZoomSatelliteInfo> getvalidSatelliteList() {
        List<ZoomSatelliteInfo> valid = new ArrayList<>();
        for (List<ZoomSatelliteInfo> list : allLists()) {
            for (ZoomSatelliteInfo info : list) {
                if (info.mSnr > 15) {
                    valid.add(info);
                }
            }
        }
        return valid;
    }

    private List<List<ZoomSatelliteInfo>> allLists() {
        return Arrays.asList(GPSList, BDList, GALILEOList, GLONASSList, SBASList);
    }

    public double getHrms() {
        return mHrms;
    }

    public double getVrms() {
        return mVrms;
    }

    public List<ZoomSatelliteInfo> getGPSList() {
        return GPSList;
    }

    public List<ZoomSatelliteInfo> getBDList() {
        return BDList;
    }

    public List<ZoomSatelliteInfo> getGALILEOList() {
        return GALILEOList;
    }

    public List<ZoomSatelliteInfo> getSBASList() {
        return SBASList;
    }

    public List<ZoomSatelliteInfo> getGLONASSList() {
        return GLONASSList;
    }
}
