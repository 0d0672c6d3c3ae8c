// Stand-in for Firebase Auth's signed-in user (not the real SDK): carries nothing.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {}
}
