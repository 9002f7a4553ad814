/*
 * Looks the Firebase classes up by name, so the check runs whether or not the SDK is on the
 * classpath.
 */
package ru.pelraro.mrgservice;

/**
 * Checks that the SDKs the service hands on to are part of the app.
 */
public final class MRGSIntegrationCheck {
    private static final MRGSIntegrationCheck instance = new MRGSIntegrationCheck();

    public static MRGSIntegrationCheck getInstance() {
        return instance;
    }

    public boolean checkFirebaseIntegration() {
        try {
            // Both classes must load. The first one that fails ends the check, and its exception
            // message is logged.
            Class.forName("com.google.firebase.FirebaseApp");
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            return true;
        } catch (ClassNotFoundException e) {
            MRGSLog.error("MRGSIntegrationCheck: Firebase is missing, " + e.getMessage());
            return false;
        }
    }
}
