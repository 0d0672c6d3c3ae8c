// Stand-in for Google Sign-In's client (not the real SDK). No network: getSignInIntent is an
// Intent with ACTION_SIGN_IN (extra "requestEmail") whose activity result carries the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
