// Stand-in for Firebase Auth (not the real SDK). No network: signing in with a credential that
// has an id token succeeds and makes that the current user; without one it fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.idToken == null) {
            return Task.forException(new IllegalArgumentException("credential has no id token"));
        }
        currentUser = new FirebaseUser();
        return Task.forResult(new AuthResult(currentUser));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
