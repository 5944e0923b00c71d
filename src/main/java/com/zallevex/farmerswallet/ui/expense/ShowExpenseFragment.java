/*
 * Shows one expense read from the database and offers edit and delete from the options menu. The
 * host sets expenseUid before the fragment is added. onCreateView loads that expense through
 * ExpenseAdapter, builds a source label from its type and fills the bound views. Edit reopens the
 * expense in EditExpenseActivity; delete checks with the adapter, confirms in a dialog, removes
 * the record and opens HomeActivity. Both paths finish the host activity.
 */
package com.zallevex.farmerswallet.ui.expense;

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

import model.Expense;
import model.ExpenseSubCategoryRecord;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseSubCategoryAdapter;
import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import util.AppUtils;

public class ShowExpenseFragment extends Fragment {
    /**
     * The host activity sets this directly, both on first start and after recreation, before the
     * view is created. onCreateView and the menu actions read it.
     */
    String expenseUid;
    private ExpenseAdapter expenseAdapter;
    private Expense expenseModel;
    @BindView(R.id.source)
    TextView source;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.receipt_no)
    TextView receiptNo;
    @BindView(R.id.receipt_no_layout)
    RelativeLayout receiptNoLayout;

    public ShowExpenseFragment() {
        // The adapter comes from ExpenseAdapter.getInstance when the fragment is constructed,
        // before any view exists.
        expenseAdapter = ExpenseAdapter.getInstance();
    }

    public static ShowExpenseFragment newInstance() {
        return new ShowExpenseFragment();
    }

    /**
     * Builds a cancelable confirmation dialog: the positive button deletes the given expense and
     * the negative one only cancels. Button styling waits for the show listener, because the
     * dialog's buttons exist only once it is shown.
     */
    private void showDeleteDialog(final String expenseUid) {
        Context context = getContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.title_new_delete_expense));
        alertDialogBuilder.setMessage(context.getString(R.string.message_delete_expense));

        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(R.string.confirm_delete_income,
                (dialog, id) -> deleteExpense(expenseUid, context, dialog, id));

        alertDialogBuilder.setNegativeButton(R.string.cancel_delete_income,
                (dialog, id) -> cancelDialog(dialog, id));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(dialog -> styleDialogButtons(context, dialog));
        alertDialog.show();
    }

    /**
     * If the host was started with ACTION_INSERT_OR_EDIT, the screen reports RESULT_OK and
     * finishes. For any other action, or none, it pops the fragment back stack instead.
     */
    private void closeScreen() {
        String prevAction = requireActivity().getIntent().getAction();
        if (prevAction != null && prevAction.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The record is deleted before the dialog closes and HomeActivity starts, and the host is
     * finished last so this screen is not returned to. HomeActivity receives the integer 2 under
     * the key prefered.
     */
    private void deleteExpense(String expenseUid, Context context, DialogInterface dialog, int id) {
        expenseAdapter.deleteRecord(expenseUid);
        dialog.cancel();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("prefered", 2);
        startActivity(intent);
        requireActivity().finish();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Must run after show, when getButton returns real buttons. Delete gets an account_red
     * background and cancel gets theme_primary, both with white text. Only the cancel button gets
     * wrap-content size with 20-pixel left and right margins.
     */
    private static void styleDialogButtons(Context context, DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button deleteButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
        deleteButton.setBackgroundColor(context.getResources().getColor(R.color.account_red));
        cancelButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        deleteButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        cancelButton.setLayoutParams(params);
    }

    /**
     * The cursor only checks that the expense still exists, and it is closed before the edit
     * screen starts. The uid travels as the expenseUid extra that EditExpenseActivity reads, and
     * this host is finished.
     */
    public void editExpense() {
        Cursor expenseCursor = expenseAdapter.getExpense(expenseUid);

        if (expenseCursor != null) {
            Intent intent = new Intent(getActivity(), EditExpenseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("expenseUid", expenseUid);
            AppUtils.closeCursor(expenseCursor);
            startActivity(intent);
            requireActivity().finish();
        } else {
            AppUtils.showMessage(getString(R.string.expense_doesnt_exist));
        }
    }

    /**
     * When the adapter's isNotNew returns true for the uid, deletion is refused with a message.
     * The confirmation dialog appears only when it returns false.
     */
    public void requestDelete(final String expenseUid) {
        if (expenseAdapter.isNotNew(expenseUid)) {
            AppUtils.showMessage(WalletApplication.getAppContext()
                    .getString(R.string.deleted_not_allowed));
        } else {
            showDeleteDialog(expenseUid);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the host being an AppCompatActivity whose action bar was set before the
        // fragment was attached, as ShowExpenseActivity does in onCreate.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.getSupportActionBar().setTitle(R.string.title_activity_show_expense);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the menu below is never inflated, and onOptionsItemSelected never sees
        // the edit and delete items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_delete_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.summary_card_view, container, false);
        ButterKnife.bind(this, view);

        Cursor expenseCursor = expenseAdapter.getExpense(expenseUid);
        // A missing expense hides the whole card and skips all field setup, so expenseModel stays
        // null.
        if (expenseCursor == null) {
            view.setVisibility(View.GONE);
            AppUtils.showMessage(getString(R.string.expense_doesnt_exist));
        } else {
            expenseModel = expenseAdapter.buildModelInstance(expenseCursor);
            FarmItemAdapter farmItemAdapter = FarmItemAdapter.getInstance();
            ExpenseSubCategoryAdapter expenseSubCategoryAdapter;
            ExpenseSubCategoryRecord expenseSubCategoryRecord;
            Cursor oneAnimalCursor;
            Cursor oneExpenseSubCategoryCursor;
            String expenseType = expenseModel.getExpenseType();
            String expenseName = expenseModel.getName();

            // For ITEM, a farm item Cow and an expense named Feed give "Cow (Feed)". For CATEGORY,
            // category Supplies with subcategory Hay gives "Supplies (Hay)". GENERAL shows the
            // expense name alone. Any other type, or a missing item, subcategory or category,
            // leaves the label empty.
            switch (expenseType) {
                case "ITEM":
                    oneAnimalCursor = farmItemAdapter.getFarmItem(expenseModel.getFarmItemUid());
                    String farmItemName = "";
                    if (oneAnimalCursor != null) {
                        farmItemName = farmItemAdapter.buildModelInstance(oneAnimalCursor).getName() + " (" + expenseName + ")";
                    }
                    source.setText(farmItemName);
                    AppUtils.closeCursor(oneAnimalCursor);
                    break;

                case "CATEGORY":
                    String expenseSubCategoryUid = expenseModel.getSubCategoryUid();
                    expenseSubCategoryAdapter = ExpenseSubCategoryAdapter.getInstance();
                    String categoryName = "";

                    oneExpenseSubCategoryCursor = expenseSubCategoryAdapter.getExpenseSubCategory(expenseSubCategoryUid);
                    if (oneExpenseSubCategoryCursor != null) {
                        expenseSubCategoryRecord = expenseSubCategoryAdapter.buildModelInstance(oneExpenseSubCategoryCursor);
                        // A subcategory with no parent category adds nothing, so the label stays
                        // empty rather than showing the subcategory alone.
                        if (expenseSubCategoryRecord.getCategory() != null) {
                            String expensecategoryName = expenseSubCategoryRecord.getCategory().getName();
                            categoryName = expensecategoryName + " (" + expenseSubCategoryRecord.getName() + ")";
                        }
                    }
                    AppUtils.closeCursor(oneExpenseSubCategoryCursor);
                    source.setText(categoryName);
                    break;

                case "GENERAL":
                    source.setText(expenseModel.getName());
                    break;

                default:
                    source.setText("");
                    break;
            }

            date.setText(AppUtils.formatDate(expenseModel.getDate()));
            amount.setText(AppUtils.formatAmount(Double.valueOf(expenseModel.getAmount())));
            description.setText(expenseModel.getDescription());
            // The receipt row is made visible only for a non-null, non-empty receipt number, shown
            // with a "Receipt No:" prefix. Otherwise the row keeps whatever visibility the layout
            // file gives it.
            if (expenseModel.getReceiptNo() != null && !expenseModel.getReceiptNo().equals("")) {
                receiptNoLayout.setVisibility(View.VISIBLE);
                receiptNo.setText("Receipt No: " + expenseModel.getReceiptNo());
            }
            AppUtils.closeCursor(expenseCursor);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen through closeScreen, the gre item opens the editor and the
        // edit_income item starts the delete request. Other items fall through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                return true;
            case R.id.gre:
                editExpense();
                return true;
            case R.id.edit_income:
                requestDelete(expenseUid);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
