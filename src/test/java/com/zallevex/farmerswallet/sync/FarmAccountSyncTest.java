/*
 * Robolectric tests that drive the farm account, sync and subscription screens against a
 * FarmServer started on a free local port before each test and stopped after it. useServer points
 * the app's preferences at that server, rebuilds the ApiClient singleton by reflection and
 * refreshes the adapters held by SyncDataCollector. Each test clicks real views and then calls
 * waitUntil, which keeps running the main looper until a toast, a view state or a finishing
 * activity shows that the asynchronous requests are done. The tests share the app's preferences
 * and database, the server field and EMAIL, which is the key used to read and change the server's
 * records for the one account.
 */
package com.zallevex.farmerswallet.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.sync.ApiCallback;
import app.sync.ApiClient;
import app.sync.SyncDataCollector;

import com.google.android.material.navigation.NavigationView;
import com.zallevex.farmerswallet.R;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.db.adapter.DatabaseAdapter.UpdateMethod;
import com.zallevex.farmerswallet.db.adapter.ExpenseAdapter;
import com.zallevex.farmerswallet.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.farmerswallet.ui.home.HomeActivity;
import com.zallevex.farmerswallet.ui.sync.FarmAccountActivity;
import com.zallevex.farmerswallet.ui.sync.LoginActivity;
import com.zallevex.farmerswallet.ui.sync.SignupActivity;
import com.zallevex.farmerswallet.ui.sync.SubscriptionActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import model.ExpenseCategory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

import stubs.server.FarmServer;

@RunWith(RobolectricTestRunner.class)
public class FarmAccountSyncTest {

    /**
     * The account e-mail used for signup and login, and as the key into the server's records and
     * subscription state.
     */
    private static final String EMAIL = "ann@farm.example";
    private FarmServer server;

    @Before
    public void startServer() throws Exception {
        server = FarmServer.start(0);
        // The URL is built from server.port() rather than from the 0 passed to start, so it names
        // the port that was actually opened; the trailing slash keeps "/api/" as the base that
        // relative endpoints resolve against.
        useServer("http://127.0.0.1:" + server.port() + "/api/");
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test's @Before starts a new server with no
        // accounts or records.
        server.stop();
    }

    /**
     * The steps run in order: the URL is saved first, with commit() so it is written before the
     * client is rebuilt, then the singleton is cleared so getInstance builds a new client. Calling
     * this again in a test moves the app to another server.
     */
    private static void useServer(String url) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(WalletApplication.getAppContext()).edit()
                .putString("key_server_url", url).commit();
        Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Static field, so the target object is null; the next getInstance call finds no instance
        // and builds one.
        instance.set(null, null);
        // Retrofit posts callbacks to the main looper only on Dalvik; do the same on this JVM.
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        ApiClient client = ApiClient.getInstance();
        Handler main = new Handler(Looper.getMainLooper());
        // newBuilder copies the existing Retrofit setup and only adds an executor that posts to
        // the main looper, so callbacks wait there until waitUntil idles the looper.
        retrofit.set(client, ((Retrofit) retrofit.get(client)).newBuilder().callbackExecutor(main::post).build());
        // SyncDataCollector takes the adapters once per process; each test is a new app with a new database.
        for (Field adapter : SyncDataCollector.class.getDeclaredFields()) {
            adapter.setAccessible(true);
            // Every static field of SyncDataCollector is refilled from its type's static
            // getInstance(); a field whose type has no such method would make this throw
            // NoSuchMethodException.
            adapter.set(null, adapter.getType().getMethod("getInstance").invoke(null));
        }
    }

    /**
     * Polls for at most 20 seconds, sleeping 20 ms between checks so network threads can reply;
     * with no idle time that is about 1000 checks before the test fails.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs every callback posted since the last check, so the condition sees
            // their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that turns true on the
            // last round still passes; the latest toast is added to the failure message.
            if (System.currentTimeMillis() > end) fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            Thread.sleep(20);
        }
    }

    private static boolean toastSays(String text) {
        String toast = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown yet; prefix matching lets a toast with extra text
        // after the expected words still count.
        return toast != null && toast.startsWith(text);
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills all five fields with fixed values except the confirmation, clicks signup and returns
     * without waiting, so callers choose what to wait for.
     */
    private static SignupActivity signup(String confirm) {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(a, R.id.name, "Ann");
        fill(a, R.id.email, EMAIL);
        fill(a, R.id.farmName, "Green Acres");
        fill(a, R.id.password, "secret1");
        fill(a, R.id.confirmPassword, confirm);
        a.findViewById(R.id.btnSignup).performClick();
        return a;
    }

    private static String signedUp() throws InterruptedException {
        SignupActivity a = signup("secret1");
        waitUntil(a::isFinishing);
        // Reached only after the activity finishes, so the token stored by a successful signup can
        // be read.
        return WalletApplication.getStringPreference(R.string.key_token);
    }

    @Test
    public void signupAndLoginShowErrorsAndStoreTheSession() throws Exception {
        SignupActivity empty = Robolectric.buildActivity(SignupActivity.class).setup().get();
        empty.findViewById(R.id.btnSignup).performClick();
        // Empty fields are rejected on the device without a request, so their errors can be
        // checked with no wait.
        assertNotNull(((EditText) empty.findViewById(R.id.email)).getError());
        assertNotNull(((EditText) empty.findViewById(R.id.farmName)).getError());

        SignupActivity mismatch = signup("other");
        TextView error = mismatch.findViewById(R.id.tvError);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("The password confirmation does not match.", error.getText().toString());
        // A rejected signup stores no session token.
        assertNull(WalletApplication.getStringPreference(R.string.key_token));

        SignupActivity ok = signup("secret1");
        waitUntil(ok::isFinishing);
        assertEquals(FarmAccountActivity.class.getName(),
                shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        String token = WalletApplication.getStringPreference(R.string.key_token);
        assertNotNull(token);
        assertEquals("Green Acres", WalletApplication.getStringPreference(R.string.key_farm_name));
        assertTrue(WalletApplication.isSuperUser());

        // the remembered e-mail is kept, only the password is asked
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After signup the e-mail is remembered, so the login screen hides that field and only the
        // password is asked.
        assertEquals(View.GONE, login.findViewById(R.id.email).getVisibility());
        login.findViewById(R.id.btnLogin).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        fill(login, R.id.password, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        TextView loginError = login.findViewById(R.id.tvError);
        waitUntil(() -> loginError.getVisibility() == View.VISIBLE);
        assertEquals("These credentials do not match our records.", loginError.getText().toString());
        fill(login, R.id.password, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        assertEquals(FarmAccountActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Each login yields a token different from the one stored at signup.
        assertNotEquals(token, WalletApplication.getStringPreference(R.string.key_token));
    }

    @Test
    public void accountPageShowsProfileUploadsPictureAndLogsOut() throws Exception {
        // Signing up first gives the account page a stored session to show.
        signedUp();
        ExpenseCategoryAdapter.getInstance().addRecord(new ExpenseCategory("Feed"), UpdateMethod.insert);
        FarmAccountActivity a = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        assertEquals("Ann", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Green Acres", ((TextView) a.findViewById(R.id.tvFarmName)).getText().toString());
        assertEquals(a.getString(R.string.farm_owner), ((TextView) a.findViewById(R.id.tvRole)).getText().toString());
        // seeded farm items 'default' and 'none', product 'default', six expense categories and the new one
        assertEquals("10", ((TextView) a.findViewById(R.id.numberNotUploaded)).getText().toString());
        // No subscription has been set active on the server, so the expiry field shows the
        // not-active text.
        assertEquals(a.getString(R.string.not_active), ((TextView) a.findViewById(R.id.expiryDate)).getText().toString());

        // Robolectric's MimeTypeMap starts empty, so the png extension is registered to give the
        // picked file a type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // Twelve bytes starting with the PNG signature; the check below needs them to come back
        // from the server unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0};
        File file = new File(a.getCacheDir(), "me.png");
        Files.write(file.toPath(), png);
        // Calls onActivityResult directly with a file Uri, in place of a picker screen.
        a.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> WalletApplication.getUserAvatar() != null);
        // The server's stored picture, looked up by the avatar value the app saved, must match the
        // written bytes exactly.
        assertArrayEquals(png, server.picture(WalletApplication.getUserAvatar()));

        shadowOf(a).clickMenuItem(R.id.logout);
        waitUntil(a::isFinishing);
        // Logging out removes the stored token and opens the login screen.
        assertNull(WalletApplication.getStringPreference(R.string.key_token));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another device of the farm talking to the server. */
    private String post(String endpoint, String token, String type, String body) throws Exception {
        // Builds a request under /api/auth/ on the same server the app uses, so both devices reach
        // the same account.
        Request.Builder request = new Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/api/auth/" + endpoint)
                .post(RequestBody.create(MediaType.parse(type), body));
        // Login calls pass a null token and are sent without an Authorization header.
        if (token != null) request.header("Authorization", "Bearer " + token);
        // try-with-resources closes the response after its body is read as a string.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void syncStopsWhileInactiveThenUploadsAndPullsFromEveryEntry() throws Exception {
        signedUp();
        ExpenseCategory feed = new ExpenseCategory("Feed");
        ExpenseCategoryAdapter categories = ExpenseCategoryAdapter.getInstance();
        categories.addRecord(feed, UpdateMethod.insert);

        // account page: the subscription is not active, nothing is uploaded
        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        // Pressing this button on the account page starts a sync; with the subscription inactive
        // it stops at the subscription check.
        account.findViewById(R.id.fab_create_expense_name).performClick();
        waitUntil(() -> toastSays("We couldn't verify your subscription."));
        // Nothing was uploaded, so all seven categories are still counted as not synced.
        assertEquals(7, categories.getUnSyncedCount()); // with the six seeded ones
        assertTrue(server.records(EMAIL, "expense_categories").isEmpty());

        // behind the check; another device of the farm has sent a category
        server.setSubscriptionActive(EMAIL, true);
        // A second login gets a separate token for the other device, leaving the app's own session
        // in place.
        String other = new JSONObject(post("login", null, "application/x-www-form-urlencoded",
                "email=" + EMAIL + "&password=secret1")).getString("token");
        // Sends a category with a fixed uid so the pull can be checked by looking that uid up
        // locally.
        post("api-expense-categories", other, "application/json", "[{\"uid\":\"seeds-uid\",\"name\":\"Seeds\"}]");

        // home sync button: full sync
        WalletApplication.saveSyncedToday();
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.fab_sync).performClick();
        waitUntil(() -> toastSays("Sync completed successfully!"));
        // Zero means the seven local categories were all uploaded.
        assertEquals(0, categories.getUnSyncedCount());
        assertTrue(server.records(EMAIL, "expense_categories").toString().contains(feed.getUid()));
        // The category sent by the other device was pulled into the local database.
        assertNotNull(categories.getExpenseCategory("seeds-uid"));
        // After the sync with an active subscription, a newly built account page shows "Active".
        assertEquals("Active", ((TextView) Robolectric.buildActivity(FarmAccountActivity.class).setup().get()
                .findViewById(R.id.expiryDate)).getText().toString());

        // the other device deletes Feed; the drawer's backup dialog syncs the deletion
        server.deleteRecord(EMAIL, "expense_categories", feed.getUid());
        // Clears the earlier "Sync completed" toast; without this the wait below would pass at
        // once, before the second sync ran.
        ShadowToast.reset();
        NavigationView nav = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_item_backup, 0);
        // Runs the pending main-looper work so the backup dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toastSays("Sync completed successfully!"));
        // The deletion made on the server removed Feed locally.
        assertNull(categories.getExpenseCategory(feed.getUid()));
        assertNotNull(WalletApplication.getLastRefreshDate());
    }

    @Test
    public void serverFailureEndsTheSyncAndHidesItsDialog() throws Exception {
        // a reply other than 200/401 (here 404 from a wrong path) must end the chain
        useServer("http://127.0.0.1:" + server.port() + "/wrong/");
        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.findViewById(R.id.fab_create_expense_name).performClick();
        // The progress dialog is read straight after the click, while the first request is still
        // pending.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> toastSays(account.getString(R.string.something_wrong)));
        // The failure must hide the progress dialog as well as show the toast.
        assertFalse(progress.isShowing());
    }

    @Test
    public void recordTheServerRejectsWaitsAndOther2xxRepliesEndTheCall() throws Exception {
        signedUp();
        server.setSubscriptionActive(EMAIL, true);
        ExpenseCategory noUid = new ExpenseCategory("No uid");
        // An empty uid makes the server reject this record; the sync still finishes, but the
        // record stays unsynced.
        noUid.setUid("");
        ExpenseCategoryAdapter.getInstance().addRecord(noUid, UpdateMethod.insert);
        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.findViewById(R.id.fab_create_expense_name).performClick();
        waitUntil(() -> toastSays("Sync completed successfully!"));
        // Only the rejected record remains unsynced, so the other records' sync went on after the
        // rejection.
        assertEquals(1, ExpenseCategoryAdapter.getInstance().getUnSyncedCount());

        // A one-element array lets the anonymous callback store the message, since a local
        // variable it captures must be effectively final.
        String[] error = {null};
        new ApiCallback<String>(account) {
            @Override
            public void onSuccess(String body) {
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        }.onResponse(null, retrofit2.Response.success(201, "created"));
        assertEquals(account.getString(R.string.something_wrong), error[0]);
    }

    @Test
    public void pulledRowThatCannotBeStoredEndsTheSyncAndHidesItsDialog() throws Exception {
        signedUp();
        server.setSubscriptionActive(EMAIL, true);
        String other = new JSONObject(post("login", null, "application/x-www-form-urlencoded",
                "email=" + EMAIL + "&password=secret1")).getString("token");
        // The expense has no date field, so the pulled row cannot be stored locally.
        post("api-expenses", other, "application/json", "[{\"uid\":\"no-date\",\"name\":\"Fuel\",\"type\":\"GENERAL\",\"amount\":5,\"notes\":\"\"}]");
        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.findViewById(R.id.fab_create_expense_name).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Only the progress dialog closing is awaited; no toast text is checked here.
        waitUntil(() -> !progress.isShowing());
        // The row that could not be stored is absent, and the sync did not leave the dialog open.
        assertNull(ExpenseAdapter.getInstance().getExpense("no-date"));
    }

    @Test
    public void subscriptionUnpaidMakesNoPurchase() throws Exception {
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        a.findViewById(R.id.btn_subscribe).performClick();
        TextView message = a.findViewById(R.id.subscription_message);
        // The billing stub of this build offers no products and refuses every purchase flow, so
        // the screen ends on the unavailable message.
        waitUntil(() -> a.getString(R.string.message_subscription_unavailable).equals(message.getText().toString()));
        assertFalse(WalletApplication.isSubscriptionWebActive());
        assertNull(WalletApplication.getSubscriptionToken());
        // No web subscription is marked active, no subscription token is kept and no activity is
        // started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
