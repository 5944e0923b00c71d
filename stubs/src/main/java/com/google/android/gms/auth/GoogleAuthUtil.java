// Stand-in for Google Play services' token service (not the real library): there is no Google
// account service in this build, so every account gets the local token "local-token-<account>"
// for any scope. The real GoogleAccountCredential (google-api-client-android) calls getToken for
// each request and clearToken after a 401.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return "local-token-" + accountName;
    }

    public static void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
    }
}
