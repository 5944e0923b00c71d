/*
 * Shows a CreateIncomeFragment for an existing income record inside a PasscodeActivity. It reads
 * the record's uid from the launching intent under the key "incomeUid" and sets up a toolbar with
 * a back arrow. The uid reaches the fragment through its incomeUid field: a new fragment is added
 * on first creation, and after recreation the restored fragment is given the uid again. The
 * toolbar's home button closes the screen with a cancelled result.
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

public class EditIncomeActivity extends PasscodeActivity {


    public EditIncomeActivity() {
    }

    /**
     * replaceFragment puts the given fragment into the fragment container
     *
     * @param toFragment fragment to show in the container
     */
    private void replaceFragment(Fragment toFragment) {
        // Uses add, not replace, which suits its only caller, since loadIncome runs only when
        // there is no saved state and the container starts empty.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, toFragment);
        fragmentTransaction.commit();
    }

    private void loadIncome(String uid) {
        // The uid is set on the field before the transaction is committed, so it is already in
        // place when the fragment's lifecycle methods run.
        CreateIncomeFragment createIncomeFragment = CreateIncomeFragment.newInstance();
        createIncomeFragment.incomeUid = uid;
        replaceFragment(createIncomeFragment);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_income);
        // Null when the intent has no such extra, and passed on to the fragment unchecked.
        String incomeUID = getIntent().getStringExtra("incomeUid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // A null bundle means a fresh start; a non-null one means the fragment manager has already
        // restored the fragment into the container.
        if (savedInstanceState == null) {
            loadIncome(incomeUID);
        } else {
            // A recreated activity gets its fragment back without the plain uid field.
            ((CreateIncomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).incomeUid = incomeUID;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes with RESULT_CANCELED, so a caller started for a result is told
                // that nothing was saved.
                this.setResult(RESULT_CANCELED);
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
