package com.zallevex.farmerswallet.ui.sync;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

/**
 * Hosts LoginFragment, the farm account login screen.
 */
public class LoginActivity extends PasscodeActivity {

    /**
     * replaceFragment puts the given fragment into the fragment container
     *
     * @param toFragment fragment to show in the container
     */
    private void replaceFragment(Fragment toFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, toFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            replaceFragment(LoginFragment.newInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The hosted fragment never registers for menu callbacks, so Up is handled here.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
