/*
 * Screen for entering a new income: it sets up the toolbar and places CreateIncomeFragment in the
 * fragment container on first creation. Leaving through the Up arrow sets RESULT_CANCELED before
 * finishing, so a caller waiting for a result treats the entry as abandoned.
 */
package com.zallevex.farmerswallet.ui.income;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

/**
 * Hosts CreateIncomeFragment for a new income.
 */
public class CreateIncomeActivity extends PasscodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_income);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // A recreated activity already has its restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, CreateIncomeFragment.newInstance());
            // Skipping this on recreation keeps a second fragment from being stacked over the one
            // the fragment manager restored.
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
