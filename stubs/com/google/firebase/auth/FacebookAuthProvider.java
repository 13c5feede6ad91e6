// Stand-in for Firebase Auth's Facebook provider (see FirebaseAuth). The Facebook login stand-in's
// access token is the local account string "id;Display Name;email", which is parsed here.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        String[] parts = accessToken.split(";", 3);
        return new AuthCredential(parts[0],
                parts.length > 1 ? parts[1] : null,
                parts.length > 2 ? parts[2] : null);
    }
}
