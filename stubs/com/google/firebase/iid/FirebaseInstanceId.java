/*
 * Stand-in for Firebase instance ids, which cannot run here (no Google services). The token is
 * null until FirebaseApp.initializeApp has run, then one id for the life of the process.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null && FirebaseApp.isInitialized()) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
