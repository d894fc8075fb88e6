/*
 * Builds both pages in onCreate, makes the result page the only GnssListener, starts GNSS updates
 * and stops them in onDestroy. The tab bar switches pages through showPage, which also tells each
 * page whether it has focus. Two settings live in the "main_settings" preferences file: whether
 * satellite details are shown, toggled from the options menu, and the auto-start flag, exposed
 * through a getter and setter. Pages reach the shared NtripClient and GnssContainer through the
 * public getters.
 */
package com.syrolia.gnsstool;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

/**
 * Main screen: the result page and the settings page under two tabs, one shown at a time. It owns
 * the NTRIP client and the GNSS container that the pages share.
 */
public class MainActivity extends AppCompatActivity {
    private static final String KEY_DISPLAY_SATELLITES = "display_satellites";
    private static final String KEY_AUTO_START = "auto_start";

    /**
     * Created with the activity, so one client serves both pages for the activity's lifetime.
     */
    private final NtripClient mNtripClient = new NtripClient();
    private GnssContainer mGnssContainer;
    private ResultFragment mResultFragment;
    private SettingFragment mSettingFragment;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made here each time, so none are restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        mPreferences = getSharedPreferences("main_settings", MODE_PRIVATE);
        mResultFragment = new ResultFragment();
        mSettingFragment = new SettingFragment();
        // Only the result page receives GNSS events; the settings page is not a listener.
        mGnssContainer = new GnssContainer(this, mResultFragment);
        // Both pages are added once and only hidden, so their listeners stay live.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, mResultFragment)
                .add(R.id.main_container, mSettingFragment)
                .commitNow();
        TabLayout tabLayout = findViewById(R.id.main_tab_layout);
        // The listener is attached before the tabs are added. Adding the first tab to an empty
        // TabLayout selects it, which calls showPage(0) and hides the settings page; if the
        // listener were attached later, both pages would stay visible at start.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(R.string.string_syrolia_result));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.string_syrolia_setting));
        mGnssContainer.registerAll();
    }

    private void showPage(int index) {
        // Index 0 is the result tab; any other index shows the settings page.
        boolean showResult = index == 0;
        if (showResult) {
            getSupportFragmentManager().beginTransaction().show(mResultFragment).hide(mSettingFragment).commitNow();
        } else {
            getSupportFragmentManager().beginTransaction().show(mSettingFragment).hide(mResultFragment).commitNow();
        }
        // Runs after commitNow, so each page is already shown or hidden when it learns whether it
        // has focus.
        mResultFragment.setFocused(showResult);
        mSettingFragment.setFocused(!showResult);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The item is checked by default when the preference was never saved.
        menu.findItem(R.id.menu_display_satellites).setChecked(getIsDisplaySatellitesInf());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_display_satellites) {
            boolean display = !getIsDisplaySatellitesInf();
            mPreferences.edit().putBoolean(KEY_DISPLAY_SATELLITES, display).apply();
            item.setChecked(display);
            // The preference is saved and the item checked before the result page is told, so
            // getIsDisplaySatellitesInf already returns the new value during that call.
            mResultFragment.changeDisplaySatellitesInformation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mGnssContainer.unregisterAll();
        super.onDestroy();
    }

    public NtripClient getNtripClient() {
        return mNtripClient;
    }

    public GnssContainer getGnssContainer() {
        return mGnssContainer;
    }

    public boolean getIsDisplaySatellitesInf() {
        return mPreferences.getBoolean(KEY_DISPLAY_SATELLITES, true);
    }

    public boolean getIsAutoStart() {
        return mPreferences.getBoolean(KEY_AUTO_START, false);
    }

    public void setIsAutoStart(boolean autoStart) {
        mPreferences.edit().putBoolean(KEY_AUTO_START, autoStart).apply();
    }
}
