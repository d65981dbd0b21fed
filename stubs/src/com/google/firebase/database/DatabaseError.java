// Stand-in for the Firebase Realtime Database client (firebase-database): that library is not served
// here, and the real one needs Google's servers. The in-memory tree never cancels a listener, so no
// error is ever handed out; the type exists for the listeners' onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
