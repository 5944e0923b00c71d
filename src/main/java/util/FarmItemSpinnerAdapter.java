package util;

import android.content.Context;
import android.database.Cursor;

import com.zallevex.farmerswallet.db.adapter.FarmItemAdapter;

import cursoradapter.BaseCursorAdapter;

/**
 * Farm items for a spinner. Without a cursor it loads the active items and the 'none' row.
 */
public class FarmItemSpinnerAdapter extends BaseCursorAdapter {

    public FarmItemSpinnerAdapter(Context context, int layout, boolean autoRequery) {
        this(context, layout, autoRequery, FarmItemAdapter.getInstance().fetchAllActiveAnimals());
    }

    public FarmItemSpinnerAdapter(Context context, int layout, boolean autoRequery, Cursor cursor) {
        super(context, layout, cursor, autoRequery);
    }
}
