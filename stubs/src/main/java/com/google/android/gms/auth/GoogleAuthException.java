// Stand-in for Google Play services auth (not the real library): an auth failure. Needed by the
// real GoogleAccountCredential (google-api-client-android).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException() {
    }

    public GoogleAuthException(String message) {
        super(message);
    }
}
