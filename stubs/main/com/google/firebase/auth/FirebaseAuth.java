package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication (stubs/), the sign-in service. It holds e-mail and password
 * accounts in memory, signs in only with a matching pair, and gives the signed-in user a token
 * that verifyIdToken maps back to the account's uid, as the server side does.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> uids = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private FirebaseUser currentUser;
    private String currentToken;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Any password is accepted, unlike Firebase, which rejects ones shorter than six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The e-mail address is already in use"));
        }
        passwords.put(email, password);
        uids.put(email, UUID.randomUUID().toString().replace("-", ""));
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String known = passwords.get(email);
        if (known == null || !known.equals(password)) {
            return Tasks.forException(new SecurityException("The e-mail or password is wrong"));
        }
        currentUser = new FirebaseUser(uids.get(email), email);
        currentToken = UUID.randomUUID().toString();
        tokens.put(currentToken, currentUser.getUid());
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        if (currentUser == null) {
            return Tasks.forException(new SecurityException("No user is signed in"));
        }
        return Tasks.forResult(new GetTokenResult(currentToken));
    }

    /**
     * The uid behind a token this service gave out, or null.
     */
    public synchronized String verifyIdToken(String token) {
        // An unknown token gives null here, unlike the Admin SDK, which throws.
        return token == null ? null : tokens.get(token);
    }

    public synchronized void signOut() {
        if (currentToken != null) {
            tokens.remove(currentToken);
        }
        currentUser = null;
        currentToken = null;
    }
}
