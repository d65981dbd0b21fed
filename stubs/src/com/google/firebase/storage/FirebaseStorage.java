// Stand-in for the Cloud Storage for Firebase client (firebase-storage): that library is not served here,
// and the real one needs Google's servers. Objects are files under the app's files dir, folder
// "firebase-storage", at their storage path.
package com.google.firebase.storage;

import java.util.Collections;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The reference at a path from the bucket's root ("Images" or "a/b"). */
    public StorageReference getReference(String location) {
        return new StorageReference(Collections.<String>emptyList()).child(location);
    }
}
