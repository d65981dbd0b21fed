// Stand-in for the Firebase Instance ID client (firebase-iid): it is served, but without Google's servers
// it hands out no token (see FirebaseInstanceId here).
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
