package com.zallevex.farmerswallet.ui.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

/**
 * Settings screen for the About page; it sets the host's action bar title and makes the changelog
 * entry open the What's New dialog.
 */
public class AboutPreferenceFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes the host is an AppCompatActivity with a support action bar; otherwise this
		// throws.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_about_farmers_wallet);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.fragment_about_preferences);
	}

	@Override
	public void onResume() {
		super.onResume();

		// findPreference returns null if the key is missing from the loaded XML, and the next line
		// would then throw.
		Preference changelogPreference = findPreference(getString(R.string.key_about_gnucash));
		changelogPreference.setOnPreferenceClickListener(preference -> {
			HomeActivity.showWhatsNewDialog(requireActivity());
			return true;
		});
	}
}
