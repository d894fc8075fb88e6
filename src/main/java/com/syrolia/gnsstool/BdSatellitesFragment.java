/*
 * Charts signal strength for the BeiDou satellite list as columns, reusing the shared satellite
 * layout. onCreateView finds the ColumnView and draws once. displaySatellites turns each listed
 * satellite into a PRN label and two SNR values in list order, and getSatelliteList is the hook
 * that picks which list is read.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BdSatellitesFragment extends SatellitesFragment {

    private ColumnView column;
    private Context mcontext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gps_satellites_layout, container, false);
        // column must be set before displaySatellites, which draws into it.
        column = view.findViewById(R.id.column);
        displaySatellites();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void displaySatellites() {
        super.displaySatellites();
        int num = getSatelliteList().size();
        // PRN labels start with a blank entry
        String tempprn = " ,";
        String[] name = new String[]{"0", "20", "40", "60"};
        // Holds color resource ids, not resolved color values.
        List<Integer> color = new ArrayList<Integer>();
        int[] cnr1 = new int[num];
        int[] cnr2 = new int[num];
        color.add(R.color.colorAccent);
        color.add(R.color.colorPrimary);
        color.add(R.color.blue);
        color.add(R.color.green);
        if (num>0) {
            int i = 0;
            for (ZoomSatelliteInfo pos : getSatelliteList()) {
                tempprn = tempprn + String.valueOf(pos.mPrn);
                cnr1[i] = pos.mSnr;
                cnr2[i] = pos.mSnr2;
                tempprn = tempprn + ",";
                i++;
            }
            // Example: PRNs 3 and 7 build " ,3,7,", which splits to [" ", "3", "7"]; split drops
            // the trailing empty piece, so there is one more label than there are entries in cnr1
            // and cnr2.
            String[] prn = tempprn.split(",");
            column.updateView(prn, name, color, cnr1, cnr2);
        } else {
            // With no satellites the labels are just [" "] and the overload without SNR arrays is
            // used.
            String[] prn = tempprn.split(",");
            column.updateView(prn, name, color);
        }
    }

    /**
     * The satellites this page charts; the GPS, Galileo and GLONASS pages chart their own list.
     */
    protected List<ZoomSatelliteInfo> getSatelliteList() {
        return ZoomGpsAnalysis.getInstance().getBDList();
    }
}
