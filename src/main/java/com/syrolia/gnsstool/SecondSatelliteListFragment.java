/*
 * Shows every satellite from the ZoomSetSatellitesInfo singleton as rows of a ListView. onAttach
 * stores the context, and onCreateView then builds a SatelliteListAdapter over satelliteInfoList.
 * Each displaySatellites call refills that same list object from the five constellation lists and
 * tells the adapter the data changed. addSatellitesInformationToTable and InitSatellitesList build
 * a separate TableLayout of the same data, with six text cells per satellite.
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

import java.util.ArrayList;
import java.util.List;

public class SecondSatelliteListFragment extends SatellitesFragment {
    private Context mContext;
    private TableLayout mTable;
    private ListView mListView;
    private SatelliteListAdapter mAdapter;
    private ScrollView scroll_list_view;
    private TableRow mRow;
    private static final int NUMBER_OF_COLUMN = 6;
    /**
     * Backing list handed to mAdapter at creation, so it is cleared and refilled in place rather
     * than replaced; a new list object would not be seen by the adapter.
     */
    private List<ZoomSatelliteInfo>  satelliteInfoList = new ArrayList<>();
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.satellites_list_layout, container, false);
        // mContext comes from onAttach, which runs before onCreateView, so the adapter gets a
        // non-null context.
        mAdapter = new SatelliteListAdapter(mContext, R.layout.satellite_list_item_layout, satelliteInfoList);
        mListView = rootView.findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void displaySatellites() {
        // The superclass runs first, then the list is rebuilt, and only then is the adapter
        // notified, so the ListView redraws from the new contents; displaySatellites needs
        // mAdapter, so it must come after onCreateView.
        super.displaySatellites();
		initZoomSatelliteInfo();
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
	/**
	 * Appends one TableRow per satellite to mTable, with cells in the order type, PRN, SNR, second
	 * SNR, elevation, azimuth, each on the rounded_text background; an empty list adds nothing,
	 * and mTable must already exist.
	 */
	private void addSatellitesInformationToTable(List<ZoomSatelliteInfo> satellitesInfo) {
		if (satellitesInfo.size() <= 0) {
			return;
		}
		for (ZoomSatelliteInfo info : satellitesInfo) {
			TableRow mRow = new TableRow(mContext);
            TextView text = new TextView(mContext);
			text.setText(info.mType);
			text.setBackground(getResources().getDrawable(R.drawable.rounded_text,null));
			mRow.addView(text);
			text = new TextView(mContext);
			text.setText(String.valueOf(info.mPrn));
			text.setBackground(getResources().getDrawable(R.drawable.rounded_text,null));
            mRow.addView(text);
            text = new TextView(mContext);
			text.setText(String.valueOf(info.mSnr));
			text.setBackground(getResources().getDrawable(R.drawable.rounded_text,null));
            mRow.addView(text);
			 text = new TextView(mContext);
			text.setText(String.valueOf(info.mSnr2));
			text.setBackground(getResources().getDrawable(R.drawable.rounded_text,null));
            mRow.addView(text);
            text = new TextView(mContext);
			text.setText(String.valueOf(info.mElevation));
			text.setBackground(getResources().getDrawable(R.drawable.rounded_text,null));
            mRow.addView(text);
            text = new TextView(mContext);
			text.setText(String.valueOf(info.mAzimuth));
			text.setBackground(getResources().getDrawable(R.drawable.rounded_text,null));
            mRow.addView(text);
			mTable.addView(mRow);
		}
	}
	/**
	 * Creates a fresh table that stretches all columns but lets column 0 (type) shrink, then adds
	 * rows grouped GPS, BD, Galileo, GLONASS, SBAS.
	 */
	private void InitSatellitesList() {
		mTable = new TableLayout(mContext);
		mTable.setStretchAllColumns(true);
		mTable.setColumnShrinkable(0, true);

		addSatellitesInformationToTable(ZoomSetSatellitesInfo.getInstance().getGPSList());
		addSatellitesInformationToTable(ZoomSetSatellitesInfo.getInstance().getBDList());
		addSatellitesInformationToTable(ZoomSetSatellitesInfo.getInstance().getGALILEOList());
		addSatellitesInformationToTable(ZoomSetSatellitesInfo.getInstance().getGLONASSList());
		addSatellitesInformationToTable(ZoomSetSatellitesInfo.getInstance().getSBASList());
	}
	/**
	 * Flattens the five singleton lists into one in fixed order; with 3 GPS and 2 BD satellites,
	 * GPS sits at indexes 0 to 2 and BD at 3 to 4.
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
