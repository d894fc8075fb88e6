package com.syrolia.gnsstool;

/**
 * Settings page for corrections over plain TCP; SettingFragment keeps it off.
 */
public class TcpSettingFragment extends SettingBaseFragment {
}
