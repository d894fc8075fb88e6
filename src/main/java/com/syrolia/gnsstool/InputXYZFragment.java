package com.syrolia.gnsstool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Settings page for the X, Y and Z input of an F9K or F9R receiver. The fields lock while the
 * NTRIP client is connected.
 */
public class InputXYZFragment extends SettingBaseFragment {
    private EditText input_x;
    private EditText input_y;
    private EditText input_z;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned unattached; the fragment manager adds it to the container.
        View view = inflater.inflate(R.layout.input_xyz_fragment, null, false);
        input_x = view.findViewById(R.id.input_x);
        input_y = view.findViewById(R.id.input_y);
        input_z = view.findViewById(R.id.input_z);
        return view;
    }

    /**
     * CONNECTED_TO_DIFF_SERVER locks the fields, DISCONNECT_TO_DIFF_SERVER unlocks them.
     */
    public void corsConnectStatusChanged(Integer status) {
        // The fields are set in onCreateView, so this must not run before it. Other statuses leave
        // the fields as they are.
        if (status == CorsSettingFragment.CONNECTED_TO_DIFF_SERVER) {
            input_x.setEnabled(false);
            input_y.setEnabled(false);
            input_z.setEnabled(false);
        } else if (status == CorsSettingFragment.DISCONNECT_TO_DIFF_SERVER) {
            input_x.setEnabled(true);
            input_y.setEnabled(true);
            input_z.setEnabled(true);
        }
    }
}
