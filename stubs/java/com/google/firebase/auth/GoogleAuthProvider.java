/*
 * Stand-in for Firebase Authentication's GoogleAuthProvider (com.google.firebase.auth), written for this
 * project: turns the ID token of a Google sign-in ("email" or "email|display name", as the GoogleSignIn
 * stand-in makes it) into a credential for FirebaseAuth.signInWithCredential. The access token is not used.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential(idToken);
    }
}
