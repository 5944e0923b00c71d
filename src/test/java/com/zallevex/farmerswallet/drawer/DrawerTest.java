/*
 * Drives the home screen's navigation drawer under Robolectric and checks what each menu item
 * starts. Every test picks items through select, which runs the item's action, drains the main
 * looper and returns the next intent the activity started. That intent is null when the item only
 * showed a dialog or a toast. The tests cover external links and sharing, in-app screens, the
 * header title, and the premium gate tied to the ad-free flag and the stored user role.
 */
package com.zallevex.farmerswallet.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.ui.export.DriveExportActivity;
import com.zallevex.farmerswallet.ui.export.ExportActivity;
import com.zallevex.farmerswallet.ui.faqs.FaqsActivity;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.home.notes.NoteListActivity;
import com.zallevex.farmerswallet.ui.report.DetailedReportActivity;
import com.zallevex.farmerswallet.ui.settings.PreferenceActivity;
import com.zallevex.farmerswallet.ui.sync.FarmAccountActivity;
import com.zallevex.farmerswallet.ui.sync.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private HomeActivity activity;
    private Menu menu;

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so the drawer and its menu
        // exist before any item is selected.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private Intent select(int itemId) {
        // Fails when no handler claims the id, so a dropped menu entry cannot pass silently as a
        // null intent.
        assertTrue(menu.performIdentifierAction(itemId, 0));
        // Work posted by the item's handler only runs once the main looper is idled; without this
        // the started intent might not be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the recorded intent, so each call sees only what its own selection started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpens(int itemId, Class<?> screen) {
        assertEquals(screen.getName(), select(itemId).getComponent().getClassName());
    }

    @Test
    public void linksAndShareStartTheirIntents() {
        int[] links = {R.id.nav_item_blog, R.id.nav_item_recommend, R.id.nav_item_related,
                R.id.nav_item_privacy, R.id.nav_item_user_guide};
        for (int id : links) {
            // Only the action is checked in the loop; the blog item is selected a second time
            // below to check its data string.
            assertEquals(Intent.ACTION_VIEW, select(id).getAction());
        }
        assertEquals("https://www.agritools.example/blog", select(R.id.nav_item_blog).getDataString());
        // Sharing is wrapped in a chooser, so the actual SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = select(R.id.nav_item_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }

    @Test
    public void screensAndHeaderTitleOpenFromTheDrawer() {
        assertOpens(R.id.nav_item_help, FaqsActivity.class);
        assertOpens(R.id.nav_item_settings, PreferenceActivity.class);
        assertOpens(R.id.nav_item_notes, NoteListActivity.class);
        // With no token stored, the web item leads to sign-in; once a token string is committed,
        // the same item opens the farm account screen.
        assertOpens(R.id.nav_item_web, LoginActivity.class);
        // commit writes synchronously, so the token is in place before the next selection reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.key_token), "t").commit();
        assertOpens(R.id.nav_item_web, FarmAccountActivity.class);

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.drawer_title).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // -1 is only returned when the extra is missing, so this proves the extra is present and
        // set to 0.
        assertEquals(0, home.getIntExtra("prefered", -1));
    }

    @Test
    public void premiumItemsOpenOnlyBehindThePremiumCheck() {
        int[] premium = {R.id.nav_item_export, R.id.nav_item_backup,
                R.id.nav_item_detailed_report, R.id.nav_item_remove_ads};
        for (int id : premium) {
            // While unpaid, each premium item starts nothing and shows a dialog; dismissing it
            // means the next iteration's isShowing check is made on a newly shown dialog.
            assertNull(select(id));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }

        // With the flag set, export, backup and detailed report open their screens; remove-ads is
        // only checked in the unpaid loop.
        WalletApplication.setAdFree(true);
        assertOpens(R.id.nav_item_export, ExportActivity.class);
        assertOpens(R.id.nav_item_backup, DriveExportActivity.class);
        assertOpens(R.id.nav_item_detailed_report, DetailedReportActivity.class);

        // a stored role other than "manager" may not export
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.key_user_role), "entrant").commit();
        // Even with the ad-free flag on, export starts nothing and a refusal toast is shown.
        assertNull(select(R.id.nav_item_export));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are not authorized"));
    }
}
