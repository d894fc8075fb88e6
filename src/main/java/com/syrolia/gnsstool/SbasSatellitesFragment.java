/*
 * Draws a bar chart of SBAS satellites from ZoomGpsAnalysis in a ColumnView. Each entry's mPrn
 * becomes an x-axis label, and its mSnr and mSnr2 fill the two value arrays; fixed y-axis labels
 * and four color resources are passed along with them. onCreateView binds the ColumnView and fills
 * it straight away, and later displaySatellites calls rebuild the chart from the current list.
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

public class SbasSatellitesFragment extends SatellitesFragment {

    private Context mcontext;

    private ColumnView column;

    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gps_satellites_layout, container, false);
        column = view.findViewById(R.id.column);

        // Must come after column is bound, because displaySatellites writes into it.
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
        int size = ZoomGpsAnalysis.getInstance().getSBASList().size();
        String[] axisySpan = {"0", "20", "40", "60"};// y轴坐标值
        int[] value = new int[size];// 柱状图的值
        int[] value2 = new int[size];// 柱状图的值


        List<Integer> BarColors = new ArrayList<>();
        BarColors.add(R.color.colorAccent);
        BarColors.add(R.color.colorPrimary);
        BarColors.add(R.color.blue);
        BarColors.add(R.color.green);

        // The leading placeholder label comes first, then each mPrn is appended with a comma, and
        // String.split drops the trailing empty piece. Example: mPrn 120 and 133 give " ,120,133,"
        // and the labels [" ", "120", "133"], one more label than values.
        String axisxSpan = " ,";// x轴坐标值//第一个数据无效

        if (size > 0) {
            int i = 0;
            for (ZoomSatelliteInfo mSatelliteInfo : ZoomGpsAnalysis.getInstance().getSBASList()) {
                axisxSpan += String.valueOf(mSatelliteInfo.mPrn);

                value[i] = mSatelliteInfo.mSnr;
                value2[i] = mSatelliteInfo.mSnr2;

                axisxSpan += ",";
                i++;
            }
            String[] xSpan = axisxSpan.split(",");

            column.updateView(xSpan, axisySpan, BarColors, value, value2);

        } else {
            // With no entries only the placeholder label [" "] is passed, through the overload
            // that takes no values.
            String axisxSpan1 = " ,";// x轴坐标值//第一个数据无效
            String[] xSpan = axisxSpan1.split(",");
            column.updateView(xSpan, axisySpan, BarColors);
        }
    }

}
