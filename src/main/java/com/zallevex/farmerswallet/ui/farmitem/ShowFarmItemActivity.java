/*
 * Shows one farm item, identified by the "itemUid" intent extra, inside a passcode-protected
 * activity with a toolbar back arrow. On a fresh start it creates a ShowFarmItemFragment, gives it
 * the uid and adds it to the container. On recreation it finds the fragment the manager restored
 * and sets the uid on it again. The back arrow finishes the activity with RESULT_CANCELED.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

public class ShowFarmItemActivity extends PasscodeActivity {

    /**
     * The uid is assigned directly to the fragment's field, not passed as an argument bundle,
     * before the fragment is attached.
     */
    private void showItem(String itemUid) {
        ShowFarmItemFragment fragment = ShowFarmItemFragment.newInstance();
        fragment.itemUid = itemUid;
        replaceFragment(fragment);
    }

    /**
     * Despite its name, this adds the fragment to the container rather than replacing what is
     * there. That is why onCreate calls it only when there is no saved state.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_farm_item);
        Intent intent = getIntent();
        String itemUid = intent.getStringExtra("itemUid");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar comes from the toolbar set just above, so it is present here.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // Without saved state no fragment exists yet, so one is created. With saved state the
        // restored fragment is reused, which avoids stacking a second copy.
        if (savedInstanceState == null) {
            showItem(itemUid);
        } else {
            // A recreated activity gets its fragment back without the plain uid field.
            ((ShowFarmItemFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).itemUid = itemUid;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Leaving through the home arrow always reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
