package cursoradapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

/**
 * Spinner adapter over a cursor of rows with "uid" and "name" columns. Each row's view is a
 * TextView showing the name.
 */
public class BaseCursorAdapter extends ResourceCursorAdapter {

    public BaseCursorAdapter(Context context, int layout, Cursor cursor) {
        super(context, layout, cursor, 0);
    }

    public BaseCursorAdapter(Context context, int layout, Cursor cursor, boolean autoRequery) {
        super(context, layout, cursor, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }
}
