/*
 * Hosts the differential-source setting pages in a TabLayout over a ViewPager and shows the NTRIP
 * connection state in a text line. onAttach stores the activity, onCreateView registers with the
 * host's NtripClient and the event bus, and onViewCreated builds the page list before wiring the
 * pager. Connection changes arrive two ways: setConnectState from the client, posted through
 * SettingHandler, and setConnectStatusChanged from the bus, which also forwards the state to the
 * CORS page and, when present, the input page. onDestroyView undoes both registrations.
 */
package com.syrolia.gnsstool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.common.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SettingFragment extends SettingBaseFragment implements IDataListener {
	private Activity mActivity;
	/**
	 * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * constructs this fragment; setConnectState posts here so the TextView is changed on that
	 * thread.
	 */
	private Handler mHandler = new SettingHandler();
	/**
	 * Size of the page and title arrays; only CORS has a fixed slot, and the others shift down
	 * when earlier pages are absent.
	 */
	private static final int NUMBER_OF_SETTING_FRAGMENTS = 4;
	private static final int FRAGMENT_INDEX_CORS = 0;
	private static final int FRAGMENT_INDEX_APIS = 1;
	private static final int FRAGMENT_INDEX_TCP = 2;
	private static final int FRAGMENT_INDEX_QX = 3;

	private boolean isAPISEnable = false;
	private boolean isTCPEnable = false;
	private boolean isQXEnable = false;
	/**
	 * Set by getProp from a system property; it adds the input page and enables forwarding of
	 * connection state to it.
	 */
	private boolean isInputEnable = false;
	private CorsSettingFragment mCorsSettingFragment;
	private ApisSettingFragment mApisSettingFragment;
	private TcpSettingFragment mTcpSettingFragment;
	private QxSettingFragment mQxSettingFragment;

	private InputXYZFragment mInputXYZFragment;
	private TabLayout tabLayout;
	private ViewPager viewpager;
	private Fragment[] mSubFragments;
	private String[] fragmentTitles;
	private TextView setting_log_state;

	/**
	 * Source for the pager adapter; its order is the tab order and also the index that setFocused
	 * compares with the current item.
	 */
	private ArrayList fragmentList= new ArrayList<Fragment>();

	private static final int NTRIP_SERVER_CONNECTED = 1;
	private static final int NTRIP_SERVER_DISCONNECTED = 2;
	private int position=0;
	private View contextView;
	private MainActivity mMainActivity;
	private NtripClient mSetNtripClient;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		FragmentManager fragmentMgr = getChildFragmentManager();
		FragmentTransaction ft = fragmentMgr.beginTransaction();
        contextView = inflater.inflate(R.layout.fragment_setting, null, false);
		tabLayout = contextView.findViewById(R.id.tab_layout);
		viewpager = contextView.findViewById(R.id.view_pager);
		setting_log_state = contextView.findViewById(R.id.setting_log_state);
		mMainActivity = (MainActivity)getActivity();
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mSetNtripClient = mMainActivity.getNtripClient();
		// Registers with both the NTRIP client and the event bus on every view creation, and
		// unregisters in onDestroyView.
		mSetNtripClient.addDataListener(this);
		EventBusCenter.register(this);
		return contextView;
   }

	@Override
	public void onDestroyView() {
		// Unregistering here pairs with the registration in onCreateView, so a recreated view does
		// not leave a second listener behind.
		mSetNtripClient.removeDataListener(this);
		EventBusCenter.unregister(this);
		super.onDestroyView();
	}

	/**
	 * Event bus callback. CONNECTED_TO_DIFF_SERVER shows connected and DISCONNECT_TO_DIFF_SERVER
	 * shows disconnected; any other value leaves the text alone but is still forwarded to the
	 * child pages.
	 */
	@Subscribe
	public void setConnectStatusChanged(Integer netState) {
		// The Integer is unboxed for these comparisons, so a null event would throw;
		// mCorsSettingFragment is set in onViewCreated, so events must not arrive before it.
		if(netState == CorsSettingFragment.CONNECTED_TO_DIFF_SERVER) {
			setting_log_state.setText(mActivity.getString(R.string.string_syrolia_msg_diff_conned));
		}else if(netState == CorsSettingFragment.DISCONNECT_TO_DIFF_SERVER) {
			setting_log_state.setText(mActivity.getString(R.string.string_syrolia_msg_diff_unconn));
		}
		mCorsSettingFragment.netConnectStatusChanged(netState);
		if (isInputEnable) {
			mInputXYZFragment.corsConnectStatusChanged(netState);
		}
	}
	/**
	 * Sets the status text from the client's current state, not from a received event.
	 */
	private void displayViewsAccordingNetStatus() {
		if(mSetNtripClient.isConnected()) {
			setting_log_state.setText(mActivity.getString(R.string.string_syrolia_msg_diff_conned));
		} else {
			setting_log_state.setText(mActivity.getString(R.string.string_syrolia_msg_diff_unconn));
		}
	}
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initFragment fills fragmentList and fragmentTitles before the adapter is set, because
        // getCount and getPageTitle read them.
        MPagerAdapter adapter = new MPagerAdapter(getChildFragmentManager());
		initFragment();
		tabLayout.setupWithViewPager(viewpager);//TabLayout视图
        viewpager.setAdapter(adapter);//ViewPager设置适配器
	}
	/**
	 * Calls the non-public android.os.SystemProperties.set through reflection to write " " to the
	 * property; any failure is logged and ignored.
	 */
	private void setPropTwo(){
		try {
			Class clzSystemProperties = Class.forName("android.os.SystemProperties");
			Method setMethod = clzSystemProperties.getDeclaredMethod("set", String.class, String.class);
			setMethod.invoke(null,"persist.sys.specigps.two"," ");
		} catch (Exception e) {
			Log.i("yxz", "E = " + e.getMessage());
			e.printStackTrace();
		}

	}
	/**
	 * Reads the same property with " " as default; a value containing F9K or F9R turns the input
	 * page on, any other value turns it off, and an exception leaves the flag as it was.
	 */
	private void getProp(){
		try {
			Class clzSystemProperties = Class.forName("android.os.SystemProperties");
			Method getMethod = clzSystemProperties.getDeclaredMethod("get", String.class,String.class);
			String mode = (String) getMethod.invoke(null, "persist.sys.specigps.two",
					" ");
			if (mode.contains("F9K") || mode.contains("F9R")){
				isInputEnable = true;

			}else {
				isInputEnable = false;
			}
		} catch (Exception e) {
		Log.i("yxz", "E = " + e.getMessage());
		e.printStackTrace();
	}
	}
	/**
	 * Only the page shown in the pager gets focus, and only when this fragment is focused; with
	 * focus true and current item 1, page 1 gets true and the rest false. Every page must extend
	 * SettingBaseFragment or the cast fails.
	 */
	@Override
	public void setFocused(boolean focused) {
		super.setFocused(focused);
		for (int i=0; i < fragmentList.size();i++) {
			SettingBaseFragment f = (SettingBaseFragment) fragmentList.get(i);
			f.setFocused(focused && (i == viewpager.getCurrentItem()));
		}
	}
	private class  MPagerAdapter extends FragmentStatePagerAdapter {

		public MPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return (Fragment) fragmentList.get(index);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container,position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are filled in the same order as fragmentList, so position maps to the
			// matching page.
			return fragmentTitles[position];
		}
	}
	/**
	 * Rebuilds the page list from the flags, keeping pages contiguous; with only the input page
	 * enabled, titles become [CORS, input, null, null] and fragmentList holds two pages. getProp
	 * must run before the flags are read.
	 */
	private void initFragment() {
		mSubFragments = new Fragment[NUMBER_OF_SETTING_FRAGMENTS];
		fragmentTitles = new String[NUMBER_OF_SETTING_FRAGMENTS];
		fragmentList.clear();
		getProp();
		mCorsSettingFragment = new CorsSettingFragment();
		fragmentList.add(mCorsSettingFragment);
		mSubFragments[FRAGMENT_INDEX_CORS] = mCorsSettingFragment;
		fragmentTitles[FRAGMENT_INDEX_CORS] = mActivity.getString(R.string.string_syrolia_diff_source_type_cors);
		int index = FRAGMENT_INDEX_APIS;
		if (isAPISEnable) {
			mApisSettingFragment = new ApisSettingFragment();
			fragmentList.add(mApisSettingFragment);
			mSubFragments[index] = mApisSettingFragment;
			// Post-increment moves the next optional page into the following slot only when this
			// one was added.
			fragmentTitles[index++] = mActivity.getString(R.string.string_syrolia_diff_source_type_apis);
		}
		if (isTCPEnable) {
			mTcpSettingFragment = new TcpSettingFragment();
			fragmentList.add(mTcpSettingFragment);
			mSubFragments[index] = mTcpSettingFragment;
			fragmentTitles[index++] = mActivity.getString(R.string.string_syrolia_diff_source_type_tcp);
		}
		if (isQXEnable) {
			mQxSettingFragment = new QxSettingFragment();
			fragmentList.add(mQxSettingFragment);
			mSubFragments[index] = mQxSettingFragment;
			fragmentTitles[index++] = mActivity.getString(R.string.string_syrolia_diff_source_type_qx);
		}
		if (isInputEnable) {
			mInputXYZFragment = new InputXYZFragment();
			fragmentList.add(mInputXYZFragment);
			mSubFragments[index] = mInputXYZFragment;
			// No increment, since the input page is always the last candidate.
			fragmentTitles[index] = mActivity.getString(R.string.string_syrolia_setting_type_input);
		}
	}
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity)context;
    }
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	/**
	 * Only connection state is used by this page; received bytes are not processed.
	 */
	@Override
	public void onReceived(byte[] receivedData) {
	}

	/**
	 * Turns the boolean into a message code and hands it to mHandler instead of touching the view
	 * on the calling thread.
	 */
	@Override
	public void setConnectState(boolean isConnected) {
		Message msg = new Message();
		if(isConnected) {
			msg.what = NTRIP_SERVER_CONNECTED;
			mHandler.sendMessage(msg);
		} else {
			msg.what = NTRIP_SERVER_DISCONNECTED;
			mHandler.sendMessage(msg);
		}
	}
	
	private class SettingHandler extends Handler {
		public SettingHandler() {
		}
		@Override
        public void handleMessage(Message msg) {
			// Codes other than the two connection codes are ignored.
			switch(msg.what) {
				case NTRIP_SERVER_CONNECTED:
					setting_log_state.setText(mActivity.getString(R.string.string_syrolia_msg_diff_conned));
				break;
				case NTRIP_SERVER_DISCONNECTED:
					setting_log_state.setText(mActivity.getString(R.string.string_syrolia_msg_diff_unconn));
				break;
			}
		}
	}


}
