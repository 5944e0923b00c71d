/*
 * Lists farm items in a fragment behind the passcode base activity and routes to the create and
 * detail screens. onCreate sets up the toolbar with an up arrow, wires the floating button to the
 * create screen and adds the list fragment. itemSelected, the OnItemSelectedListener callback,
 * checks that the item exists before opening its detail screen with the uid as an extra.
 */
package com.zallevex.farmerswallet.ui.farmitem;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import listener.OnItemSelectedListener;

import util.AppUtils;

public class FarmItemListActivity extends PasscodeActivity implements OnItemSelectedListener {

    ExtendedFloatingActionButton addFarmItemButton;

    /**
     * The unused View parameter lets this method serve as the button's click listener by method
     * reference.
     */
    private void openCreateFarmItem(View view) {
        Intent intent = new Intent(this, CreateFarmItemActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void loadList() {
        showFragment(FarmItemListFragment.newInstance());
    }

    /**
     * Uses add rather than replace, so each call stacks another fragment in the container;
     * loadList is called only from onCreate.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }


    @Override
    public void itemSelected(String farmItemUid) {
        FarmItemAdapter itemAdapter = FarmItemAdapter.getInstance();
        // The cursor is only tested for null; a null result shows a not-found message and opens
        // nothing. Otherwise it is closed before the detail screen starts, and the uid is passed
        // under the key itemUid.
        Cursor cursor = itemAdapter.getFarmItem(farmItemUid);
        if (cursor == null) {
            AppUtils.showMessage(getString(R.string.farmitem_doesnt_exist));
            return;
        }
        Intent intent = new Intent(this, ShowFarmItemActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("itemUid", farmItemUid);
        AppUtils.closeCursor(cursor);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_item_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        addFarmItemButton = findViewById(R.id.fab_new_farm_item);
        addFarmItemButton.setOnClickListener(this::openCreateFarmItem);
        loadList();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            //handle home button click
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
