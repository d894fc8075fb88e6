package com.syrolia.gnsstool;

import java.util.List;

/**
 * Bar chart of the GALILEO satellites from ZoomGpsAnalysis, drawn as BdSatellitesFragment draws its own.
 */
public class GalileoSatellitesFragment extends BdSatellitesFragment {
    @Override
    protected List<ZoomSatelliteInfo> getSatelliteList() {
        // This is ZoomGpsAnalysis's own list, not a copy.
        return ZoomGpsAnalysis.getInstance().getGALILEOList();
    }
}
