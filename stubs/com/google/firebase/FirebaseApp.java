// Stand-in for Firebase's FirebaseApp: the caller builds it with its two settings.
package com.google.firebase;

public class FirebaseApp {
    private final boolean defaultApp;
    private final boolean collectionDefault;

    public FirebaseApp(boolean defaultApp, boolean collectionDefault) {
        this.defaultApp = defaultApp;
        this.collectionDefault = collectionDefault;
    }

    /** Whether this is the app's default instance. */
    public boolean r() {
        return defaultApp;
    }

    /** Whether data collection is on by default. */
    public boolean q() {
        return collectionDefault;
    }
}
