// Stand-in for Google Sign-In's client (not the real library): its sign-in intent opens
// LocalSignInActivity for the local account with the requested scopes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String[] uris = new String[options.getScopes().size()];
        int i = 0;
        for (Scope scope : options.getScopes()) {
            uris[i++] = scope.getScopeUri();
        }
        return new Intent(activity, LocalSignInActivity.class)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, GoogleSignIn.LOCAL_EMAIL)
                .putExtra(GoogleSignIn.EXTRA_SCOPES, uris);
    }
}
