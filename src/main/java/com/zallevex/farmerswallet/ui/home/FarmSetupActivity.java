/*
 * Shows the farm setup screen, where each of two cards starts a list screen: one for expense
 * categories, one for farm items. This activity stays underneath them on the back stack. The
 * toolbar's Up arrow finishes it and returns to whatever opened it.
 */
package com.zallevex.farmerswallet.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.ui.expense.expense_categories.ExpenseCategoryListActivity;
import com.zallevex.farmerswallet.ui.farmitem.FarmItemListActivity;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;

/**
 * Farm setup: one card opens the expense categories, the other the farm items.
 */
public class FarmSetupActivity extends PasscodeActivity {

    @BindView(R.id.cardview_expense_types)
    CardView expenseTypes;
    @BindView(R.id.cardview_farm_items)
    CardView farmItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_setup);
        // Binding must come after setContentView, because the @BindView cards are looked up in the
        // inflated layout. Earlier, both fields would still be null when the click listeners below
        // are set.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This relies on the toolbar having just been installed as the support action bar, which
        // is what lets the title and Up arrow be set on it.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.title_farm_setup);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        expenseTypes.setOnClickListener(view -> startActivity(new Intent(this, ExpenseCategoryListActivity.class)));
        farmItems.setOnClickListener(view -> startActivity(new Intent(this, FarmItemListActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes this screen rather than opening a parent activity, so the screen
        // below it on the back stack is shown again.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
