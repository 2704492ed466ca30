/*
 * Stand-in for com.google.firebase:firebase-iid's InstanceIdResult: the push token handed to
 * FirebaseInstanceId.getInstanceId()'s listeners. Only the member the app calls: getToken().
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
