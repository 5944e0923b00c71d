package com.zallevex.farmerswallet.ui.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.zallevex.farmerswallet.R;

public class PreferenceHeadersFragment extends PreferenceFragmentCompat {
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// No rootKey is used, so the whole file is shown.
		addPreferencesFromResource(R.xml.preference_fragment_headers);
	}
}
