/*
 * Robolectric UI tests for the screens in the drawer. Picking entries on the general settings
 * screen must change what WalletApplication returns. The about screen's entry must open a
 * what's-new dialog. The FAQ screen must show its first answer and send mail through a chooser.
 * The notes list must show stored notes and filter them by search text. After each click the main
 * looper is idled so that posted dialogs, fragment changes and list updates happen before the
 * asserts.
 */
package com.zallevex.farmerswallet.drawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter;
import com.zallevex.farmerswallet.ui.faqs.FaqsActivity;
import com.zallevex.farmerswallet.ui.home.notes.NoteListActivity;
import com.zallevex.farmerswallet.ui.settings.AboutPreferenceFragment;
import com.zallevex.farmerswallet.ui.settings.GeneralPreferenceFragment;
import com.zallevex.farmerswallet.ui.settings.PreferenceActivity;
import model.TipModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /** Opens the list preference and taps its entry at the given position, as a user would. */
    private static String choose(PreferenceFragmentCompat screen, int keyRes, int position) {
        // Assumes the key names a ListPreference on the given screen.
        ListPreference pref = screen.findPreference(screen.getString(keyRes));
        pref.performClick();
        // The preference dialog fragment is shown through posted work, so it only exists after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // PreferenceFragmentCompat shows its preference dialogs under this fixed tag.
        DialogFragment picker = (DialogFragment) screen.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getListView();
        // Clicking the row stores that entry's value and closes the dialog; the second idle lets
        // the change settle.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the stored entry value, not the visible label, so callers can compare it with
        // what the WalletApplication getters read.
        return pref.getEntryValues()[position].toString();
    }

    @Test
    public void generalSettingsTakeEffectAndAboutShowsWhatsNew() {
        // setup() runs the activity up to resumed, so the general settings fragment is already in
        // R.id.settings.
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        PreferenceFragmentCompat general = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(general instanceof GeneralPreferenceFragment);

        assertEquals(choose(general, R.string.key_default_currency, 3),
                WalletApplication.getDefaultCurrency());
        assertEquals(choose(general, R.string.key_default_records_period, 0),
                WalletApplication.getDefaultRecordsPeriod());
        assertEquals(choose(general, R.string.key_default_reports_period, 3),
                WalletApplication.getDefaultReportsPeriod());

        // The fourth preference (index 3) opens the about screen, which takes over the same
        // R.id.settings container.
        general.getPreferenceScreen().getPreference(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat about = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(about instanceof AboutPreferenceFragment);
        about.findPreference(activity.getString(R.string.key_about_gnucash)).performClick();
        // The what's-new dialog is a framework AlertDialog, so Robolectric's ShadowAlertDialog can
        // find it.
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(whatsNew.isShowing());
        // Only the start of the title is compared, so text after the what's-new title does not
        // fail the test.
        assertTrue(shadowOf(whatsNew).getTitle().toString()
                .startsWith(activity.getString(R.string.title_whats_new)));
    }


    @Test
    public void faqShowsItsAnswerAndEmailsSupport() {
        FaqsActivity activity = Robolectric.buildActivity(FaqsActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.faqs_list_view);
        // The first group starts expanded and holds question_8, so list order does not follow the
        // resource numbering.
        assertTrue(list.isGroupExpanded(0));
        assertEquals(activity.getString(R.string.question_8), list.getExpandableListAdapter().getGroup(0));
        assertEquals(activity.getString(R.string.answer_8), list.getExpandableListAdapter().getChild(0, 0));

        activity.findViewById(R.id.fab_create_email).performClick();
        // The button starts a chooser, and the send intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The mail must have exactly one recipient, the support address.
        assertArrayEquals(new String[]{"support@farmapp.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Notes are stored as TipModel rows through the tip adapter, inserted straight into the
     * database before the screen opens.
     */
    private static void addNote(String title, String message, String date) {
        TipModel note = new TipModel();
        note.setTitle(title);
        note.setMessage(message);
        note.setDate(date);
        WalletApplication.getTipAdapter().addRecord(note, DatabaseAdapter.UpdateMethod.insert);
    }

    @Test
    public void notesAreListedAndSearched() {
        addNote("Vaccinate calves", "Booster due in March", "2024-01-05");
        addNote("Sell maize", "Market price is up", "2024-02-01");
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView notes = activity.findViewById(R.id.note_recycler_view);
        // Two items means the list shows exactly the two notes added above.
        assertEquals(2, notes.getAdapter().getItemCount());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // "price" occurs only in the second note's message, so one match shows that search covers
        // message text and not just titles.
        search.setQuery("price", false);
        assertEquals(1, notes.getAdapter().getItemCount());
        // An empty query brings back the full list.
        search.setQuery("", false);
        assertEquals(2, notes.getAdapter().getItemCount());
    }
}
