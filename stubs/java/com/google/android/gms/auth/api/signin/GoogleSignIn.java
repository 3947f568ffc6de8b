/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin; play-services-auth is
 * not a dependency), written for this project: Google's sign-in service is not here, so the sign-in Intent
 * (GoogleSignInClient.getSignInIntent) is the device's account picker for "com.google" accounts, and
 * getSignedInAccountFromIntent reads the chosen account from the picker's result Intent:
 * AccountManager.KEY_ACCOUNT_NAME is the email, the part before '@' the display name, and the ID token is
 * "email|display name", the form the FirebaseAuth stand-in signs in with. With no result or no account chosen
 * the Task fails with ApiException(Status 12501, SIGN_IN_CANCELLED), as Google Sign-In does on cancel.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Activity activity, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    @NonNull
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        String displayName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        return Tasks.forResult(new GoogleSignInAccount(email, displayName, email + "|" + displayName));
    }
}
