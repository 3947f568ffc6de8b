/*
 * Stand-in for Firebase Authentication's FirebaseAuthException (com.google.firebase.auth), written for this
 * project: how a FirebaseAuth stand-in Task fails, with Firebase's error code (e.g. ERROR_WRONG_PASSWORD).
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String mErrorCode;

    public FirebaseAuthException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    @NonNull
    public String getErrorCode() {
        return mErrorCode;
    }
}
