/*
 * Shows the controls for an account ID, a type, login and logout, and locks the ID, type, login
 * and logout controls while the NTRIP client is connected to the correction server. onCreateView
 * binds the views, takes the client from the host MainActivity, and sets the starting state from
 * the client's live connection state. After that, corsConnectStatusChanges keeps the same controls
 * in step as status events arrive.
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

import androidx.fragment.app.Fragment;

public class QxSettingFragment extends Fragment {

    private EditText qx_setting_id;
    private EditText qx_setting_type;
    private CheckBox qx_setting_autolog;
    private Button qx_setting_log;
    private Button qx_setting_unlog;
    private TextView qx_setting_diff_data;
    private MainActivity mMainActivity;
    private NtripClient mCorsNtripClient;

    public QxSettingFragment() {
    }

    public void setCorsNtripClient(NtripClient mCorsNtripClient) {
        this.mCorsNtripClient = mCorsNtripClient;
    }

    /**
     * Only CONNECTED_TO_DIFF_SERVER and DISCONNECT_TO_DIFF_SERVER change the views, locking and
     * unlocking them; any other status leaves them as they are. This must not be called before
     * onCreateView has bound the views.
     */
    public void corsConnectStatusChanges(Integer status) {
        if (status == CorsSettingFragment.CONNECTED_TO_DIFF_SERVER) {
            qx_setting_id.setEnabled(false);
            qx_setting_type.setEnabled(false);
            qx_setting_log.setEnabled(false);
            qx_setting_unlog.setEnabled(false);
        } else if (status == CorsSettingFragment.DISCONNECT_TO_DIFF_SERVER) {
            qx_setting_id.setEnabled(true);
            qx_setting_type.setEnabled(true);
            qx_setting_log.setEnabled(true);
            qx_setting_unlog.setEnabled(true);
        }
    }

    /**
     * Reads the client's current connection state rather than waiting for an event, so that a view
     * created while a connection is already open starts out locked.
     */
    private void displayViewsAccordingNetStatus() {
        if (mCorsNtripClient.isConnected()) {
            qx_setting_id.setEnabled(false);
            qx_setting_type.setEnabled(false);
            qx_setting_log.setEnabled(false);
            qx_setting_unlog.setEnabled(false);
        } else {
            qx_setting_id.setEnabled(true);
            qx_setting_type.setEnabled(true);
            qx_setting_log.setEnabled(true);
            qx_setting_unlog.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so layout parameters that would come from the
        // container are not applied to its root.
        View view = inflater.inflate(R.layout.qianxun_login_fragment, null, false);

        qx_setting_id = view.findViewById(R.id.qx_setting_id);
        qx_setting_type = view.findViewById(R.id.qx_setting_type);
        qx_setting_autolog = view.findViewById(R.id.qx_setting_autolog);
        qx_setting_log = view.findViewById(R.id.qx_setting_log);
        qx_setting_unlog = view.findViewById(R.id.qx_setting_unlog);
        qx_setting_diff_data = view.findViewById(R.id.qx_setting_diff_data);

        // The cast requires the host to be MainActivity. The client fetched here replaces any
        // client passed in earlier through setCorsNtripClient.
        mMainActivity = (MainActivity) getActivity();
        mCorsNtripClient = mMainActivity.getNtripClient();

        // This must run after the views and the client are both assigned above, or it would
        // dereference null fields.
        displayViewsAccordingNetStatus();
        return view;
    }
}
