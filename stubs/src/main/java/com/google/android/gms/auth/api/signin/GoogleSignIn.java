// Stand-in for Google Sign-In (not the real library): there is no Google account service in this
// build, so sign-in always yields one local account, LOCAL_EMAIL. The sign-in intent opens
// LocalSignInActivity, which signs that account in at once (it must be declared in the manifest).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    /** The one account this build can sign in. */
    public static final String LOCAL_EMAIL = "farmer@localhost";

    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.SCOPES";
    static final String PREFS = "com.google.android.gms.auth.api.signin.LOCAL";
    static final String KEY_EMAIL = "email";
    static final String KEY_SCOPES = "scopes";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account saved by the last sign-in, or null when nobody has signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, toScopes(prefs.getStringSet(KEY_SCOPES, new HashSet<>())));
    }

    /** Reads the account from the sign-in result; fails with SIGN_IN_REQUIRED when there is none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        String[] uris = data.getStringArrayExtra(EXTRA_SCOPES);
        Set<String> scopeUris = new HashSet<>();
        if (uris != null) {
            for (String uri : uris) {
                scopeUris.add(uri);
            }
        }
        return Tasks.forResult(new GoogleSignInAccount(email, toScopes(scopeUris)));
    }

    static Set<Scope> toScopes(Set<String> uris) {
        Set<Scope> scopes = new HashSet<>();
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
        return scopes;
    }
}
