// Stand-in for Firebase Auth's credential (not the real SDK): the provider's id token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
