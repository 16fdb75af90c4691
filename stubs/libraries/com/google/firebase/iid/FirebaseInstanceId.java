/*
 * Stand-in for Google's hosted Firebase instance id (not served here). getToken() returns null, as
 * the real one does before a token has been generated, until FirebaseMessagingService.onNewToken
 * is given one.
 */
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    private String token;

    public String getToken() {
        return token;
    }

    /**
     * Not in the real API: FirebaseMessagingService.onNewToken keeps the token FCM issued here.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
