/*
 * Stand-in for Google's hosted Firebase instance id (not served here). No token is ever issued,
 * so getToken() returns null, as the real one does before a token has been generated.
 */
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
