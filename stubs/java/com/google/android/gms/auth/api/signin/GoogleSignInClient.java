/*
 * Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin), written for this
 * project: its sign-in Intent is the device's account picker for "com.google" accounts (see GoogleSignIn).
 * Nothing is cached between sign-ins, so signOut has nothing to clear and the picker always asks.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    @NonNull
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, true, null, null, null, null);
    }

    @NonNull
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
