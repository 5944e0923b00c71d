/*
 * Hosts a ShowExpenseFragment that displays one expense, named by the expenseUid intent extra,
 * using the activity_show_income layout. onCreate installs the toolbar as the action bar with a
 * back arrow before the fragment is added, so the fragment can later set its title there. The home
 * button finishes with a cancelled result.
 */
package com.zallevex.farmerswallet.ui.expense;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

public class ShowExpenseActivity extends PasscodeActivity {

    private void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, newFragment);
        transaction.commit();
    }

    private void showExpenseDetail(String expenseUid) {
        ShowExpenseFragment fragment = ShowExpenseFragment.newInstance();
        // The uid is passed through a plain field rather than fragment arguments, so it is not
        // kept when the fragment is restored; onCreate reassigns it in that case.
        fragment.expenseUid = expenseUid;
        replaceFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_income);

        final String expenseUid = getIntent().getStringExtra("expenseUid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Adding only on a fresh start keeps a single fragment in fragment_container, because the
        // fragment manager restores it on recreation.
        if (savedInstanceState == null) {
            showExpenseDetail(expenseUid);
        } else {
            // A recreated activity gets its fragment back without the plain uid field.
            ((ShowExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).expenseUid = expenseUid;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
