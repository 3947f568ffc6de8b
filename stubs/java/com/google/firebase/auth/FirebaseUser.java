/*
 * Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase.auth), written for this project:
 * the signed-in account of the FirebaseAuth stand-in's store, by its email.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String mEmail;

    FirebaseUser(String email) {
        mEmail = email;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    /** The name a Google sign-in brought; null for an account made with email and password. */
    @Nullable
    public String getDisplayName() {
        return FirebaseAuth.displayName(mEmail);
    }

    /** Fails with ERROR_WEAK_PASSWORD under 6 characters. */
    @NonNull
    public Task<Void> updatePassword(@NonNull String password) {
        return FirebaseAuth.updatePassword(mEmail, password);
    }

    /** Removes the account and signs it out. */
    @NonNull
    public Task<Void> delete() {
        return FirebaseAuth.delete(mEmail);
    }
}
