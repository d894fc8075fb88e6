/*
 * Plots all satellites from the ZoomSetSatellitesInfo singleton on a SatellitesView sky chart.
 * onCreateView only finds the view. Each displaySatellites call merges the five constellation
 * lists into satelliteInfoList and passes it to the view, or calls the no-list overload when it is
 * empty. displaySatellites uses satellitesview, so it needs the view to be created first.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SecondStarSkyFragment extends SatellitesFragment {
	 private SatellitesView satellitesview;
    private Context mcontext;
	private static final int NUMBER_OF_SATELLITES_TYPE = 5;
	/**
	 * Reused between refreshes: cleared and refilled, then passed to the view each time.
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
		// Superclass work runs first, then the list is rebuilt before it is drawn, so the chart
		// never shows the previous refresh.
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
	 * An empty list selects updateView(mcontext) with no satellites instead of passing an empty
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
	 * Appends GPS, BD, Galileo, GLONASS and SBAS entries in that order, so chart input keeps this
	 * constellation grouping.
	 */
	private void initZoomSatelliteInfo() {
		if (satelliteInfoList != null) {
			satelliteInfoList.clear();
		}
		for(ZoomSatelliteInfo info : ZoomSetSatellitesInfo.getInstance().getGPSList()) {
			satelliteInfoList.add(info);
		}
		for(ZoomSatelliteInfo info : ZoomSetSatellitesInfo.getInstance().getBDList()) {
			satelliteInfoList.add(info);
		}
		for(ZoomSatelliteInfo info : ZoomSetSatellitesInfo.getInstance().getGALILEOList()) {
			satelliteInfoList.add(info);
		}
		for(ZoomSatelliteInfo info : ZoomSetSatellitesInfo.getInstance().getGLONASSList()) {
			satelliteInfoList.add(info);
		}
		for(ZoomSatelliteInfo info : ZoomSetSatellitesInfo.getInstance().getSBASList()) {
			satelliteInfoList.add(info);
		}
	}
}
