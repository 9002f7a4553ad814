/*
 * Holds the one MRGSAppsFlyer instance. MRGService puts this same object in its module list, so
 * getAppsFlyer hands out the module that MRGService initialized.
 */
package ru.pelraro.mrgservice;

/**
 * The analytics SDKs the service hands on to.
 */
public final class MRGSAnalytics {
    private static final MRGSAnalytics instance = new MRGSAnalytics();
    private final MRGSAppsFlyer appsFlyer = new MRGSAppsFlyer();

    public static MRGSAnalytics getInstance() {
        return instance;
    }

    public MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }
}
