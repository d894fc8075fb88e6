/*
 * Plots all satellites from the ZoomGpsAnalysis singleton on a SatellitesView sky chart.
 * onCreateView only finds the view. Each displaySatellites call merges the five constellation
 * lists into satelliteInfoList and draws them, or draws with no satellites when the merged list is
 * empty. displaySatellites depends on satellitesview, so it must run after onCreateView.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StarSkyFragment extends SatellitesFragment {
	 private SatellitesView satellitesview;
    private Context mcontext;
	private static final int NUMBER_OF_SATELLITES_TYPE = 5;
	/**
	 * Cleared and refilled on every refresh rather than replaced, then passed to the view.
	 */
	private List<ZoomSatelliteInfo>  satelliteInfoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.star_sky_base_layout, container, false);
		satellitesview = rootView.findViewById(R.id.column);

        return rootView;
    }
	@Override
    public void displaySatellites() {
		// Superclass work runs first, then the list is rebuilt and drawn, so each draw uses the
		// current singleton contents.
		super.displaySatellites();
		initZoomSatelliteInfo();
		showSatellites();
	 }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }
	/**
	 * An empty merged list selects the updateView(mcontext) overload instead of passing an empty
	 * list.
	 */
	private void showSatellites() {
		if (satelliteInfoList.size() > 0) {
			satellitesview.updateView(mcontext, satelliteInfoList);
		} else {
			satellitesview.updateView(mcontext);
		}
	}
	/**
	 * Merges GPS, BD, Galileo, GLONASS and SBAS lists from ZoomGpsAnalysis in that order; 4 GPS
	 * and 1 SBAS give GPS at indexes 0 to 3 and SBAS at 4.
	 */
	private void initZoomSatelliteInfo() {
		if (satelliteInfoList != null) {
			satelliteInfoList.clear();
		}
		for(ZoomSatelliteInfo info : ZoomGpsAnalysis.getInstance().getGPSList()) {
			satelliteInfoList.add(info);
		}
		for(ZoomSatelliteInfo info : ZoomGpsAnalysis.getInstance().getBDList()) {
			satelliteInfoList.add(info);
		}
		for(ZoomSatelliteInfo info : ZoomGpsAnalysis.getInstance().getGALILEOList()) {
			satelliteInfoList.add(info);
		}
		for(ZoomSatelliteInfo info : ZoomGpsAnalysis.getInstance().getGLONASSList()) {
			satelliteInfoList.add(info);
		}
		for(ZoomSatelliteInfo info : ZoomGpsAnalysis.getInstance().getSBASList()) {
			satelliteInfoList.add(info);
		}
	}
}
