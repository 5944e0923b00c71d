/*
 * Displays one stored income record and handles edit, delete and back actions from the options
 * menu. The host sets incomeUid before the view is built. onCreateView then loads the row through
 * IncomeAdapter, turns it into an Income model and fills the bound text views. The source line
 * comes from a farm item, a product or free text, depending on the source type. Deletion checks
 * the record, asks for confirmation and then returns to HomeActivity. Editing opens
 * EditIncomeActivity with the same uid and finishes this screen.
 */
package com.zallevex.farmerswallet.ui.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import model.Income;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.db.adapter.IncomeAdapter;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import java.util.Objects;

import util.AppUtils;

public class ShowIncomeFragment extends Fragment {

    /**
     * Package-visible so the binding class can assign it; these fields are filled by
     * ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.source)
    TextView source;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.receipt_no_layout)
    RelativeLayout receiptNoLayout;
    @BindView(R.id.receipt_no)
    TextView receiptNo;
    /**
     * Set directly by the hosting activity rather than through fragment arguments, so it does not
     * survive recreation on its own, and the activities assign it again.
     */
    String incomeUid;
    /**
     * A single adapter obtained from getInstance, used for loading, the delete check, deletion and
     * the edit lookup.
     */
    private IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    /**
     * Built in onCreateView, and left null when no row is found for incomeUid.
     */
    private Income incomeModel;


    public ShowIncomeFragment() {
    }

    public static ShowIncomeFragment newInstance() {
        return new ShowIncomeFragment();
    }

    /**
     * Builds a cancelable dialog. Its positive button calls deleteIncome with the context captured
     * here, and its negative button only closes the dialog.
     */
    private void confirmDelete(String incomeUid) {
        final Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_new_delete_income));
        builder.setMessage(context.getString(R.string.message_delete_income));
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.confirm_delete_income,
                (dialog, id) -> deleteIncome(incomeUid, context, dialog, id));
        builder.setNegativeButton(
                R.string.cancel_delete_income,
                (dialog, id) -> cancelDialog(dialog, id));
        AlertDialog dialog = builder.create();
        // Styling is applied on show because the dialog's buttons can be fetched with getButton
        // only after the dialog is shown.
        dialog.setOnShowListener(d -> styleDialogButtons(context, d));
        dialog.show();
    }

    /**
     * Finishes with RESULT_OK when the activity was started with ACTION_INSERT_OR_EDIT, and
     * otherwise pops the activity's fragment back stack. For example, a launch intent that has no
     * action takes the pop branch.
     */
    private void goBack() {
        boolean insertOrEdit = false;

        if (Objects.requireNonNull(getActivity()).getIntent().getAction() != null) {
            if (Objects.requireNonNull(getActivity().getIntent().getAction()).equals(Intent.ACTION_INSERT_OR_EDIT)) {
                insertOrEdit = true;
            }
        }
        if (insertOrEdit) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            Objects.requireNonNull(getActivity().getSupportFragmentManager()).popBackStack();
        }
    }

    /**
     * The record is deleted before navigating. HomeActivity is then started with the extra
     * "prefered" set to 1, and the host activity is finished so the deleted record's screen is not
     * returned to.
     */
    private void deleteIncome(String incomeUid, Context context, DialogInterface dialog, int id) {
        incomeAdapter.deleteRecord(incomeUid);
        dialog.cancel();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("prefered", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Gives the negative button the primary theme colour and the positive button the accent
     * colour, both with white text. The negative button also gets 20-pixel left and right margins.
     */
    private static void styleDialogButtons(Context context, DialogInterface d) {
        AlertDialog dialog = (AlertDialog) d;
        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonNegative.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
        buttonPositive.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        buttonNegative.setTextColor(context.getResources().getColor(R.color.bpWhite));
        buttonPositive.setTextColor(context.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams negativeButtonLL = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        negativeButtonLL.setMargins(20, 0, 20, 0);
        buttonNegative.setLayoutParams(negativeButtonLL);
    }

    /**
     * Only checks that the row exists: the cursor is closed without being read. A null cursor
     * shows a not-found message instead of opening the editor.
     */
    public void editIncome() {

        Cursor cursor = incomeAdapter.getIncome(incomeUid);
        if (cursor != null) {
            Intent intent = new Intent(getActivity(), EditIncomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("incomeUid", incomeUid);
            AppUtils.closeCursor(cursor);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).finish();
        } else {
            AppUtils.showMessage(getString(R.string.income_doesnt_exist));
        }
    }

    public void requestDelete(String UID) {
        // When the adapter reports the record as not new, deletion is refused with a message and
        // no dialog opens.
        if(incomeAdapter.isNotNew(UID)){
            AppUtils.showMessage(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
        }else {
            confirmDelete(UID);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The title is set here because the host has installed its toolbar as the action bar by
        // the time onActivityCreated runs.
        Objects.requireNonNull((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar().setTitle(R.string.title_activity_show_income);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_delete_actions, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =
                inflater.inflate(R.layout.summary_card_view, container, false);
        // Binding must come before any bound field is used below.
        ButterKnife.bind(this, rootView);
        // A null cursor hides the whole card and shows a message, leaving incomeModel null.
        Cursor cursor = incomeAdapter.getIncome(incomeUid);
        if (cursor == null) {
            rootView.setVisibility(View.GONE);
            AppUtils.showMessage(getString(R.string.income_doesnt_exist));
        } else {
            incomeModel = incomeAdapter.buildModelInstance(cursor);
            FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();
            String sourceText = null;
            // sourceText stays null for any other source type, which leaves the source text empty.
            switch (incomeModel.getSourceType()) {
                case "ITEM": {
                    // itemCursor is read without a move or null check, so getFarmItem must return a
                    // cursor already on the row.
                    Cursor itemCursor = farmItemAdapter.getFarmItem(incomeModel.getFarmItemUid());
                    sourceText = itemCursor.getString(itemCursor.getColumnIndexOrThrow("name"));
                    AppUtils.closeCursor(itemCursor);
                    break;
                }
                case "OTHER": {
                    sourceText = incomeModel.getOtherSource();
                    break;
                }
                case "PRODUCT": {
                    // A PRODUCT source shows the farm item name followed by the product name in
                    // parentheses; for example, item "Cow" and product "Milk" give "Cow (Milk)".
                    sourceText = incomeModel.getProduct().getFarmItem().getName() + " (" + incomeModel.getProduct().getName() + ")";
                    break;
                }
            }
            source.setText(sourceText);
            date.setText(AppUtils.formatDate(incomeModel.getDate()));
            amount.setText(AppUtils.formatAmount(incomeModel.getAmount()));

            description.setText(incomeModel.getDescription());
            // The receipt row is made visible only for a non-null, non-empty receipt number;
            // otherwise it keeps the visibility set in the layout.
            if (incomeModel.getReceiptNo() != null && !incomeModel.getReceiptNo().equals("")){
                receiptNoLayout.setVisibility(View.VISIBLE);
                receiptNo.setText("Receipt No: "+incomeModel.getReceiptNo());
            }
            // The income cursor is closed only after the model has been built from it.
            AppUtils.closeCursor(cursor);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.edit_income:
                requestDelete(incomeUid);
                return true;
            case R.id.gre:
                editIncome();
                return true;
            case android.R.id.home:

                goBack();
                return true;
        }
        // Ids not handled above fall through to the default handling, which returns false.
        return super.onOptionsItemSelected(item);
    }


}
