/*
 * Fills a ColumnView bar chart with GALILEO satellites from ZoomSetSatellitesInfo, when the view
 * is created and on every later displaySatellites call. Each mPrn becomes an x-axis label, and
 * mSnr and mSnr2 go into two parallel value arrays; null is passed for the y-axis labels and
 * colors.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SecondGalileoSatellitesFragment extends SatellitesFragment {
    private Context mcontext;

    private ColumnView column;

    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gps_satellites_layout, container, false);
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
        int size = ZoomSetSatellitesInfo.getInstance().getGALILEOList().size();
        int[] value = new int[size];// 柱状图的值
        int[] value2 = new int[size];// 柱状图的值


        // Placeholder first, then "mPrn," for each entry; split removes the trailing empty piece.
        // Example: one entry with mPrn 11 gives " ,11," and the labels [" ", "11"].
        String xSpan = " ,";// x轴坐标值//第一个数据无效
        int i = 0;

        for (ZoomSatelliteInfo mSatelliteInfo : ZoomSetSatellitesInfo.getInstance().getGALILEOList()) {
            xSpan += String.valueOf(mSatelliteInfo.mPrn);

            value[i] = mSatelliteInfo.mSnr;
            value2[i] = mSatelliteInfo.mSnr2;

            xSpan += ',';
            i++;
        }

        // An empty source list leaves value with length 0, so only the placeholder label is sent,
        // with no values.
        if (value.length > 0) {
            String[] ss = xSpan.split(",");
            column.updateView(ss, null, null, value, value2);
        } else {
            String xSpan1 = " ,";// x轴坐标值//第一个数据无效
            String[] xSpan2 = xSpan1.split(",");
            column.updateView(xSpan2, null, null);
        }
    }
}
