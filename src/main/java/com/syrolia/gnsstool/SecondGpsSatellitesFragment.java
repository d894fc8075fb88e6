/*
 * Fills a ColumnView bar chart with GPS satellites from ZoomSetSatellitesInfo whenever
 * displaySatellites is called. Each entry gives its mPrn as an x-axis label and its mSnr and mSnr2
 * to two parallel value arrays; y-axis labels and colors are passed as null. onCreateView only
 * binds the ColumnView, so the chart is first filled by a later displaySatellites call.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SecondGpsSatellitesFragment extends SatellitesFragment {

    private Context mcontext;
    private ColumnView column;

    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gps_satellites_layout, container, false);
        column = view.findViewById(R.id.column);

        // The chart is not filled here; it stays empty until displaySatellites is called, and that
        // call needs column to be bound already.
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void displaySatellites() {
        super.displaySatellites();

        int size = ZoomSetSatellitesInfo.getInstance().getGPSList().size();
        int[] value = new int[size];// 柱状图的值
        int[] value2 = new int[size];// 柱状图的值

        int i = 0;
        // The placeholder label leads, then "mPrn," is added for each entry; split drops the
        // trailing empty piece. Example: mPrn 2 and 14 give " ,2,14," and the labels [" ", "2",
        // "14"].
        String xSpan = " ,";// x轴坐标值//第一个数据无效

        for (ZoomSatelliteInfo mSatelliteInfo : ZoomSetSatellitesInfo.getInstance().getGPSList()) {
            xSpan += String.valueOf(mSatelliteInfo.mPrn);

            value[i] = mSatelliteInfo.mSnr;
            value2[i] = mSatelliteInfo.mSnr2;

            xSpan += ',';
            i++;
        }

        // value.length equals the GPS list size, so an empty list sends only the placeholder
        // label, through the overload that takes no values.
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
