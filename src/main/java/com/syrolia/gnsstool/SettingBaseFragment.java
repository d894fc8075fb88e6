/*
 * Holds a focus flag, false at first, that parent fragments set and subclasses can read.
 */
package com.syrolia.gnsstool;

import androidx.fragment.app.Fragment;

public class SettingBaseFragment extends Fragment {
private boolean isFocused = false;
	public void setFocused(boolean focused) {
		this.isFocused = focused;
	}
	public boolean isFocused() {
		return this.isFocused;
	}
}
