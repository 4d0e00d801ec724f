package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app (stubs/): the stand-ins in this folder need no setup.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
