/*
 * Lists notes read through TipAdapter, newest date first, and narrows the list as the user types
 * in the toolbar search. The RecyclerView shows a no-notes label whenever the cursor has no rows.
 * The adapter holds one Cursor at a time: each query change fetches a fresh cursor, swaps it in
 * and closes the one it replaced, and onDestroy closes the one still held. Up finishes the
 * activity.
 */
package com.zallevex.farmerswallet.ui.home.notes;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CursorRecyclerAdapter;

import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.db.adapter.TipAdapter;
import com.zallevex.farmerswallet.ui.passcode.PasscodeActivity;
import com.zallevex.farmerswallet.ui.util.widget.EmptyRecyclerView;

/**
 * Lists the notes (rows of the tips table), newest first, with a search over title and message.
 */
public class NoteListActivity extends PasscodeActivity implements SearchView.OnQueryTextListener {

    /**
     * Created once in onCreate and kept for every search, so swapping its cursor is how the shown
     * rows change.
     */
    private NotesRecyclerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_notes));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        EmptyRecyclerView recyclerView = findViewById(R.id.note_recycler_view);
        TextView emptyView = findViewById(R.id.empty_view);
        emptyView.setText(R.string.label_no_notes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With the empty view attached, the no-notes label also appears when a search matches
        // nothing, not only when the table is empty.
        recyclerView.setEmptyView(emptyView);
        // "date DESC" is the sort order passed to the query. Clearing a search requests the same
        // order, so the list returns to exactly this view.
        mAdapter = new NotesRecyclerAdapter(TipAdapter.getInstance().fetchAllRecords("date DESC"));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_actions, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The listener is set only when the menu item actually has a SearchView as its action
        // view.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    /**
     * Filters as the text changes; an empty query shows every note again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Cursor cursor = TextUtils.isEmpty(newText)
                ? TipAdapter.getInstance().fetchAllRecords("date DESC")
                : TipAdapter.getInstance().fetchNotesFilter(newText);
        // The returned cursor is the one being replaced, and it is closed here. The new cursor is
        // closed later, either by the next swap or by onDestroy.
        Cursor old = mAdapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because every keystroke has already filtered the list;
        // returning true marks the event handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the adapter's current cursor needs closing here, since each earlier one was closed
        // when it was swapped out.
        if (mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().close();
        }
    }

    static class NotesRecyclerAdapter extends CursorRecyclerAdapter<NotesRecyclerAdapter.NoteViewHolder> {

        NotesRecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_expense_category, parent, false);
            return new NoteViewHolder(v);
        }

        @Override
        public void onBindViewHolder(NoteViewHolder holder, Cursor cursor) {
            // getColumnIndexOrThrow throws if a column is missing, so both the full fetch and the
            // filtered fetch must return title and message columns.
            holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            holder.message.setText(cursor.getString(cursor.getColumnIndexOrThrow("message")));
        }

        static class NoteViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView message;

            NoteViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.primary_text);
                message = itemView.findViewById(R.id.secondary_text);
            }
        }
    }
}
