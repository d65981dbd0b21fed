// Stand-in for the Firebase Authentication client (firebase-auth): that library is not served here, and
// the real one needs Google's servers.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
