package com.syrolia.gnsstool;

/**
 * One satellite as the satellite pages show it: constellation name, PRN, the SNR of its first and
 * second signal, azimuth and elevation in degrees, and whether the fix uses it.
 */
public class ZoomSatelliteInfo {
    public String mType;
    public int mPrn;
    public int mSnr;
    /**
     * Zero when the current GSV cycle gave no second-signal SNR for this satellite, as the GSV
     * tests expect.
     */
    public int mSnr2;
    public int mAzimuth;
    public int mElevation;
    public boolean mUsedInFix;
}
