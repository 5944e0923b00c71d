/*
 * Shows a ShowIncomeFragment for one income record inside a PasscodeActivity. It takes the
 * record's uid from the intent extra "incomeUid", installs the layout's toolbar with a back arrow,
 * and passes the uid to the fragment's incomeUid field. On a fresh start it adds a new fragment.
 * After recreation it reassigns the uid on the restored one. Pressing the toolbar's home button
 * finishes the activity with a cancelled result.
 */
package com.zallevex.farmerswallet.ui.income;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

public class ShowIncomeActivity extends PasscodeActivity {


    public ShowIncomeActivity() {
    }

    /**
     * replaceFragment puts the given fragment into the fragment container
     *
     * @param toFragment fragment to show in the container
     */
    private void replaceFragment(Fragment toFragment) {
        // The fragment is added, not replaced, so this relies on being called only once per fresh
        // start, as it is from onCreate.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, toFragment);
        fragmentTransaction.commit();
    }

    private void loadIncome(String uid) {
        ShowIncomeFragment showIncomeFragment = ShowIncomeFragment.newInstance();
        // Assigned before commit so the fragment can read it when it builds its view.
        showIncomeFragment.incomeUid = uid;
        replaceFragment(showIncomeFragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_income);
        // No default is applied here, so a missing extra leaves the fragment with a null uid.
        String incomeUID = getIntent().getStringExtra("incomeUid");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Only a first launch creates a fragment, because on recreation the fragment manager has
        // already put the old one back in the container.
        if (savedInstanceState == null) {
            loadIncome(incomeUID);
        } else {
            // A recreated activity gets its fragment back without the plain uid field.
            ((ShowIncomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).incomeUid = incomeUID;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow reports RESULT_CANCELED and finishes the activity.
                this.setResult(RESULT_CANCELED);
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
