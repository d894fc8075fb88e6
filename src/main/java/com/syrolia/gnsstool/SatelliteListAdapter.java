/*
 * Builds one list row per ZoomSatelliteInfo. Each row shows the type, PRN, the mSnr and mSnr2
 * values in the L1 and L2 columns, elevation and azimuth.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SatelliteListAdapter extends ArrayAdapter {
    /**
     * Layout inflated for every row.
     */
    private final int resourceId;
    private Context mcontext;

    public SatelliteListAdapter(Context context,int textViewResourceId,List<ZoomSatelliteInfo> objects){
        super(context,textViewResourceId,objects);
        resourceId = textViewResourceId;
        mcontext = context;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        // Items must be ZoomSatelliteInfo, matching the constructor's list type.
        ZoomSatelliteInfo satellite = (ZoomSatelliteInfo) getItem(position);
        // A new row is inflated on each call; convertView is not reused.
        View view = LayoutInflater.from(mcontext).inflate(resourceId,null);
        TextView type_item = view.findViewById(R.id.satellite_type_item);
        TextView prn_item = view.findViewById(R.id.satellite_prn_item);
        TextView l1_item = view.findViewById(R.id.satellite_l1_item);
        TextView l2_item = view.findViewById(R.id.satellite_l2_item);
        TextView elevation_item = view.findViewById(R.id.satellite_elevation_item);
        TextView azimuth_item = view.findViewById(R.id.satellite_azimuth_item);
        type_item.setText(satellite.mType);
        // String.valueOf keeps setText from treating the number as a string resource id.
        prn_item.setText(String.valueOf(satellite.mPrn));
        l1_item.setText(String.valueOf(satellite.mSnr));
        l2_item.setText(String.valueOf(satellite.mSnr2));
        elevation_item.setText(String.valueOf(satellite.mElevation));
        azimuth_item.setText(String.valueOf(satellite.mAzimuth));
        return view;
    }
}
