package com.syrolia.gnsstool;

import java.util.List;

/**
 * Bar chart of the GPS satellites from ZoomGpsAnalysis, drawn as BdSatellitesFragment draws its own.
 */
public class GpsSatellitesFragment extends BdSatellitesFragment {
    @Override
    protected List<ZoomSatelliteInfo> getSatelliteList() {
        return ZoomGpsAnalysis.getInstance().getGPSList();
    }
}
