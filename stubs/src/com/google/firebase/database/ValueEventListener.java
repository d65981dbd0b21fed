// Stand-in for the Firebase Realtime Database client (firebase-database): that library is not served
// here, and the real one needs Google's servers.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
