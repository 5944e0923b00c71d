/*
 * Exercises Drive backup and restore through the UI against a local Drive server. The app is
 * pointed at the server through the drive_root_url preference, and the backup screen is opened
 * from the drawer once the ad-free flag is set. Sign-in goes through a local sign-in activity, and
 * the device database file is compared with the bytes held on the server. It ends with a restore
 * from a second server that cuts the download short, checking the local file survives.
 */
package com.zallevex.farmerswallet.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.ui.export.DriveExportActivity;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import model.Expense;
import stubs.drive.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupJobsTest {

    private DriveServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; rootUrl gives the address handed to the app.
        server = DriveServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(TextView view, String text) throws InterruptedException {
        // Checks up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper so
        // posted UI updates land; the final assert reports the last text seen.
        for (int i = 0; i < 1000 && !text.contentEquals(view.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(text, view.getText().toString());
    }

    private byte[] get(String path) throws Exception {
        try (InputStream in = new URL(server.rootUrl() + path).openStream()) {
            // Reads the whole body; openStream throws for error statuses, which fails the test.
            return in.readAllBytes();
        }
    }

    /** The bytes of the one backup file on the stand-in Drive. */
    private byte[] backupOnDrive() throws Exception {
        // Expecting exactly one listed file means a second backup must reuse the existing Drive
        // file rather than add a new one.
        JsonArray files = new JsonParser().parse(new String(get("drive/v3/files"), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("files");
        assertEquals(1, files.size());
        JsonObject file = files.get(0).getAsJsonObject();
        assertEquals("farmers_wallet_backup.db", file.get("name").getAsString());
        // alt=media asks for the file's content instead of its metadata.
        return get("drive/v3/files/" + file.get("id").getAsString() + "?alt=media");
    }

    @Test
    public void databaseIsBackedUpToDriveAndRestoredFromIt() throws Exception {
        // Written before the home screen is built, so the backup screen reads the local server's
        // address.
        PreferenceManager.getDefaultSharedPreferences(WalletApplication.getAppContext())
                .edit().putString("drive_root_url", server.rootUrl()).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_item_backup, 0);
        // Without the ad-free flag, the backup item only shows the premium dialog.
        assertNull("unpaid: premium dialog only", shadowOf(home).getNextStartedActivity());
        WalletApplication.setAdFree(true);
        nav.getMenu().performIdentifierAction(R.id.nav_item_backup, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DriveExportActivity.class.getName(), open.getComponent().getClassName());

        DriveExportActivity activity = Robolectric.buildActivity(DriveExportActivity.class, open).setup().get();
        TextView status = activity.findViewById(R.id.driveMessage);
        TextView email = activity.findViewById(R.id.driveEmail), last = activity.findViewById(R.id.lastBackup);
        // N/A in both fields means no account and no earlier backup are known yet.
        assertEquals("N/A", email.getText().toString());
        assertEquals("N/A", last.getText().toString());
        File db = activity.getDatabasePath(WalletApplication.DATABASE_NAME);

        // Backup: sign in through the stand-in's sign-in screen, whose result comes back to the activity.
        activity.findViewById(R.id.button_backup).performClick();
        // The first-backup prompt appears only while the flag is set, and its positive button must
        // be pressed before sign-in starts.
        if (WalletApplication.isFirstBackup()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.IntentForResult signIn;
        do {
            // Skips other activities started for a result until the one with request code 0, the
            // sign-in request.
            signIn = shadowOf(activity).getNextStartedActivityForResult();
        } while (signIn.requestCode != 0);
        assertEquals(LocalSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        Activity signInScreen = Robolectric.buildActivity(LocalSignInActivity.class, signIn.intent).setup().get();
        // Hands the sign-in screen's own result back to the backup activity, as if the user had
        // finished signing in.
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(signInScreen).getResultCode(),
                shadowOf(signInScreen).getResultIntent());
        await(status, "Backup Successful!");
        assertEquals(GoogleSignIn.LOCAL_EMAIL, email.getText().toString());
        // The last backup time is expected as two digits, two digits, a four-digit year, then
        // hours, minutes and seconds.
        assertTrue(last.getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // The flag is cleared by a successful backup, so the later backup below skips the
        // first-backup prompt.
        assertFalse(WalletApplication.isFirstBackup());
        assertArrayEquals(Files.readAllBytes(db.toPath()), backupOnDrive());

        // A later backup (signed in already) replaces the content of the same Drive file.
        ExpenseAdapter.getInstance().addRecord(new Expense("GENERAL", "Fuel", 4, "", "2024-01-15", null), UpdateMethod.insert);
        // Clearing the message makes await wait for a new success instead of matching the earlier
        // one.
        status.setText("");
        activity.findViewById(R.id.button_backup).performClick();
        await(status, "Backup Successful!");
        // Kept as the copy the restore below is expected to bring back.
        byte[] backup = backupOnDrive();
        assertArrayEquals(Files.readAllBytes(db.toPath()), backup);

        // Restore: the local database file is replaced by the Drive copy, then a restart is asked for.
        ExpenseAdapter.getInstance().addRecord(new Expense("GENERAL", "Seeds", 9, "", "2024-01-16", null), UpdateMethod.insert);
        // The Seeds expense added just before changes the local file, so equality afterwards shows
        // the restore overwrote it.
        activity.findViewById(R.id.button_restore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        await(status, "App data successfully restored");
        assertArrayEquals(backup, Files.readAllBytes(db.toPath()));
        // The restart dialog's button schedules the relaunch and calls System.exit(0): not pressed here.
        assertEquals(activity.getString(R.string.confirm_exit_app),
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // A restore whose download breaks off keeps the local database and says it failed.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            // getQuery is null for listing requests; String.valueOf turns that into the text
            // "null", so contains does not throw.
            boolean media = String.valueOf(exchange.getRequestURI().getQuery()).contains("alt=media");
            // Any other request gets a listing with one backup file whose id is b, plus a
            // top-level id.
            byte[] body = media ? backup : "{\"files\":[{\"id\":\"b\",\"name\":\"farmers_wallet_backup.db\"}],\"id\":\"b\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            // The headers declare the full backup length but only 10 bytes are written before
            // closing, so the client's download ends early.
            exchange.getResponseBody().write(body, 0, media ? 10 : body.length);
            exchange.close();
        });
        cut.start();
        // Switches the app to this server; the first server keeps running but receives no more
        // requests.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("drive_root_url", "http://127.0.0.1:" + cut.getAddress().getPort() + "/").commit();
        activity.findViewById(R.id.button_restore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(status, "Failed. Please try again later.");
        cut.stop(0);
        // The local file still equals the last restored copy, so the broken download left it
        // unchanged.
        assertArrayEquals(backup, Files.readAllBytes(db.toPath()));
    }
}
