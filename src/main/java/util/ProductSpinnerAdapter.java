package util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.FarmProductAdapter;

import cursoradapter.BaseCursorAdapter;

/**
 * The products of one farm item, with the 'default' (no product) row, for a spinner. A last row
 * named like the "other" string lets the user add a product (CreateIncomeFragment opens its
 * new-product dialog for that name); it carries the 'default' uid, so it counts as no product.
 */
public class ProductSpinnerAdapter extends BaseCursorAdapter {

    public ProductSpinnerAdapter(Context context, int layout, String farmItemUid) {
        super(context, layout, withOtherRow(context, FarmProductAdapter.getInstance().fetchAllRecords(farmItemUid)));
    }

    private static Cursor withOtherRow(Context context, Cursor products) {
        String[] columns = products.getColumnNames();
        MatrixCursor other = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals("_id")) row[i] = -1L;
            else if (columns[i].equals("uid")) row[i] = "default";
            else if (columns[i].equals("name")) row[i] = context.getString(R.string.other);
        }
        other.addRow(row);
        return new MergeCursor(new Cursor[] {products, other});
    }
}
