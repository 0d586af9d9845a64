/* Stand-in for Firebase Authentication (Firebase's servers can't be reached here): it keeps no user, so there is nothing to sign out. */
package com.google.firebase.auth;

public class FirebaseAuth {
    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public void signOut() {
    }
}
