/*
 * Hosts the screen for creating or editing an expense category. onCreate reads an optional
 * "expenseCategoryUid" extra, sets up the toolbar with a back arrow, and places a
 * CreateExpenseCategoryFragment into R.id.fragment_container. The uid is handed over through the
 * fragment's public categoryUid field, not a fragment argument, so it has to be assigned again
 * whenever the activity is recreated. A null uid means a new category is created, and a non-null
 * uid means that category is edited.
 */
package com.zallevex.farmerswallet.ui.expense.expense_categories;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

public class CreateExpenseCategoryActivity extends PasscodeActivity {
    String categoryUid = null;

    private void showCategoryFragment() {
        CreateExpenseCategoryFragment categoryFragment = CreateExpenseCategoryFragment.newInstance();
        // The uid is set before the transaction commits, so the fragment's onCreateView and
        // onActivityCreated both see it when they prefill the name and choose the title.
        if (categoryUid != null) {
            categoryFragment.categoryUid = categoryUid;
        }
        addFragment(categoryFragment);
    }

    private void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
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
        setContentView(R.layout.activity_create_expense_category);
        Intent intent = getIntent();
        categoryUid = intent.getStringExtra("expenseCategoryUid");

        // activate toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // get handle to activity's action bar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // enable back navigation button on action bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // set back button as a custom drawable without a transition animation
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Only a fresh launch adds a fragment, because on recreation the FragmentManager restores
        // the old one into the container. Adding another here would stack two fragments in the
        // container.
        if (savedInstanceState == null) {
            showCategoryFragment();
        } else {
            // A recreated activity gets its fragment back without the plain uid field.
            ((CreateExpenseCategoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).categoryUid = categoryUid;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Closing with the home arrow always reports a cancelled result.
            setResult(RESULT_CANCELED);
            finish();
            // Returning true consumes the item here, so the fragment never receives the home
            // selection while hosted by this activity.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
