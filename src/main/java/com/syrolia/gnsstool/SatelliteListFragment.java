/*
 * Feeds every satellite known to ZoomGpsAnalysis into a single ListView. onAttach keeps the
 * Context, and onCreateView builds a SatelliteListAdapter over the fragment's own
 * satelliteInfoList and attaches it to the list view. Each later displaySatellites call refills
 * that same list from the five constellation lists and notifies the adapter. Because the adapter
 * is created only in onCreateView, displaySatellites has to run after the view exists.
 */
package com.syrolia.gnsstool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SatelliteListFragment extends SatellitesFragment {

    private static final int NUMBER_OF_COLUMN = 6;

    private Context mContext;
    private TableLayout mTable;
    private TableRow mRow;

    private ListView mListView;
    /**
     * Handed to the adapter once in onCreateView and afterwards only cleared and refilled, never
     * reassigned, so the object the adapter received stays the one that changes.
     */
    private List<ZoomSatelliteInfo> satelliteInfoList = new ArrayList<>();
    /**
     * Null until onCreateView runs; displaySatellites calls notifyDataSetChanged on it, so that
     * call needs the view to have been created first.
     */
    private SatelliteListAdapter mAdapter;
    private ScrollView scroll_list_view;


    public SatelliteListFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.satellites_list_layout, container, false);

        // mContext is already set here because the fragment lifecycle runs onAttach before
        // onCreateView.
        mAdapter = new SatelliteListAdapter(mContext, R.layout.satellite_list_item_layout, this.satelliteInfoList);
        mListView = view.findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        return view;
    }


    @Override
    public void displaySatellites() {
        super.displaySatellites();

        // Order matters: the list is refilled first and only then is the adapter told the data
        // changed, so the list view re-reads complete contents.
        initZoomSatelliteInfo();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so onCreateView can build the adapter with it.
        this.mContext = context;
    }


    private void addSatellitesInformationToTable(List<ZoomSatelliteInfo> infoList) {
        if (infoList.size() > 0) {
            for (ZoomSatelliteInfo satelliteInfo : infoList) {
                //设置行属性
                TableRow tableRow = new TableRow(mContext);

                TextView column = new TextView(mContext);
                column.setText(satelliteInfo.mType);
                column.setBackground(getResources().getDrawable(R.drawable.rounded_text, null));
                tableRow.addView(column);

                column = new TextView(mContext);
                column.setText(String.valueOf(satelliteInfo.mPrn));
                column.setBackground(getResources().getDrawable(R.drawable.rounded_text, null));
                tableRow.addView(column);

                column = new TextView(mContext);
                column.setText(String.valueOf(satelliteInfo.mSnr));
                column.setBackground(getResources().getDrawable(R.drawable.rounded_text, null));
                tableRow.addView(column);

                column = new TextView(mContext);
                column.setText(String.valueOf(satelliteInfo.mSnr2));
                column.setBackground(getResources().getDrawable(R.drawable.rounded_text, null));
                tableRow.addView(column);

                column = new TextView(mContext);
                column.setText(String.valueOf(satelliteInfo.mElevation));
                column.setBackground(getResources().getDrawable(R.drawable.rounded_text, null));
                tableRow.addView(column);

                column = new TextView(mContext);
                column.setText(String.valueOf(satelliteInfo.mAzimuth));
                column.setBackground(getResources().getDrawable(R.drawable.rounded_text, null));
                tableRow.addView(column);

            /* 将TableRow添加到表格  */
                mTable.addView(tableRow);
            }
        }
    }

    private void InitSatellitesList() {
        // Create TableLayout
        mTable = new TableLayout(mContext);

        // Set the width of column
        mTable.setStretchAllColumns(true);
        mTable.setColumnShrinkable(0, true);

        addSatellitesInformationToTable(ZoomGpsAnalysis.getInstance().getGPSList());
        addSatellitesInformationToTable(ZoomGpsAnalysis.getInstance().getBDList());
        addSatellitesInformationToTable(ZoomGpsAnalysis.getInstance().getGALILEOList());
        addSatellitesInformationToTable(ZoomGpsAnalysis.getInstance().getGLONASSList());
        addSatellitesInformationToTable(ZoomGpsAnalysis.getInstance().getSBASList());


    }

    /**
     * Rebuilds satelliteInfoList as GPS entries, then BD, GALILEO, GLONASS and SBAS, each in its
     * source list's own order, so constellations end up grouped in that sequence. The added
     * entries are the same objects ZoomGpsAnalysis holds. Example: 8 GPS, 0 BD, 5 GALILEO, 0
     * GLONASS and 1 SBAS entries give a 14-item list whose first 8 items are GPS.
     */
    private void initZoomSatelliteInfo() {

        // Clearing first stops repeated calls from piling up duplicates; the field is initialised
        // at declaration and never reassigned, so this check always passes.
        if (satelliteInfoList != null) {
            satelliteInfoList.clear();
        }

        for (ZoomSatelliteInfo mSatelliteInfo : ZoomGpsAnalysis.getInstance().getGPSList()) {
            satelliteInfoList.add(mSatelliteInfo);
        }

        for (ZoomSatelliteInfo mSatelliteInfo : ZoomGpsAnalysis.getInstance().getBDList()) {
            satelliteInfoList.add(mSatelliteInfo);
        }

        for (ZoomSatelliteInfo mSatelliteInfo : ZoomGpsAnalysis.getInstance().getGALILEOList()) {
            satelliteInfoList.add(mSatelliteInfo);
        }

        for (ZoomSatelliteInfo mSatelliteInfo : ZoomGpsAnalysis.getInstance().getGLONASSList()) {
            satelliteInfoList.add(mSatelliteInfo);
        }

        for (ZoomSatelliteInfo mSatelliteInfo : ZoomGpsAnalysis.getInstance().getSBASList()) {
            satelliteInfoList.add(mSatelliteInfo);
        }

    }
}
