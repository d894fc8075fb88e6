/*
 * Draws the SBAS satellites from ZoomSetSatellitesInfo as a ColumnView chart. The first draw
 * happens in onCreateView once the column view is found, and each later displaySatellites call
 * rebuilds the PRN labels and the two SNR arrays.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SecondSbasSatellitesFragment extends SatellitesFragment {
    private Context mcontext;
	private ColumnView column;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gps_satellites_layout, container, false);
		column = rootView.findViewById(R.id.column);

        // Called here because displaySatellites writes to column, which exists only after
        // inflation.
        displaySatellites();
        return rootView;
    }
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
     public void displaySatellites() {
		 super.displaySatellites();
		int size = ZoomSetSatellitesInfo.getInstance().getSBASList().size();
		int[] snr = new int[size];
        int[] snr2 = new int[size];
		// The leading " ," reserves label slot 0 so that PRN i lands at split index i+1; PRNs 120
		// and 123 build " ,120,123,", which splits to [" ", "120", "123"] because String.split
		// drops trailing empty strings, while snr[0] and snr[1] line up with them.
		String satellitesString = " ,";
        if(size>0) {
			int i = 0;
			for (ZoomSatelliteInfo info : ZoomSetSatellitesInfo.getInstance().getSBASList()) {
				satellitesString += String.valueOf(info.mPrn);
				snr[i] = info.mSnr;
                snr2[i] = info.mSnr2;
				satellitesString += ",";
				i++;
			}
			String[] splitString = satellitesString.split(",");

			column.updateView(splitString,null,null,snr,snr2);
		} else {
			// With no satellites, " ,," splits to just [" "], and the overload without SNR arrays
			// is used.
			satellitesString += ",";
			String[] splitString = satellitesString.split(",");

			column.updateView(splitString,null,null);
		}
	 }
}
