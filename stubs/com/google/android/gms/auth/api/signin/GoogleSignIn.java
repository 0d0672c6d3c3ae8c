// Stand-in for Google Sign-In's entry point (not the real SDK). A result Intent holds an account
// when it has the extra "id" (see GoogleSignInAccount for the others); otherwise the task fails
// with ApiException status NO_ACCOUNT.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final int NO_ACCOUNT = 12501;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Task.forException(new ApiException(NO_ACCOUNT, "no account in sign-in result"));
        }
        return Task.forResult(new GoogleSignInAccount(data.getExtras()));
    }
}
