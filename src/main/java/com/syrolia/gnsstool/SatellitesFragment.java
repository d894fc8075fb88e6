/*
 * Base fragment whose empty displaySatellites hook subclasses override to refresh their display.
 */
package com.syrolia.gnsstool;

import androidx.fragment.app.Fragment;

public class SatellitesFragment extends Fragment {

    public void displaySatellites() {
    }
}
