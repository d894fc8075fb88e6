/*
 * Keeps one shared, per-constellation snapshot of visible satellites, with running totals of
 * satellites seen, used in the fix and with a usable signal. getInstance hands out a single lazily
 * created object. SetSatellitesInfo(GnssStatus) rebuilds the whole snapshot from one status report
 * by clearing everything first. SetSatellitesInfo(GpsSatellite) only appends one satellite, sorted
 * by PRN range, and leaves the counts alone. Callers read the results through the list getters and
 * the three count getters, which reflect whichever fill call ran last.
 */
package com.syrolia.gnsstool;

import android.location.GnssStatus;
import android.location.GpsSatellite;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:   更新卫星列表
 * SetSatellitesInfo：     得到卫星信息SV列表
 */

public class ZoomSetSatellitesInfo {

    /**
     * Number of distinct satellites added by the GnssStatus path; a repeated svid within one
     * constellation is counted once.
     */
    private int mTotalSatNum;
    /**
     * Counts only first-seen entries whose usedInFix was true; a repeat entry never changes it,
     * even if that entry is used in the fix.
     */
    private int mFixSatNum;
    /**
     * Counts first-seen entries whose whole-number signal strength is above 15.
     */
    private int mValidNum;


    /**
     * One list per constellation; entries are only appended and removed all at once by
     * clearSatellites.
     */
    private List<ZoomSatelliteInfo> GPSList = new ArrayList<ZoomSatelliteInfo>();
    private List<ZoomSatelliteInfo> SBASList = new ArrayList<ZoomSatelliteInfo>();
    private List<ZoomSatelliteInfo> BDList = new ArrayList<ZoomSatelliteInfo>();
    private List<ZoomSatelliteInfo> GALILEOList = new ArrayList<ZoomSatelliteInfo>();
    private List<ZoomSatelliteInfo> GLONASSList = new ArrayList<ZoomSatelliteInfo>();

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static volatile ZoomSetSatellitesInfo mZoomSetSatellitesInfo;
    /**
     * The null check runs inside the lock, so concurrent first calls still produce one object.
     */
    public static ZoomSetSatellitesInfo getInstance(){
        synchronized (ZoomGpsAnalysis.class){
            if (mZoomSetSatellitesInfo == null){
                mZoomSetSatellitesInfo = new ZoomSetSatellitesInfo();
            }
        }
        return mZoomSetSatellitesInfo;
    }

    /**
     * Walks every entry in the report and files it under its constellation. Any constellation type
     * other than the five handled here, such as QZSS, is skipped and not counted.
     */
    public void SetSatellitesInfo(GnssStatus gnssStatus) {
        // Clearing first makes each report replace the previous snapshot instead of adding to it;
        // without it the counters would keep rising across reports.
        clearSatellites();
        for (int i=0; i < gnssStatus.getSatelliteCount();i++){
            if (gnssStatus.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS){
                ZoomSatelliteInfo satelliteInfo = new ZoomSatelliteInfo();
                satelliteInfo.mType = "GPS";
                satelliteInfo.mPrn = gnssStatus.getSvid(i);
                // The cast truncates, so 38.9 dB-Hz is stored as 38 and 15.9 as 15, which then
                // fails the "above 15" test below.
                satelliteInfo.mSnr = (int) gnssStatus.getCn0DbHz(i);
                satelliteInfo.mSnr2 = 0;
                satelliteInfo.mAzimuth = (int) gnssStatus.getAzimuthDegrees(i);
                satelliteInfo.mElevation = (int) gnssStatus.getElevationDegrees(i);
                satelliteInfo.mUsedInFix = gnssStatus.usedInFix(i);
                // A report can list the same svid more than once for a constellation. For example,
                // GPS svid 5 at 38.7 and again at 30.2: the first becomes a new entry with mSnr
                // 38, and the second only sets that entry's mSnr2 to 30.
                boolean flag = true;
                for (int j=0;j<GPSList.size();j++){
                    if (GPSList.get(j).mPrn == satelliteInfo.mPrn){
                        // The loop does not stop at a match; it keeps scanning, though only one
                        // stored entry per svid can exist because only first-seen entries are
                        // added.
                        GPSList.get(j).mSnr2 = satelliteInfo.mSnr;
                        flag = false;
                    }
                }
                // Only a new svid is added and counted; the repeat's own usedInFix and azimuth are
                // dropped.
                if (flag){
                    GPSList.add(satelliteInfo);
                    mTotalSatNum ++;
                    if (satelliteInfo.mUsedInFix){
                        mFixSatNum ++;
                    }
                    // Strictly greater, so a stored strength of exactly 15 is not counted as
                    // valid.
                    if (satelliteInfo.mSnr > 15){
                        mValidNum ++;
                    }
                }
            }else if (gnssStatus.getConstellationType(i) == GnssStatus.CONSTELLATION_SBAS){
                // Same steps as the GPS branch, applied to SBAS entries and their own list.
                ZoomSatelliteInfo satelliteInfo = new ZoomSatelliteInfo();
                satelliteInfo.mType = "SBAS";
                satelliteInfo.mPrn = gnssStatus.getSvid(i);
                satelliteInfo.mSnr = (int) gnssStatus.getCn0DbHz(i);
                satelliteInfo.mSnr2 = 0;
                satelliteInfo.mAzimuth = (int) gnssStatus.getAzimuthDegrees(i);
                satelliteInfo.mElevation = (int) gnssStatus.getElevationDegrees(i);
                satelliteInfo.mUsedInFix = gnssStatus.usedInFix(i);
                boolean flag = true;
                for (int j=0;j<SBASList.size();j++){
                    if (SBASList.get(j).mPrn == satelliteInfo.mPrn){
                        SBASList.get(j).mSnr2 = satelliteInfo.mSnr;
                        flag = false;
                    }
                }
                if (flag){
                    SBASList.add(satelliteInfo);
                    mTotalSatNum ++;
                    if (satelliteInfo.mUsedInFix){
                        mFixSatNum ++;
                    }
                    if (satelliteInfo.mSnr > 15){
                        mValidNum ++;
                    }
                }
            }else if (gnssStatus.getConstellationType(i) == GnssStatus.CONSTELLATION_GLONASS){
                // Same steps as the GPS branch, for GLONASS; svids are matched only against other
                // GLONASS entries.
                ZoomSatelliteInfo satelliteInfo = new ZoomSatelliteInfo();
                satelliteInfo.mType = "GLONASS";
                satelliteInfo.mPrn = gnssStatus.getSvid(i);
                satelliteInfo.mSnr = (int) gnssStatus.getCn0DbHz(i);
                satelliteInfo.mSnr2 = 0;
                satelliteInfo.mAzimuth = (int) gnssStatus.getAzimuthDegrees(i);
                satelliteInfo.mElevation = (int) gnssStatus.getElevationDegrees(i);
                satelliteInfo.mUsedInFix = gnssStatus.usedInFix(i);
                boolean flag = true;
                for (int j=0;j<GLONASSList.size();j++){
                    if (GLONASSList.get(j).mPrn == satelliteInfo.mPrn){
                        GLONASSList.get(j).mSnr2 = satelliteInfo.mSnr;
                        flag = false;
                    }
                }
                if (flag){
                    GLONASSList.add(satelliteInfo);
                    mTotalSatNum ++;
                    if (satelliteInfo.mUsedInFix){
                        mFixSatNum ++;
                    }
                    if (satelliteInfo.mSnr > 15){
                        mValidNum ++;
                    }
                }
            }else if (gnssStatus.getConstellationType(i) == GnssStatus.CONSTELLATION_BEIDOU){
                // Same steps as the GPS branch, for BeiDou, stored with type "BD".
                ZoomSatelliteInfo satelliteInfo = new ZoomSatelliteInfo();
                satelliteInfo.mType = "BD";
                satelliteInfo.mPrn = gnssStatus.getSvid(i);
                satelliteInfo.mSnr = (int) gnssStatus.getCn0DbHz(i);
                satelliteInfo.mSnr2 = 0;
                satelliteInfo.mAzimuth = (int) gnssStatus.getAzimuthDegrees(i);
                satelliteInfo.mElevation = (int) gnssStatus.getElevationDegrees(i);
                satelliteInfo.mUsedInFix = gnssStatus.usedInFix(i);
                boolean flag = true;
                for (int j=0;j<BDList.size();j++){
                    if (BDList.get(j).mPrn == satelliteInfo.mPrn){
                        BDList.get(j).mSnr2 = satelliteInfo.mSnr;
                        flag = false;
                    }
                }
                if (flag){
                    BDList.add(satelliteInfo);
                    mTotalSatNum ++;
                    if (satelliteInfo.mUsedInFix){
                        mFixSatNum ++;
                    }
                    if (satelliteInfo.mSnr > 15){
                        mValidNum ++;
                    }
                }
            }else if (gnssStatus.getConstellationType(i) == GnssStatus.CONSTELLATION_GALILEO){
                // Same steps as the GPS branch, for Galileo.
                ZoomSatelliteInfo satelliteInfo = new ZoomSatelliteInfo();
                satelliteInfo.mType = "GALILEO";
                satelliteInfo.mPrn = gnssStatus.getSvid(i);
                satelliteInfo.mSnr = (int) gnssStatus.getCn0DbHz(i);
                satelliteInfo.mSnr2 = 0;
                satelliteInfo.mAzimuth = (int) gnssStatus.getAzimuthDegrees(i);
                satelliteInfo.mElevation = (int) gnssStatus.getElevationDegrees(i);
                satelliteInfo.mUsedInFix = gnssStatus.usedInFix(i);
                boolean flag = true;
                for (int j=0;j<GALILEOList.size();j++){
                    if (GALILEOList.get(j).mPrn == satelliteInfo.mPrn){
                        GALILEOList.get(j).mSnr2 = satelliteInfo.mSnr;
                        flag = false;
                    }
                }
                if (flag){
                    GALILEOList.add(satelliteInfo);
                    mTotalSatNum ++;
                    if (satelliteInfo.mUsedInFix){
                        mFixSatNum ++;
                    }
                    if (satelliteInfo.mSnr > 15){
                        mValidNum ++;
                    }
                }
            }
        }
    }

    /**
     * Classifies one satellite only by its PRN number and appends it. This path does not clear the
     * lists, does not merge repeated PRNs and does not change any counter. The lists therefore
     * grow across calls until clearSatellites runs.
     */
    public void SetSatellitesInfo(GpsSatellite gpsSatellite) {

        ZoomSatelliteInfo satelliteInfo = new ZoomSatelliteInfo();

        //按PRN范围区分卫星系统
        if (gpsSatellite.getPrn()>0 && gpsSatellite.getPrn()< 33){
            // PRN 1 to 32.
            satelliteInfo.mType = "GPS";
            satelliteInfo.mPrn = gpsSatellite.getPrn();
            satelliteInfo.mSnr = (int) gpsSatellite.getSnr();
            satelliteInfo.mSnr2 = 0;
            satelliteInfo.mAzimuth = (int) gpsSatellite.getAzimuth();
            satelliteInfo.mElevation = (int) gpsSatellite.getElevation();
            satelliteInfo.mUsedInFix = gpsSatellite.usedInFix();
            GPSList.add(satelliteInfo);
        }else if (32 < gpsSatellite.getPrn() && gpsSatellite.getPrn() < 65){
            // PRN 33 to 64.
            satelliteInfo.mType = "SBAS";
            satelliteInfo.mPrn = gpsSatellite.getPrn();
            satelliteInfo.mSnr = (int) gpsSatellite.getSnr();
            satelliteInfo.mSnr2 = 0;
            satelliteInfo.mAzimuth = (int) gpsSatellite.getAzimuth();
            satelliteInfo.mElevation = (int) gpsSatellite.getElevation();
            satelliteInfo.mUsedInFix = gpsSatellite.usedInFix();
            SBASList.add(satelliteInfo);
        }else if (64 < gpsSatellite.getPrn() && gpsSatellite.getPrn() < 97) {
            // PRN 65 to 96.
            satelliteInfo.mType = "GLONASS";
            satelliteInfo.mPrn = gpsSatellite.getPrn();
            satelliteInfo.mSnr = (int) gpsSatellite.getSnr();
            satelliteInfo.mSnr2 = 0;
            satelliteInfo.mAzimuth = (int) gpsSatellite.getAzimuth();
            satelliteInfo.mElevation = (int) gpsSatellite.getElevation();
            satelliteInfo.mUsedInFix = gpsSatellite.usedInFix();
            GLONASSList.add(satelliteInfo);
        }else if (300 < gpsSatellite.getPrn() && gpsSatellite.getPrn() < 317) {
            // PRN 301 to 316. Because the ranges do not overlap, testing this before the BeiDou
            // range does not change the result.
            satelliteInfo.mType = "GALILEO";
            satelliteInfo.mPrn = gpsSatellite.getPrn();
            satelliteInfo.mSnr = (int) gpsSatellite.getSnr();
            satelliteInfo.mSnr2 = 0;
            satelliteInfo.mAzimuth = (int) gpsSatellite.getAzimuth();
            satelliteInfo.mElevation = (int) gpsSatellite.getElevation();
            satelliteInfo.mUsedInFix = gpsSatellite.usedInFix();
            GALILEOList.add(satelliteInfo);
        }else if (200 < gpsSatellite.getPrn() && gpsSatellite.getPrn() < 262) {
            // PRN 201 to 261. Any PRN outside all five ranges, such as 0, 100 or 280, matches no
            // branch, and the new object is dropped unstored.
            satelliteInfo.mType = "BD";
            satelliteInfo.mPrn = gpsSatellite.getPrn();
            satelliteInfo.mSnr = (int) gpsSatellite.getSnr();
            satelliteInfo.mSnr2 = 0;
            satelliteInfo.mAzimuth = (int) gpsSatellite.getAzimuth();
            satelliteInfo.mElevation = (int) gpsSatellite.getElevation();
            satelliteInfo.mUsedInFix = gpsSatellite.usedInFix();
            BDList.add(satelliteInfo);
        }

    }

    /**
     * Resets both the lists and the counters together, so the counts never describe satellites
     * that are no longer listed.
     */
    public void clearSatellites(){
        GPSList.clear();
        SBASList.clear();
        BDList.clear();
        GALILEOList.clear();
        GLONASSList.clear();

        mTotalSatNum = 0;
        mFixSatNum = 0;
        mValidNum = 0;
    }

    /**
     * Returns the live list, not a copy, so its contents change the next time either fill method
     * or clearSatellites runs.
     */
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

    /**
     * Counts only what the GnssStatus path added; it stays 0 after filling through the
     * GpsSatellite path alone.
     */
    public int getTotalSatellitesCount(){
        return mTotalSatNum;
    }

    /**
     * Counts first-seen satellites that were used in the fix.
     */
    public int getFixedSatellitesCount(){
        return mFixSatNum;
    }

    /**
     * Counts first-seen satellites whose stored strength is above 15.
     */
    public int getValidSatellitesCount(){
        return mValidNum;
    }

}
