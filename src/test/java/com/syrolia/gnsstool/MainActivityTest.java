/*
 * Checks MainActivity's two top-level pages and its options menu under Robolectric. page finds a
 * fragment by class among the activity's fragments, optionsMenu inflates the menu into a RoboMenu,
 * and the tests switch tabs through AppHost. Settings stored by one activity are read by the next
 * one started in the same test, and the receiver model is set through the system property
 * persist.sys.specigps.two before startMain, so the setting page builds its tabs for that model.
 */
package com.syrolia.gnsstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSystemProperties;

/** J2: the main screen's two pages and its menu switch; J9: the input page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first fragment of the given class; if there is none it throws an AssertionError
     * naming the class, so a missing page fails clearly instead of with a null pointer.
     */
    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The options menu as the action bar builds it. */
    private static Menu optionsMenu(MainActivity activity) {
        // RoboMenu stands in for the action bar's menu; onCreateOptionsMenu fills it and sets the
        // satellites item's check state from the stored setting.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theShownPageIsTheFocusedOne() {
        MainActivity activity = AppHost.startMain();
        ResultFragment result = page(activity, ResultFragment.class);
        SettingFragment setting = page(activity, SettingFragment.class);
        assertTrue(result.isFocused() && result.isVisible());
        assertFalse(setting.isFocused() || setting.isVisible());

        AppHost.selectTab(activity, 1);
        // The CORS page is a child of SettingFragment, so it is found in SettingFragment's child
        // fragment manager and not among the activity's fragments.
        CorsSettingFragment cors = page(activity, SettingFragment.class).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CorsSettingFragment).map(f -> (CorsSettingFragment) f).findFirst().get();
        assertTrue(setting.isFocused() && setting.isVisible() && cors.isFocused());
        assertFalse(result.isFocused() || result.isVisible());

        // Going back to tab 0 moves the focus off both the setting page and its CORS child.
        AppHost.selectTab(activity, 0);
        assertTrue(result.isFocused());
        assertFalse(setting.isFocused() || cors.isFocused());
    }

    @Test
    public void theMenuSwitchHidesTheSatellitePagesAndIsRemembered() {
        MainActivity activity = AppHost.startMain();
        View pager = page(activity, ResultFragment.class).getView().findViewById(R.id.view_pager);
        View tabs = page(activity, ResultFragment.class).getView().findViewById(R.id.tab_layout);
        Menu menu = optionsMenu(activity);
        assertTrue(menu.findItem(R.id.menu_display_satellites).isChecked());
        assertEquals(View.VISIBLE, pager.getVisibility());

        // Unchecking hides the pager and its tabs as INVISIBLE, not GONE, so they keep their
        // layout space.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_display_satellites));
        assertFalse(menu.findItem(R.id.menu_display_satellites).isChecked());
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals(View.INVISIBLE, tabs.getVisibility());

        // A second activity reads the stored switch, so it starts unchecked with the pager hidden,
        // and toggling it again shows the pager.
        MainActivity next = AppHost.startMain();
        Menu nextMenu = optionsMenu(next);
        assertFalse(nextMenu.findItem(R.id.menu_display_satellites).isChecked());
        View nextPager = page(next, ResultFragment.class).getView().findViewById(R.id.view_pager);
        assertEquals(View.INVISIBLE, nextPager.getVisibility());
        next.onOptionsItemSelected(nextMenu.findItem(R.id.menu_display_satellites));
        assertEquals(View.VISIBLE, nextPager.getVisibility());
    }

    @Test
    public void anF9KReceiverGetsTheInputPageWhichLocksWhileConnected() throws Exception {
        // With the ZED-F9K model the setting page gets a second tab, the input page.
        ShadowSystemProperties.override("persist.sys.specigps.two", "ZED-F9K");
        try (Caster caster = new Caster()) {
            MainActivity activity = AppHost.startMain();
            AppHost.selectTab(activity, 1);
            TabLayout tabs = page(activity, SettingFragment.class).getView().findViewById(R.id.tab_layout);
            assertEquals(2, tabs.getTabCount());
            assertEquals(activity.getString(R.string.string_syrolia_setting_type_input), tabs.getTabAt(1).getText());
            View x = activity.findViewById(R.id.input_x);
            assertTrue(x.isEnabled());

            // While logged in, the input fields X and Z are locked; logging out unlocks them,
            // which happens on the network thread's schedule and so is awaited.
            AppHost.login(activity, caster.port, Caster.MOUNT, Caster.USER, Caster.PASSWORD);
            AppHost.waitFor("locked X", () -> !x.isEnabled());
            assertFalse(activity.findViewById(R.id.input_z).isEnabled());
            activity.findViewById(R.id.cors_setting_unlog).performClick();
            AppHost.waitFor("unlocked X", x::isEnabled);
        }
    }

    @Test
    public void otherReceiversHaveNoInputPage() {
        // Any other model, here M8T, gets only the single CORS tab, so no caster is needed.
        ShadowSystemProperties.override("persist.sys.specigps.two", "M8T");
        MainActivity activity = AppHost.startMain();
        TabLayout tabs = page(activity, SettingFragment.class).getView().findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getTabCount());
    }
}
