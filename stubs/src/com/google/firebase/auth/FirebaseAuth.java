// Stand-in for the Firebase Authentication client (firebase-auth): that library is not served here, and
// the real one needs Google's servers. Email/password accounts are kept in memory for the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Accounts by email; each holds its password and user. */
    private final Map<String, Account> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    /** Type of the app's (unused) auth-state field. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final class Account {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in; fails when the email already has an account. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return completeLater(null, "The email address is already in use by another account.");
        }
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        Account account = new Account(password, new FirebaseUser(uid.toString(), email));
        accounts.put(email, account);
        return completeLater(account.user, null);
    }

    /** Signs in an existing account; fails for an unknown email or a wrong password. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = accounts.get(email);
        if (account == null) {
            return completeLater(null,
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (!account.password.equals(password)) {
            return completeLater(null, "The password is invalid or the user does not have a password.");
        }
        return completeLater(account.user, null);
    }

    /** On the main looper: signs user in and succeeds, or fails with error. */
    private Task<AuthResult> completeLater(FirebaseUser user, String error) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                source.setException(new Exception(error));
                return;
            }
            synchronized (this) {
                currentUser = user;
            }
            source.setResult(() -> user);
        });
        return source.getTask();
    }
}
