package com.zallevex.farmerswallet.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

public class PreferenceActivity extends PasscodeActivity
		implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

	private static final String TITLE_TAG = "SettingsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		// Only a fresh start adds the first screen. After recreation the fragment manager restores
		// its own stack, and the hand-set title comes back from saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.settings, new GeneralPreferenceFragment()).commit();
		} else {
			setTitle(savedInstanceState.getCharSequence(TITLE_TAG));
		}
		// Resets the title to the top-level settings title once the condition below holds. Each
		// pushed screen replaces the title in onPreferenceStartFragment.
		getSupportFragmentManager()
				.addOnBackStackChangedListener(() -> {
					if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
						setTitle(R.string.title_activity_settings);
					}
				});

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar Up arrow goes through onBackPressed, so it behaves like Back and pops a
		// sub-screen first.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		// Instantiate the new Fragment
		final Bundle args = pref.getExtras();
		// Builds the fragment from the clicked preference through the fragment manager with this
		// activity's class loader, and sets caller as its target.
		final Fragment fragment = getSupportFragmentManager().getFragmentFactory()
				.instantiate(getClassLoader(), pref.getFragment());
		fragment.setArguments(args);
		fragment.setTargetFragment(caller, 0);
		// Replace the existing Fragment with the new Fragment
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.settings, fragment)
				.addToBackStack(null)
				.commit();
		// Set after the transaction so the action bar names the pushed screen. onSaveInstanceState
		// keeps it across recreation.
		setTitle(pref.getTitle());
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save current activity title so we can set it again after a configuration change
		outState.putCharSequence(TITLE_TAG, getTitle());
	}

	@Override
	public boolean onSupportNavigateUp() {
		if (getSupportFragmentManager().popBackStackImmediate()) {
			return true;
		}
		return super.onSupportNavigateUp();
	}

	public static class HeaderFragment extends PreferenceFragmentCompat {

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// rootKey lets the same XML open at a nested PreferenceScreen instead of the root.
			setPreferencesFromResource(R.xml.header_preferences, rootKey);
		}
	}
}
