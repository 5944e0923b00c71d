package com.zallevex.farmerswallet.ui.expense.expense_categories;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * Expense categories main list activity
 */
public class ExpenseCategoryListActivity extends PasscodeActivity {

    @BindView(R.id.name_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.fab_create_expense_name)
    ExtendedFloatingActionButton floatingActionButton;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    public ExpenseCategoriesRecyclerAdapter recyclerAdapter;
    ExpenseCategoryAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_categories_list);
        ButterKnife.bind(this);

        // activate toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_expense_categories));
        setSupportActionBar(toolbar);

        // get handle to activity's action bar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // enable back navigation button on action bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // set back button as a custom drawable without a transition animation
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // The cursor returned by fetchAllRecords is passed to the adapter, which displays it.
        categoryAdapter = ExpenseCategoryAdapter.getInstance();
        Cursor cursor = categoryAdapter.fetchAllRecords();
        recyclerAdapter = new ExpenseCategoriesRecyclerAdapter(cursor);
        // Give the adapter a reference back to this activity
        recyclerAdapter.categoryListActivity = this;
        mRecyclerView.setAdapter(recyclerAdapter);

        // Set the default layout manager for RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Attach the empty view to recycler view
        mRecyclerView.setEmptyView(mEmptyTextView);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpenseCategoryListActivity.this, CreateExpenseCategoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * No menu items are added to the action bar
     *
     * @param menu Menu to inflate
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Respond to menu item selection
     *
     * @param item Menu item to respond to
     * @return the superclass result for the home item, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is re-queried on every resume, so additions, edits and deletions made on other
        // screens appear when the user returns.
        recyclerAdapter.swapCursor(null);
        // Reload the list of categories, as the user may have edited it
        Cursor cursor = categoryAdapter.fetchAllRecords();
        recyclerAdapter.swapCursor(cursor);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        recyclerAdapter.notifyDataSetChanged();
    }
}
