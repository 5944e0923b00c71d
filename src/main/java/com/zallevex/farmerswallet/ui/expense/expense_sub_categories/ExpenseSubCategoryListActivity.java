/*
 * Lists the sub-categories of one expense category, whose uid arrives as the expenseCategoryUid
 * intent extra. onCreate sets up the toolbar, titled with the category name when that category
 * exists. It also sets up an empty-state text, the recycler adapter, and a button that opens
 * CreateExpenseSubCategoryActivity for a new sub-category in this category. onResume re-queries
 * the sub-categories and swaps the fresh cursor into the adapter, so rows added, edited or deleted
 * on other screens appear once the list is back in the foreground.
 */
package com.zallevex.farmerswallet.ui.expense.expense_sub_categories;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import model.ExpenseCategory;

import util.AppUtils;

public class ExpenseSubCategoryListActivity extends PasscodeActivity {
    /**
     * Its activity field is pointed at this screen, which row popups, delete dialogs and the
     * post-delete recreate depend on.
     */
    public ExpenseSubCategoriesRecyclerAdapter adapter;
    @BindView(R.id.name_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    ExpenseSubCategoryAdapter subCategoryAdapter;

    @BindView(R.id.fab_create_expense_name)
    ExtendedFloatingActionButton floatingActionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_categories_list);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        Intent i = getIntent();
        String categoryUid = i.getStringExtra("expenseCategoryUid");

        subCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
        // This first cursor only fills the list until onResume swaps in a fresh query.
        Cursor subCategoryCursor = subCategoryAdapter.fetchAllForCategory(categoryUid);
        ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
        Cursor cursor = expenseCategoryAdapter.getExpenseCategory(categoryUid);
        if (cursor != null) {
            ExpenseCategory category = expenseCategoryAdapter.buildModelInstance(cursor);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(category.getName());
            AppUtils.closeCursor(cursor);
        }

        mRecyclerView.setHasFixedSize(true);

        // Show an empty view if no items exist
        mRecyclerView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setText(R.string.label_no_category_tems);

        adapter = new ExpenseSubCategoriesRecyclerAdapter(subCategoryCursor);
        // The adapter's activity field must be set before any row menu or delete dialog can open.
        adapter.activity = this;
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ExpenseSubCategoryListActivity.this, CreateExpenseSubCategoryActivity.class);
                // Passing the category lets the form preselect it in its spinner.
                i.putExtra("expenseCategoryUid", categoryUid);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        AppUtils.closeCursor(cursor);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the screen shows an empty options menu of
        // its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return super.onOptionsItemSelected(item);
        }

        // Any item other than home returns false here and is not passed to the superclass.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.swapCursor(null);

        Intent i = getIntent();
        // The category uid is read from the intent again because onCreate kept it only in a local
        // variable.
        String categoryUid = i.getStringExtra("expenseCategoryUid");
        Cursor subCategoryCursor = subCategoryAdapter.fetchAllForCategory(categoryUid);
        adapter.swapCursor(subCategoryCursor);

        // Refresh list
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume, so this redraws with the current cursor before onResume
        // swaps in a fresh one.
        adapter.notifyDataSetChanged();
    }
}
