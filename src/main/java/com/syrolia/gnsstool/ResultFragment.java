/*
 * Shows the current GNSS position, accuracy, fix state, differential age and satellite counts,
 * with a tabbed pager of satellite pages beneath them. GnssListener callbacks write formatted
 * strings into the m-prefixed fields and into mMyLocationInfo. A Handler created in onCreateView
 * later copies those strings into the TextViews and asks the current pager page to redraw its
 * satellites. Update requests are posted only when more than DISPLAY_TIME ms have passed since the
 * last one. NMEA sentences go to processGGAMessages when useSecondFragment is set, otherwise to
 * processNmeaMessages. The update paths use the views, mMyLocationInfo, mMainActivity and
 * mHandler, which onCreateView sets.
 */
package com.syrolia.gnsstool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ResultFragment extends SettingBaseFragment implements GnssListener  {

    private TextView longitude_value;
    private TextView latitude_value;
    private TextView height_value;

    private TextView horizontal_accuracy_value;
    private TextView vertical_accuracy_value;
    private TextView position_state_value;
    private TextView satellite_num_value;
    private TextView diff_age_value;
    private TextView diff_data_value;


    /**
     * When true, coordinates and height come from the Location in updateLocationInformation.
     * processNmeaMessages sets it false once a GGA carries a hemisphere letter, although
     * useSecondFragment still lets Location values through.
     */
    private boolean useLocalvalue = true;
    /**
     * Set true by a GST with at least 8 non-empty fields. This stops Location accuracies from
     * overwriting the NMEA ones, unless useSecondFragment is set.
     */
    private boolean useNmeaaccu = false;
    /**
     * Picks the Second* page set and the GGA-only NMEA path when true, or the other page set and
     * the full NMEA path when false. When true it also lets every Location value be written.
     */
    private boolean useSecondFragment = true;
    private TabLayout tabLayout;
    private ViewPager viewpager;
    /**
     * Index of the page the adapter last made primary, returned by getCurrentPagerIdx.
     */
    private int position = 0;
    private int resetcount = 0;
    /**
     * Pager pages in tab order. initFragment fills it and MPagerAdapter reads it by index.
     */
    private ArrayList fragmentList  = new ArrayList();
    private String[] fragmentTitles;

    private GnssContainer mGpsContainer;
    /**
     * Time in ms when an update request was last allowed. It is shared by onGnssStatusChanged and
     * processNmeaMessages, so both count against the same DISPLAY_TIME window.
     */
    private long currentTime;
    private static final long DISPLAY_TIME = 500;
    private Handler mHandler;
    private static final int  MSG_UPDATE_FRAGMENT = 1;
    private MainActivity mMainActivity;
    /**
     * Strings waiting for updateViews. While one is still null, its TextView keeps whatever text
     * it already has.
     */
    private String mLongitude;
    private String mLatitude;
    private String mHeight;
    private String mHorizontal;
    private String mVertical;
    private String mDiffAge;
    private String mPositionState;
    private String mSatelliteNum;
    private String mDiffData;

    private Activity mActivity;
    /**
     * Hemisphere letters from the last GGA that had one, appended to the formatted coordinates.
     * They stay N and E until such a sentence arrives.
     */
    private String NorS = "N";
    private String WorE = "E";
    private NtripClient mResultNtripClient;
    /**
     * A second copy of the displayed values. It is created in onCreateView and set back to its
     * defaults by resetMyLocationInfo.
     */
    private ZMLocationInfo mMyLocationInfo;

    /**
     * Holds the values as strings: "0" for numbers, "0/0" for satellites and the not-located text
     * for state. The constructor calls the fragment's getString, so it must be built while the
     * fragment is attached.
     */
    class ZMLocationInfo{
        private String longitude;
        private String latitude;
        private String height;
        private String horizontal;
        private String vertical;
        private String diffAge;
        private String positionState;
        private String satelliteNum;
        public ZMLocationInfo(){
            longitude = "0";
            latitude = "0";
            height = "0";
            horizontal = "0";
            vertical = "0";
            diffAge = "0";
            positionState = getString(R.string.string_syrolia_gnss_position_not_located);
            satelliteNum = "0/0";
        }
    }

    /**
     * Restores the constructor defaults. The m-prefixed display strings are left unchanged, so the
     * screen keeps its last values after a short GGA.
     */
    private void resetMyLocationInfo(){
        if(mMyLocationInfo!=null){
            mMyLocationInfo.longitude = "0";
            mMyLocationInfo.latitude = "0";
            mMyLocationInfo.height = "0";
            mMyLocationInfo.horizontal = "0";
            mMyLocationInfo.vertical = "0";
            mMyLocationInfo.diffAge = "0";
            mMyLocationInfo.positionState = getString(R.string.string_syrolia_gnss_position_not_located);
            mMyLocationInfo.satelliteNum = "0/0";
        }
    }



    /**
     * Binds the result TextViews and takes the GNSS container and NTRIP client from the host
     * activity. It then sizes the pager, applies the satellite display setting and creates the
     * update Handler.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View view =  inflater.inflate(R.layout.fragment_result,null,false);
        longitude_value = view.findViewById(R.id.result_longitude_value);
        latitude_value = view.findViewById(R.id.result_latitude_value);
        height_value = view.findViewById(R.id.result_height_value);
        horizontal_accuracy_value = view.findViewById(R.id.result_horizontal_accuracy_value);
        vertical_accuracy_value = view.findViewById(R.id.result_vertical_accuracy_value);
        position_state_value = view.findViewById(R.id.result_position_state_value);
        satellite_num_value = view.findViewById(R.id.result_satellite_num_value);
        diff_age_value = view.findViewById(R.id.result_diff_age_value);
        diff_data_value = view.findViewById(R.id.result_diff_data_value);
        // The cast throws ClassCastException if the host is not a MainActivity.
        mMainActivity = (MainActivity)getActivity();
        mGpsContainer = mMainActivity.getGnssContainer();
        mResultNtripClient = mMainActivity.getNtripClient();

        tabLayout = view.findViewById(R.id.tab_layout);
        viewpager = view.findViewById(R.id.view_pager);
        mMyLocationInfo = new ZMLocationInfo();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;

        // The pager height is half of the longer display side minus 65 pixels. For a 1080x2340
        // display that is 2340/2 - 65 = 1105.
        int longerSide = width > height?width:height;

        ViewGroup.LayoutParams params = viewpager.getLayoutParams();
        params.height = longerSide/2-65;

        viewpager.setLayoutParams(params);

        changeDisplaySatellitesInformation();
        initGnssContainer();
        currentTime = System.currentTimeMillis();
        // A Handler built without a Looper binds to the calling thread's Looper, here the main
        // thread, so handleMessage may touch views.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                    case MSG_UPDATE_FRAGMENT:
                        // Any exception from updating the views, or from casting the current page
                        // to SatellitesFragment, is printed and not propagated.
                        try{
                            updateViews();
                            ((SatellitesFragment) viewpager.
                                getAdapter().
                                instantiateItem(viewpager,viewpager.getCurrentItem())).
                                displaySatellites();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        };

        return view;
    }

    /**
     * INVISIBLE hides the tabs and pager but keeps their space in the layout. It needs tabLayout
     * and viewpager to be bound first.
     */
    public void changeDisplaySatellitesInformation(){
        if(mMainActivity.getIsDisplaySatellitesInf()){
            tabLayout.setVisibility(View.VISIBLE);
            viewpager.setVisibility(View.VISIBLE);
        }else{
            tabLayout.setVisibility(View.INVISIBLE);
            viewpager.setVisibility(View.INVISIBLE);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        // initFragment must run before the adapter is set, because getCount and getPageTitle read
        // fragmentList and fragmentTitles.
        MPagerAdapter mp = new MPagerAdapter(getChildFragmentManager());
        initFragment();
        tabLayout.setupWithViewPager(viewpager);
        viewpager.setAdapter(mp);
        // Keeps one page on each side of the current one alive.
        viewpager.setOffscreenPageLimit(1);
    }

    /**
     * Each TextView changes only once its string has been received. It runs on the Handler's
     * thread.
     */
    private void updateViews(){
        if(mLongitude!=null)longitude_value.setText(mLongitude);
        if(mLatitude!=null)latitude_value.setText(mLatitude);
        if(mHeight!=null)height_value.setText(mHeight);
        if(mHorizontal!=null)horizontal_accuracy_value.setText(mHorizontal);
        if(mVertical!=null)vertical_accuracy_value.setText(mVertical);
        if(mDiffAge!=null)diff_age_value.setText(mDiffAge);
        if(mPositionState!=null)position_state_value.setText(mPositionState);
        if(mSatelliteNum != null)satellite_num_value.setText(mSatelliteNum);
    }

    public int getCurrentPagerIdx(){
        return position;
    }

    /**
     * Serves pages from fragmentList by index and records which page is primary.
     */
    private class MPagerAdapter extends FragmentStatePagerAdapter{

        public MPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position){
            return (Fragment)fragmentList.get(position);
        }

        @Override
        public int getCount(){
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container,int position){
            return super.instantiateItem(container,position);
        }

        @Override
        public CharSequence getPageTitle(int position1){
            int p;
            // An index greater than the number of titles maps to the last title. With seven
            // titles, 9 gives index 6.
            if(position1 > fragmentTitles.length){
                p = fragmentTitles.length-1;
            }else{
                p = position1;
            }
            return fragmentTitles[p];
        }

        @Override
        public void setPrimaryItem(ViewGroup container,int position,Object object){
            // This runs when the pager settles on a page, so position follows the visible tab.
            ResultFragment.this.position = position;
            super.setPrimaryItem(container,position,object);
        }

        private int indexOfFragments(Object object){
            if(object instanceof Fragment){
                return fragmentList.indexOf(object);
            }
            return  -1;
        }
    }



    /**
     * The order of pages must match the order of titles in fragmentTitles, because getPageTitle
     * looks them up by the same index.
     */
    private void initFragment(){
        // Clearing keeps a repeated call from appending a second set of seven pages.
        fragmentList.clear();
        if(useSecondFragment){
            fragmentList.add(new SecondGpsSatellitesFragment());
            fragmentList.add(new SecondBdSatellitesFragment());
            fragmentList.add(new SecondGalileoSatellitesFragment());
            fragmentList.add(new SecondGlonassSatellitesFragment());
            fragmentList.add(new SecondSbasSatellitesFragment());
            fragmentList.add(new SecondSatelliteListFragment());
            fragmentList.add(new SecondStarSkyFragment());
        }else{
            fragmentList.add(new GpsSatellitesFragment());
            fragmentList.add(new BdSatellitesFragment());
            fragmentList.add(new GalileoSatellitesFragment());
            fragmentList.add(new GlonassSatellitesFragment());
            fragmentList.add(new SbasSatellitesFragment());
            fragmentList.add(new SatelliteListFragment());
            fragmentList.add(new StarSkyFragment());
        }
        // getString needs the fragment to be attached, so this runs from onViewCreated.
        fragmentTitles = new String[] {
                getString(R.string.string_syrolia_satellite_type_gps),
                getString(R.string.string_syrolia_satellite_type_bd),
                getString(R.string.string_syrolia_satellite_type_galileo),
                getString(R.string.string_syrolia_satellite_type_glonass),
                getString(R.string.string_syrolia_satellite_type_sbas),
                getString(R.string.string_syrolia_satellite_list),
                getString(R.string.string_syrolia_star_sky)
        };
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mActivity = (Activity)context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onCreateView reassigns mGpsContainer from MainActivity, so a value set before it runs is
     * replaced.
     */
    public void setGpsContainer(GnssContainer container){
        mGpsContainer = container;
    }

    /**
     * Like setGpsContainer, onCreateView overwrites this with MainActivity's client.
     */
    public void setResultNtripClient(NtripClient resultNtripClient){
        mResultNtripClient = resultNtripClient;
    }

    private void initGnssContainer(){
        if(mGpsContainer!=null){
        }
    }

    /**
     * Writes straight to the views without hemisphere letters, calling getLocation again for each
     * field. String.format uses the default locale, so 116.3975 shows as "116.397500" or with a
     * comma, depending on the device.
     */
    private void displayLocationInformation(){
        if(mGpsContainer.getLocation()!=null){
            longitude_value.setText(String.format("%.6f",mGpsContainer.getLocation().getLongitude()));
            latitude_value.setText(String.format("%.6f",mGpsContainer.getLocation().getLatitude()));
            if(mGpsContainer.getLocation().hasAltitude())height_value.setText(String.format("%.3f", mGpsContainer.getLocation().getAltitude()));
            if(mGpsContainer.getLocation().hasAccuracy())horizontal_accuracy_value.setText(String.format("%.3f", mGpsContainer.getLocation().getAccuracy()));
            if(mGpsContainer.getLocation().hasVerticalAccuracy())vertical_accuracy_value.setText(String.format("%.3f", mGpsContainer.getLocation().getVerticalAccuracyMeters()));
        }
    }

    /**
     * Latitude and longitude are formatted as absolute strings with the hemisphere letter taken
     * from the last GGA. Satellite counts are shown as fixed over total, for example 8/12.
     */
    private void updateLocationInformation(Location location){
        // The sign is kept, so a longitude of -0.1276 with WorE "W" becomes "-0.127600W". If
        // hasAltitude is false, the previous height stays.
        if(useLocalvalue || useSecondFragment){
            double longitude = location.getLongitude();
            mLongitude = String.format("%.6f", longitude)+WorE;
            mMyLocationInfo.longitude = String.format("%.6f", longitude)+WorE;
            double latitude =  location.getLatitude();
            mLatitude = String.format("%.6f", latitude)+NorS;
            mMyLocationInfo.latitude = String.format("%.6f", latitude)+NorS;
            if(location.hasAltitude()){
                double altitude = location.getAltitude();
                mHeight = String.format("%.3f", altitude);
                mMyLocationInfo.height = String.format("%.3f", altitude);
            }
        }
        
        // Once GST has supplied accuracies, Location accuracies are skipped unless
        // useSecondFragment is set.
        if(!useNmeaaccu || useSecondFragment){
            if(location.hasAccuracy()){
                double horizontal = location.getAccuracy();
                mHorizontal = String.format("%.3f", horizontal);
                mMyLocationInfo.horizontal = String.format("%.3f", horizontal);
            }

            if(location.hasVerticalAccuracy()){
                double vertical =  location.getVerticalAccuracyMeters();
                mVertical = String.format("%.3f", vertical);
                mMyLocationInfo.vertical = String.format("%.3f", vertical);
            }
        }
        
        

        if(useSecondFragment){
            int fixSatellitesCount = ZoomSetSatellitesInfo.getInstance().getFixedSatellitesCount();
            int totalSatellitesCount = ZoomSetSatellitesInfo.getInstance().getTotalSatellitesCount();
            // 8 fixed of 12 total gives "8/12". A fixed count larger than the total leaves the
            // previous text.
            if(totalSatellitesCount>=fixSatellitesCount){
                mSatelliteNum = String.valueOf(fixSatellitesCount)+"/"+String.valueOf(totalSatellitesCount);
                mMyLocationInfo.satelliteNum = String.valueOf(fixSatellitesCount)+"/"+String.valueOf(totalSatellitesCount);
            }
        }
    }

    /**
     * Maps the GGA quality code to display text. Unlisted codes, such as 3, return the number
     * itself, e.g. "3".
     */
    private String GetSolutionState(int quality){
        String solutionTypeStr = "";
        switch (quality){
            case 0:
                solutionTypeStr = getString(R.string.string_syrolia_gnss_position_not_located);
                break;
            case 1:
                solutionTypeStr = getString(R.string.string_syrolia_gnss_position_point);
                break;
            case 2:
                solutionTypeStr = getString(R.string.string_syrolia_gnss_position_diff);
                break;
            case 4:
                solutionTypeStr = getString(R.string.string_syrolia_gnss_position_fix);
                break;
            case 5:
                solutionTypeStr = getString(R.string.string_syrolia_gnss_position_float);
                break;
            case 6:
                solutionTypeStr = getString(R.string.string_syrolia_gnss_position_estimate);
                break;
            default:
                solutionTypeStr += quality;
                break;
        }
        return  solutionTypeStr;
    }

    /**
     * String.split drops trailing empty strings, so "a,,b,," gives ["a","","b"] and a count of 2.
     */
    private int stringNumbers(String[] string){
        int counter = 0;
        for(int i = 0;i<string.length;i++){
            if(!string[i].equals(""))counter++;
        }
        return  counter;
    }

    /**
     * Pads to at least two integer digits: 3.5 becomes "03.500000".
     */
    private String changeDoubleLatitudeToString(double value){
        DecimalFormat decimalFormat =  new DecimalFormat("00.000000");
        return decimalFormat.format(value);
    }

    /**
     * Pads to three integer digits: 3.5 becomes "003.500000".
     */
    private String changeDoubleLongitudeToString(double value){
        DecimalFormat decimalFormat =  new DecimalFormat("000.000000");
        return decimalFormat.format(value);
    }

    /**
     * 7.1 becomes "07.10".
     */
    private String changeDoubleHeightToString(double value){
        DecimalFormat decimalFormat =  new DecimalFormat("00.00");
        return decimalFormat.format(value);
    }

    /**
     * 0.5 becomes "00.500".
     */
    private String changeRmsToString(double value){
        DecimalFormat decimalFormat =  new DecimalFormat("00.000");
        return decimalFormat.format(value);
    }


    /**
     * Matches any sentence containing "GGA", such as GPGGA or GNGGA. It counts the non-empty
     * fields and forwards the sentence to a connected NTRIP client when there are at least 14. It
     * then reads the hemispheres (fields 3 and 5), fix quality (6) and differential age (13) in
     * the NMEA GGA layout.
     */
    private void processGGAMessages(long timestamp, String message){
        if(message.contains("GGA")){
            String[] temp = message.split(",");
            int length = stringNumbers(temp);
            if(mResultNtripClient!=null){
                if(mResultNtripClient.isConnected() && length>=14){
                    mResultNtripClient.setGGA(message);
                }
            }
            // The display fields below need the fragment's strings, so a detached fragment stops
            // after handing the GGA on.
            if(!isAdded()){
                return;
            }
            // With fewer than 14 non-empty fields the sentence is not read further. At 14 or more,
            // the array surely has an entry at index 13.
            if(length<14){
                resetMyLocationInfo();
                return;
            }


            if(temp[5].equals("W") || temp[5].equals("E")){
                WorE = temp[5];
            }
            if(temp[3].equals("S") || temp[3].equals("N")){
                NorS = temp[3];
            }

            if(temp!=null && temp.length>=11){
                    int state = Integer.parseInt(temp[6]);
                    mPositionState = GetSolutionState(state);
            }
            if(temp[13].trim().length()>0){
                // Parsing and printing makes the format uniform: "2" becomes "2.0".
                double diffage = Double.valueOf(temp[13]);
                mDiffAge = String.valueOf(diffage);
            }else{
                mDiffAge = "0";
            }
        }
    }

    /**
     * Feeds every sentence to ZoomGpsAnalysis first, so its getters reflect this sentence when
     * they are read below. In the GGA branch, the sentence's own fields serve only as presence
     * checks and hemisphere letters; the values come from the analysis.
     */
    private void processNmeaMessages(long timestamp, String message){
        ZoomGpsAnalysis.getInstance().processNmeaData(message);
        if(message.contains("GGA")){
            String[] temp = message.split(",");
            int length = stringNumbers(temp);
            if(mResultNtripClient.isConnected()){
                if(length>=14){
                    mResultNtripClient.setGGA(message);
                }
            }

            if(temp[5].equals("W") || temp[5].equals("E")){
                useLocalvalue = false;
                double lon = ZoomGpsAnalysis.getInstance().getLongitude();
                WorE = temp[5];
                mLongitude = String.format("%.6f", lon)+temp[5];
                mMyLocationInfo.longitude = String.format("%.6f", lon)+temp[5];
            }
            if(temp[3].equals("S") || temp[3].equals("N")){
                useLocalvalue = false;
                double lat = ZoomGpsAnalysis.getInstance().getLatitude();
                NorS = temp[3];
                mLatitude = String.format("%.6f", lat)+temp[3];
                mMyLocationInfo.latitude = String.format("%.6f", lat)+temp[3];

            }

            if(temp[9].trim().length()>0){
                double altitude = ZoomGpsAnalysis.getInstance().getAltitude();
                mHeight = String.format("%.3f", altitude);
                mMyLocationInfo.height = String.format("%.3f", altitude);
            }

            if(temp!=null && temp.length>=11){
                int state = Integer.parseInt(temp[6]);
                mPositionState = GetSolutionState(state);
                mMyLocationInfo.positionState = GetSolutionState(state);
            }

            if(temp!=null && temp.length>=13){
                double diffage = ZoomGpsAnalysis.getInstance().getAge();
                mDiffAge = String.valueOf(diffage);
                mMyLocationInfo.diffAge = String.valueOf(diffage);
            }

            // currentTime is reset even when no message is sent, so the next attempt waits another
            // DISPLAY_TIME. removeMessages keeps at most one update queued.
            boolean requireUpdate = System.currentTimeMillis() - currentTime > DISPLAY_TIME;
            if(mMainActivity.getIsDisplaySatellitesInf() && requireUpdate){
                currentTime = System.currentTimeMillis();
                if(mHandler!=null && isFocused()){
                    mHandler.removeMessages(MSG_UPDATE_FRAGMENT);
                    mHandler.sendEmptyMessage(MSG_UPDATE_FRAGMENT);
                }
            }


        }else if(message.contains("RMC")){
            // The used count becomes the larger of the lock count and the valid-list size. With 9
            // used of 14 visible it shows "9/14"; equal counts leave the previous text.
            int used = ZoomGpsAnalysis.getInstance().getLockGnssCount();
            int visible = ZoomGpsAnalysis.getInstance().getVisibleGnssCount();
            int valid = ZoomGpsAnalysis.getInstance().getvalidSatelliteList().size();
            used = valid > used?valid:used;

            if(visible>used)
                {
                    mSatelliteNum = String.valueOf(used)+"/"+String.valueOf(visible);
                    mMyLocationInfo.satelliteNum = String.valueOf(used)+"/"+String.valueOf(visible);
                }

        }else if(message.contains("GST")){
            String[] temp = message.split(",");
            int length = stringNumbers(temp);
            // A GST with at least 8 non-empty fields switches accuracy to its RMS values. A
            // shorter one hands accuracy back to Location.
            if(length>=8){
                useNmeaaccu = true;
                double vertical = ZoomGpsAnalysis.getInstance().getVrms();
                mVertical = String.format("%.3f", vertical);
                mMyLocationInfo.vertical = String.format("%.3f", vertical);
                double horizontal = ZoomGpsAnalysis.getInstance().getHrms();
                mHorizontal = String.format("%.3f", horizontal);
                mMyLocationInfo.horizontal = String.format("%.3f", horizontal);
            }else{
                useNmeaaccu = false;
            }
        }
    }






    @Override
    public void onTTFFReceived(long timeToFirstFix) {

    }

    @Override
    public void onGnssStatusChanged(GnssStatus gnssStatus) {
        // The status is stored before the redraw is scheduled, so the page reads the latest
        // satellites.
        ZoomSetSatellitesInfo.getInstance().SetSatellitesInfo(gnssStatus);
        boolean requireUpdate = System.currentTimeMillis() - currentTime > DISPLAY_TIME;
        // mMainActivity is null until onCreateView runs, so status changes before that are only
        // stored.
        if(mMainActivity!=null){
            if(mMainActivity.getIsDisplaySatellitesInf() && requireUpdate){
                currentTime = System.currentTimeMillis();
                if(mHandler!=null && isFocused()){
                    mHandler.removeMessages(MSG_UPDATE_FRAGMENT);
                    mHandler.sendEmptyMessage(MSG_UPDATE_FRAGMENT);
                }
            }
        }

    }

    @Override
    public void onListenerRegistration(String listener, boolean success) {

    }

    @Override
    public void onNmeaReceived(long timeStamp, String nmeaSentence) {
        // With useSecondFragment, a GGA is handed on to the NTRIP client even when the fragment
        // is not attached; the other path requires isAdded.
        if(useSecondFragment){
            processGGAMessages(timeStamp,nmeaSentence);
        }else if(this.isAdded()){
            processNmeaMessages(timeStamp,nmeaSentence);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // updateLocationInformation uses getString-free fields but writes into mMyLocationInfo,
        // which exists only after onCreateView.
        if(this.isAdded()){
            updateLocationInformation(location);
        }
    }

    @Override
    public void onLocationStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {

    }

    @Override
    public void onGnssMeasurementsStatusChanged(int status) {

    }

    @Override
    public void onGnssNavigationMessageReceived(GnssNavigationMessage event) {

    }

    @Override
    public void onGnssNavigationMessageStatusChanged(int status) {

    }
}
