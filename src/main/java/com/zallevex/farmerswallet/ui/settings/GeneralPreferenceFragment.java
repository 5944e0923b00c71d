package com.zallevex.farmerswallet.ui.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.zallevex.farmerswallet.R;

/**
 * The first settings screen: default currency and default periods, with a link to the About page.
 */
public class GeneralPreferenceFragment extends PreferenceFragmentCompat {
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.fragment_general_preferences, rootKey);
	}
}
