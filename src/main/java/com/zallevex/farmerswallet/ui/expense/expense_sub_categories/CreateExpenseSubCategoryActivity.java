/*
 * Hosts the form for creating or editing an expense sub-category. It reads the category and
 * sub-category uids from the launching intent, sets up the toolbar with a back arrow, and copies
 * both uids onto CreateExpenseSubCategoryFragment. On first creation it adds a new fragment. After
 * recreation it finds the restored fragment in the container and copies the uids onto it again.
 * The home arrow closes the screen with a cancelled result.
 */
package com.zallevex.farmerswallet.ui.expense.expense_sub_categories;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

public class CreateExpenseSubCategoryActivity extends PasscodeActivity {
    /**
     * Both values come from intent extras and may be null; a null expenseSubCategoryUid makes the
     * fragment treat the form as a new sub-category rather than an edit.
     */
    String expenseCategoryUid = null;
    String expenseSubCategoryUid = null;

    private void showFragment() {
        CreateExpenseSubCategoryFragment f = CreateExpenseSubCategoryFragment.newInstance();
        f.expenseCategoryUid = expenseCategoryUid;
        f.expenseSubCategoryUid = expenseSubCategoryUid;
        replaceFragment(f);
    }

    private void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This adds rather than replaces, so the container ends up with a single form only because
        // onCreate calls this just when there is no saved state.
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
        setContentView(R.layout.activity_create_expense_category);
        Intent i = getIntent();
        expenseCategoryUid = i.getStringExtra("expenseCategoryUid");
        expenseSubCategoryUid = i.getStringExtra("expenseSubCategoryUid");

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // savedInstanceState is null only on first creation; adding a fragment during recreation
        // as well would stack a second form over the restored one.
        if (savedInstanceState == null) {
            showFragment();
        } else {
            // A recreated activity gets its fragment back without the plain uid fields.
            CreateExpenseSubCategoryFragment f = (CreateExpenseSubCategoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            f.expenseCategoryUid = expenseCategoryUid;
            f.expenseSubCategoryUid = expenseSubCategoryUid;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // RESULT_CANCELED tells a caller that started this screen for a result that nothing
            // was saved.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
