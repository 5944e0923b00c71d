// Part of the Google Sign-In stand-in (not the real library): the "sign-in screen". It signs in
// the account named by its intent without asking, saves it as the last signed-in account, and
// returns RESULT_OK with the same extras. Declare it in the manifest, e.g.
// <activity android:name="com.google.android.gms.auth.api.signin.LocalSignInActivity"
//           android:exported="false" android:theme="@android:style/Theme.NoDisplay"/>
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;

public class LocalSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String email = request.getStringExtra(GoogleSignIn.EXTRA_EMAIL);
        String[] scopes = request.getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES);
        getSharedPreferences(GoogleSignIn.PREFS, MODE_PRIVATE).edit()
                .putString(GoogleSignIn.KEY_EMAIL, email)
                .putStringSet(GoogleSignIn.KEY_SCOPES,
                        new HashSet<>(scopes == null ? Arrays.<String>asList() : Arrays.asList(scopes)))
                .apply();
        setResult(RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_SCOPES, scopes));
        finish();
    }
}
