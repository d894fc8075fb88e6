/*
 * Fills a ColumnView bar chart with GLONASS satellites from ZoomSetSatellitesInfo, at view
 * creation and on each displaySatellites call. Each entry adds its mPrn as an x-axis label and its
 * mSnr and mSnr2 to two parallel value arrays, so index i of both arrays belongs to label i + 1;
 * y-axis labels and colors are passed as null.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SecondGlonassSatellitesFragment extends SatellitesFragment {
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
        int size = ZoomSetSatellitesInfo.getInstance().getGLONASSList().size();

        int[] value = new int[size];// 柱状图的值
        int[] value2 = new int[size];// 柱状图的值

        int i = 0;

        // The x-axis labels always start with a placeholder; split drops the trailing empty piece
        // left by the final comma. Example: mPrn 5, 6 and 9 give [" ", "5", "6", "9"].
        String xSpan = " ,";
        for (ZoomSatelliteInfo mSatelliteInfo : ZoomSetSatellitesInfo.getInstance().getGLONASSList()) {

            xSpan += String.valueOf(mSatelliteInfo.mPrn);

            value[i] = mSatelliteInfo.mSnr;
            value2[i] = mSatelliteInfo.mSnr2;

            xSpan += ',';
            i++;
        }


        // Same as size > 0; with no entries only the placeholder label is passed, through the
        // overload that takes no values.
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
