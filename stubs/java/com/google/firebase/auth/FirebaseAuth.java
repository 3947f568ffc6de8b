/*
 * Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase.auth), written for this project:
 * no Firebase service is reachable here, so the accounts live in a store kept for the whole process (standing
 * in for the service: a new FirebaseAuth or a restarted app in the same JVM sees the same accounts and the
 * signed-in user). Emails are compared without case. It fails as Firebase does, with a FirebaseAuthException:
 *   ERROR_USER_NOT_FOUND        sign-in or password reset for an email with no account,
 *   ERROR_WRONG_PASSWORD        sign-in with another password, or with an account that has none yet,
 *   ERROR_EMAIL_ALREADY_IN_USE  creating an account for an email that has one,
 *   ERROR_WEAK_PASSWORD         a password under 6 characters,
 *   ERROR_INVALID_CREDENTIAL    a Google credential whose ID token carries no email.
 * A Google credential (GoogleAuthProvider.getCredential) signs in by the email in its ID token, whose form
 * here is "email" or "email|display name"; the account is made on first sign-in, without a password.
 * Results are play-services Tasks, already complete; listeners added with an Activity run on the main looper.
 * sendPasswordResetEmail succeeds for an email with an account, but no mail service is reachable to send it.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    static final class Account {
        final String email;
        String password;
        String displayName;

        Account(String email, String password, String displayName) {
            this.email = email;
            this.password = password;
            this.displayName = displayName;
        }
    }

    private static final Map<String, Account> sAccounts = new HashMap<>();
    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        synchronized (sAccounts) {
            Account account = sAccounts.get(key(email));
            if (account == null) {
                return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            if (account.password == null || !account.password.equals(password)) {
                return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password."));
            }
            return Tasks.forResult(signIn(account));
        }
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        synchronized (sAccounts) {
            if (sAccounts.containsKey(key(email))) {
                return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            }
            if (password.length() < 6) {
                return Tasks.forException(weakPassword());
            }
            Account account = new Account(key(email), password, null);
            sAccounts.put(account.email, account);
            return Tasks.forResult(signIn(account));
        }
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        String idToken = credential.getIdToken();
        String email = idToken == null ? "" : idToken.split("\\|", 2)[0].trim();
        if (!email.contains("@")) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        String displayName = idToken.contains("|") ? idToken.substring(idToken.indexOf('|') + 1).trim() : null;
        synchronized (sAccounts) {
            Account account = sAccounts.get(key(email));
            if (account == null) {
                account = new Account(key(email), null, displayName);
                sAccounts.put(account.email, account);
            } else if (account.displayName == null) {
                account.displayName = displayName;
            }
            return Tasks.forResult(signIn(account));
        }
    }

    @NonNull
    public Task<Void> sendPasswordResetEmail(@NonNull String email) {
        synchronized (sAccounts) {
            if (!sAccounts.containsKey(key(email))) {
                return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
        }
        return Tasks.forResult(null);
    }

    /** FirebaseUser.updatePassword. */
    static Task<Void> updatePassword(String email, String password) {
        if (password.length() < 6) {
            return Tasks.forException(weakPassword());
        }
        synchronized (sAccounts) {
            Account account = sAccounts.get(key(email));
            if (account == null) {
                return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            account.password = password;
        }
        return Tasks.forResult(null);
    }

    /** FirebaseUser.delete. */
    static Task<Void> delete(String email) {
        synchronized (sAccounts) {
            sAccounts.remove(key(email));
        }
        sInstance.signOut();
        return Tasks.forResult(null);
    }

    /** FirebaseUser.getDisplayName. */
    static String displayName(String email) {
        synchronized (sAccounts) {
            Account account = sAccounts.get(key(email));
            return account == null ? null : account.displayName;
        }
    }

    private AuthResult signIn(Account account) {
        final FirebaseUser user = new FirebaseUser(account.email);
        synchronized (this) {
            mCurrentUser = user;
        }
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    private static FirebaseAuthException weakPassword() {
        return new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
