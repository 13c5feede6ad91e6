// Stand-in for a Firebase Auth credential (see FirebaseAuth): the account it signs in.
package com.google.firebase.auth;

public class AuthCredential {

    final String uid;
    final String name;
    final String email;

    AuthCredential(String uid, String name, String email) {
        this.uid = uid;
        this.name = name;
        this.email = email;
    }
}
