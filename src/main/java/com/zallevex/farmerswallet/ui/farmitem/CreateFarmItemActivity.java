/*
 * Screen for entering a new farm item. It installs the toolbar as an up-enabled action bar, adds
 * CreateFarmItemFragment to the container on first creation, and on up finishes with
 * RESULT_CANCELED.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

/**
 * Hosts CreateFarmItemFragment for a new farm item.
 */
public class CreateFarmItemActivity extends PasscodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_farm_item);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar; the
        // back-arrow drawable replaces the default up icon.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // A recreated activity already has its restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, CreateFarmItemFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Gives a caller that waits for a result a cancel when the user leaves by up.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
