// Stand-in for Google Sign-In's account (not the real SDK). Read from the sign-in result's
// extras: "id", "email", "displayName", "givenName", "familyName", "idToken".
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle extras;

    GoogleSignInAccount(Bundle extras) {
        this.extras = new Bundle(extras);
    }

    public String getId() { return extras.getString("id"); }

    public String getEmail() { return extras.getString("email"); }

    public String getDisplayName() { return extras.getString("displayName"); }

    public String getGivenName() { return extras.getString("givenName"); }

    public String getFamilyName() { return extras.getString("familyName"); }

    public String getIdToken() { return extras.getString("idToken"); }

    /** Stand-in: a short text form of the account (id and email). */
    public String zab() {
        return getId() + " <" + getEmail() + ">";
    }
}
