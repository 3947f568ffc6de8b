/*
 * Stand-in for Firebase Authentication's AuthCredential (com.google.firebase.auth), written for this project:
 * a Google credential made by GoogleAuthProvider.getCredential, carrying the ID token that
 * FirebaseAuth.signInWithCredential reads the email from.
 */
package com.google.firebase.auth;

public class AuthCredential {

    private final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }

    String getIdToken() {
        return mIdToken;
    }
}
