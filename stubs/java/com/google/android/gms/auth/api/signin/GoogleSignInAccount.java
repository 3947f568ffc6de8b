/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin), written for
 * this project: the account GoogleSignIn.getSignedInAccountFromIntent read from the account picker.
 */
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

public class GoogleSignInAccount {

    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public String getDisplayName() {
        return mDisplayName;
    }

    /** "email|display name", the form the FirebaseAuth stand-in's GoogleAuthProvider credential takes. */
    @Nullable
    public String getIdToken() {
        return mIdToken;
    }
}
