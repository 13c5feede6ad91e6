// Stand-in for the result of a Firebase Auth sign-in (see FirebaseAuth). The app never reads it;
// the signed-in user is FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
