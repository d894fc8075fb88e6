/*
 * Builds the API settings screen and keeps its inputs locked while the shared NTRIP client is
 * connected. onCreateView binds the widgets, takes the client from the hosting MainActivity and
 * sets the starting enabled state from isConnected. After that, corsConnectStatusChanged flips the
 * same six controls when connection status codes arrive. setCorsNtripClient can swap the client
 * that later checks read. The autolog checkbox and the diff data text are bound but are never
 * enabled or disabled here.
 */
package com.syrolia.gnsstool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ApisSettingFragment extends Fragment {
    private MainActivity mMainActivity = null;
    private EditText apis_setting_ip;
    private EditText apis_setting_port;
    private Button apis_setting_difftype;
    private EditText apis_setting_baseid;
    private CheckBox apis_setting_autolog;
    private Button apis_setting_log;
    private Button apis_setting_unlog;
    private TextView apis_setting_diff_data;

    /**
     * Source of connection state; onCreateView replaces whatever setCorsNtripClient stored before
     * it with the activity's client.
     */
    private NtripClient mCorsNtripClient;

    public void setCorsNtripClient(NtripClient ntripClient) {
        mCorsNtripClient = ntripClient;
    }

    // CONNECTED_TO_DIFF_SERVER locks the settings inputs, DISCONNECT_TO_DIFF_SERVER unlocks them
    public void corsConnectStatusChanged(Integer status) {
        // Reads the bound view fields, so it must run only after onCreateView; any other status
        // code leaves the controls as they are.
        if (status == CorsSettingFragment.CONNECTED_TO_DIFF_SERVER) {
            apis_setting_ip.setEnabled(false);
            apis_setting_port.setEnabled(false);
            apis_setting_difftype.setEnabled(false);
            apis_setting_baseid.setEnabled(false);
            apis_setting_log.setEnabled(false);
            apis_setting_unlog.setEnabled(false);

        } else if (status == CorsSettingFragment.DISCONNECT_TO_DIFF_SERVER) {
            apis_setting_ip.setEnabled(true);
            apis_setting_port.setEnabled(true);
            apis_setting_difftype.setEnabled(true);
            apis_setting_baseid.setEnabled(true);
            apis_setting_log.setEnabled(true);
            apis_setting_unlog.setEnabled(true);
        }
    }

    /**
     * Applies the same lock rule as corsConnectStatusChanged but reads the client directly, which
     * covers a view built after the status has already changed; with no client the layout's
     * default states stay.
     */
    private void displayViewsAccordingNetStatus() {
        if (mCorsNtripClient != null) {
            if (mCorsNtripClient.isConnected()){
                apis_setting_ip.setEnabled(false);
                apis_setting_port.setEnabled(false);
                apis_setting_difftype.setEnabled(false);
                apis_setting_baseid.setEnabled(false);
                apis_setting_log.setEnabled(false);
                apis_setting_unlog.setEnabled(false);
            } else {
                apis_setting_ip.setEnabled(true);
                apis_setting_port.setEnabled(true);
                apis_setting_difftype.setEnabled(true);
                apis_setting_baseid.setEnabled(true);
                apis_setting_log.setEnabled(true);
                apis_setting_unlog.setEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from container are not applied to the root.
        View view = inflater.inflate(R.layout.apis_login_fragment, null, false);
        apis_setting_ip = view.findViewById(R.id.apis_setting_ip);
        apis_setting_port = view.findViewById(R.id.apis_setting_port);
        apis_setting_difftype = view.findViewById(R.id.apis_setting_difftype);
        apis_setting_baseid = view.findViewById(R.id.apis_setting_baseid);
        apis_setting_autolog = view.findViewById(R.id.apis_setting_autolog);
        apis_setting_log = view.findViewById(R.id.apis_setting_log);
        apis_setting_unlog = view.findViewById(R.id.apis_setting_unlog);
        apis_setting_diff_data = view.findViewById(R.id.apis_setting_diff_data);
        // The cast assumes the host activity is MainActivity.
        mMainActivity = (MainActivity) this.getActivity();
        mCorsNtripClient = mMainActivity.getNtripClient();
        // Runs last so every view field above is set before it is enabled or disabled.
        displayViewsAccordingNetStatus();
        return view;
    }
}
