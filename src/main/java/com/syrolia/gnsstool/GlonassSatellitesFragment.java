package com.syrolia.gnsstool;

import java.util.List;

/**
 * Bar chart of the GLONASS satellites from ZoomGpsAnalysis, drawn as BdSatellitesFragment draws its own.
 */
public class GlonassSatellitesFragment extends BdSatellitesFragment {
    @Override
    protected List<ZoomSatelliteInfo> getSatelliteList() {
        // This is ZoomGpsAnalysis's own list, not a copy.
        return ZoomGpsAnalysis.getInstance().getGLONASSList();
    }
}
