/*
 * Connects the view fields of MoneyListFragment's income view holder to the views of one row
 * layout, and clears them again. The constructor looks up each view by id. The optional lookups
 * leave a field null when the inflated layout lacks that id, so one holder class can serve both
 * the home card layout and the transaction row layout. unbind drops the held reference before
 * nulling the fields, so a second call fails instead of repeating the work.
 */
package com.zallevex.farmerswallet.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.farmerswallet.R;
import com.google.android.gms.ads.AdView;

public class MoneyListFragment$IncomeRecyclerAdapter$IncomeViewHolder_ViewBinding implements Unbinder {
    private MoneyListFragment.IncomeRecyclerAdapter.IncomeViewHolder holder;

    public MoneyListFragment$IncomeRecyclerAdapter$IncomeViewHolder_ViewBinding(MoneyListFragment.IncomeRecyclerAdapter.IncomeViewHolder viewHolder, View view) {
        holder = viewHolder;
        // findOptionalViewAsType returns null rather than failing when the id is absent; the
        // quoted field name is only used in its error text.
        viewHolder.source = Utils.findOptionalViewAsType(view, R.id.primary_text, "field 'source'", TextView.class);
        viewHolder.date = Utils.findOptionalViewAsType(view, R.id.secondary_text, "field 'date'", TextView.class);
        viewHolder.amount = Utils.findOptionalViewAsType(view, R.id.amount, "field 'amount'", TextView.class);
        viewHolder.favoriteStatus = Utils.findOptionalViewAsType(view, R.id.favorite_status, "field 'favoriteStatus'", ImageView.class);
        viewHolder.optionsMenu = Utils.findOptionalViewAsType(view, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
        // The strip uses plain findViewById, which also yields null when the id is missing, and
        // its type is not checked here.
        viewHolder.colorStripView = view.findViewById(R.id.account_color_strip);
        viewHolder.mAdView = Utils.findOptionalViewAsType(view, R.id.adView, "field 'mAdView'", AdView.class);
        viewHolder.cardViewIncome = Utils.findOptionalViewAsType(view, R.id.cardview_new_income, "field 'cardViewIncome'", CardView.class);
        viewHolder.cardViewExpense = Utils.findOptionalViewAsType(view, R.id.cardview_new_expense, "field 'cardViewExpense'", CardView.class);
        viewHolder.cardViewFarmItems = Utils.findOptionalViewAsType(view, R.id.cardview_assets, "field 'cardViewFarmItems'", CardView.class);
        viewHolder.cardViewNotice = Utils.findOptionalViewAsType(view, R.id.cardview_notices, "field 'cardViewNotice'", CardView.class);

    }

    @Override
    public void unbind() {
        MoneyListFragment.IncomeRecyclerAdapter.IncomeViewHolder viewHolder = holder;
        // A null holder means unbind already ran, so calling it twice throws instead of silently
        // doing nothing.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        holder = null;

        viewHolder.source = null;
        viewHolder.date = null;
        viewHolder.amount = null;
        viewHolder.favoriteStatus = null;
        viewHolder.optionsMenu = null;
        viewHolder.colorStripView = null;
        viewHolder.mAdView = null;
        viewHolder.cardViewIncome = null;
        viewHolder.cardViewExpense = null;
        viewHolder.cardViewFarmItems = null;
        viewHolder.cardViewNotice = null;
    }
}
