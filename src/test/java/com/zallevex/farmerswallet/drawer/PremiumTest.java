/*
 * Checks the ad-free purchase and the rate prompt on the home screen. Purchases are fed straight
 * into onPurchasesUpdated with a fixed purchase JSON and a chosen signature.
 * WalletApplication.shouldShowAds shows whether verification accepted them. The rate prompt test
 * writes an install time and launch count to preferences before each launch, then looks for a
 * showing dialog titled "Rate this app".
 */
package com.zallevex.farmerswallet.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Signed as raw bytes, so changing any character here invalidates every signature made by
     * sign.
     */
    private static final String JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"com.zallevex.farmerswallet.adfree\","
            + "\"purchaseState\":0,\"purchaseToken\":\"tok\",\"acknowledged\":true}";

    /**
     * Produces an RSA signature with SHA-1 over the JSON bytes, Base64-encoded without line
     * breaks.
     */
    private static String sign(PrivateKey key) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(JSON.getBytes());
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    private static void deliver(HomeActivity activity, String signature) throws Exception {
        // The billing result is always OK, so only the signature decides whether the purchase is
        // accepted.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(new Purchase(JSON, signature)));
    }

    @Test
    public void unpaidAppShowsAdsAndOnlyASignedPurchaseRemovesThem() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(WalletApplication.shouldShowAds());

        // WalletApplication.publicKey holds no key: no purchase passes
        deliver(activity, null);
        // A well-formed Base64 value that is not a valid signature is rejected as well.
        deliver(activity, "c2lnbmF0dXJl");
        assertTrue(WalletApplication.shouldShowAds());
        // The error toast is posted, so it only appears after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error : Invalid purchase!", ShadowToast.getTextOfLatestToast());

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // Two 1024-bit pairs give one signer that matches the installed public key and one that
        // does not.
        gen.initialize(1024);
        KeyPair store = gen.generateKeyPair();
        KeyPair other = gen.generateKeyPair();
        // The static key is saved and put back in finally, so later tests see the value they
        // started with.
        String keep = WalletApplication.publicKey;
        WalletApplication.publicKey = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        try {
            // Signed with the other pair's private key, the signature does not match the installed
            // public key, so ads stay on.
            deliver(activity, sign(other.getPrivate()));
            assertTrue(WalletApplication.shouldShowAds());
            deliver(activity, sign(store.getPrivate()));
            assertFalse(WalletApplication.shouldShowAds());
        } finally {
            WalletApplication.publicKey = keep;
        }
    }

    private static boolean rateDialogShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && "Rate this app".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                d.dismiss();
                return true;
            }
        }
        return false;
    }

    private static void installedDaysAgo(int days, int launches) {
        // Stores an install time of now minus the given days, together with the launch count, in
        // the RateThisApp preferences read at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))
                .putInt("rta_launch_times", launches).commit();
    }

    @Test
    public void rateDialogWaitsFor30DaysAnd100Launches() {
        // With 98 launches stored, the next launch makes 99 and shows nothing; the one after makes
        // 100 and shows the prompt.
        installedDaysAgo(31, 98);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(rateDialogShown()); // launch 99
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(rateDialogShown()); // launch 100

        // 500 launches but only 29 days since install keeps the prompt hidden, so the launch count
        // alone is not enough.
        installedDaysAgo(29, 500);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(rateDialogShown());
    }
}
