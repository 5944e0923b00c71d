/*
 * Hosts a CreateExpenseFragment for changing an existing expense, whose uid arrives as the
 * expenseUid intent extra. onCreate sets up the toolbar with a back arrow and then hands the uid
 * to the fragment. The home button closes the screen with a cancelled result.
 */
package com.zallevex.farmerswallet.ui.expense;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

public class EditExpenseActivity extends PasscodeActivity {

    private void showEditFragment(String expenseUid) {
        CreateExpenseFragment fragment = CreateExpenseFragment.newInstance();
        // The uid goes into a plain field before the fragment is added, so it is already set when
        // the fragment is attached.
        fragment.expenseUid = expenseUid;
        replaceFragment(fragment);
    }

    private void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This adds rather than replaces and uses no back stack, so each call puts one more
        // fragment into fragment_container.
        transaction.add(R.id.fragment_container, newFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_expense);
        final String expenseUid = getIntent().getStringExtra("expenseUid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            showEditFragment(expenseUid);
        } else {
            // A recreated activity gets its fragment back without the plain uid field.
            ((CreateExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).expenseUid = expenseUid;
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
