/*
 * Holds the user id that MRGSTransferManager.send copies into each request. It is null until
 * setUserId runs, and volatile so that a value set on one thread is seen by senders on others.
 */
package ru.pelraro.mrgservice;

/**
 * The app's current user; every request to the server carries the user id.
 */
public final class MRGSUsers {
    private static final MRGSUsers instance = new MRGSUsers();
    private volatile String userId;

    public static MRGSUsers instance() {
        return instance;
    }

    public void setUserId(String userId) {
        MRGSLog.debug("MRGSUsers setUserId " + userId);
        this.userId = userId;
    }

    String getUserId() {
        return userId;
    }
}
