// Stand-in for Kobakei's RateThisApp (not the real library): counts launches and remembers the
// install date in SharedPreferences, and asks the user to rate the app once both the configured
// number of days since install and the number of launches are reached. "Rate now" opens the Play
// Store page and "No, thanks" stop the asking; "Later" starts the count again.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    private static Config config = new Config(7, 10);

    private RateThisApp() {
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Counts one launch; the first call stores the install date. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /** Shows the rate dialog when it is due; returns whether it was shown. */
    public static boolean showRateDialogIfNeeded(Context context) {
        if (shouldShowRateDialog(context)) {
            showRateDialog(context);
            return true;
        }
        return false;
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        long installDate = prefs.getLong(KEY_INSTALL_DATE, 0);
        if (installDate == 0) {
            return false;
        }
        long daysSinceInstall = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installDate);
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.launchTimes
                && daysSinceInstall >= config.installDays;
    }

    private static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                    stopAsking(context);
                })
                .setNeutralButton("Later", (dialog, which) -> remindLater(context))
                .setNegativeButton("No, thanks", (dialog, which) -> stopAsking(context))
                .setOnCancelListener(dialog -> remindLater(context))
                .show();
    }

    private static void stopAsking(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static void remindLater(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .putInt(KEY_LAUNCH_TIMES, 0).apply();
    }

    /** When to ask: days since install and number of launches, both of which must be reached. */
    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }
}
