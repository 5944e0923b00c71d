// Stand-in for Google Mobile Ads' interstitial (not the real SDK): this build has no ads, so
// load() always reports a failure and no InterstitialAd is ever handed out.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL,
                "no ads in this build", "com.google.android.gms.ads"));
    }

    public abstract void show(Activity activity);
}
