/*
 * service() must run before almost anything else. It stores the application context that
 * PrefsStorage and the modules read, records the first-run register time, builds the instance with
 * its three modules and initializes each one with its bundle from modulesParams. It then registers
 * for activity callbacks: each resume stamps the activity with elapsedRealtime, and the matching
 * pause adds the whole seconds to the stored total under "allSessionKey" before the modules hear
 * of the pause.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.internal.advertising.AdvertisingIdService;
import ru.pelraro.mrgservice.util.TextUtils;

/**
 * The service's entry point: service() sets the SDK and its modules up, then forwards the app's
 * activity lifecycle to the modules and adds each resumed span to the play time.
 */
public class MRGService implements Application.ActivityLifecycleCallbacks {
    private static final String ALL_SESSION_KEY = "allSessionKey";
    private static final String REGISTER_KEY = "MRGServiceApplication";
    private static volatile MRGService instance;
    private static Context appContext;

    final String appId;
    final String secret;
    final MRGSTransferManager transferManager = new MRGSTransferManager(this);
    private final List<ModuleLifecycle> modules;
    /**
     * Holds an activity only between its resume and its pause. Lifecycle callbacks arrive on the
     * main thread, so a plain HashMap is enough.
     */
    private final Map<Activity, Long> resumedAt = new HashMap<>();

    private MRGService(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
        // List.of fixes the order in which modules are initialized and called: Firebase, then
        // MyTracker, then AppsFlyer.
        modules = List.of(new MRGSFirebaseModule(), MRGSMyTracker.getInstance(), MRGSAnalytics.getInstance().getAppsFlyer());
    }

    /**
     * The delegate is the app's listener for the server's data; nothing calls it yet.
     */
    public static void service(Context context, Object delegate, String appId, String secret, Bundle serviceParams, Bundle modulesParams) {
        // Set first, because PrefsStorage reads its preferences through this context.
        appContext = context.getApplicationContext();
        MRGSLog.debug = serviceParams != null && serviceParams.getBoolean("debug");
        // Runs only when no register time is stored yet, so the first run's time is kept across
        // launches.
        if (PrefsStorage.getString(REGISTER_KEY, null) == null) {
            storeRegisterTime(PrefsStorage.getCurrentTime());
        }
        AdvertisingIdService.init(serviceParams);
        MRGService service = new MRGService(appId, secret);
        // Published before the modules initialize, so code they run can already reach
        // MRGService.instance().
        instance = service;
        for (ModuleLifecycle module : service.modules) {
            // modulesParams must not be null, and a module with no bundle under its name gets
            // null. A false return only logs an error; the module still gets every lifecycle call.
            if (!module.initialize(service, serviceParams, modulesParams.getBundle(module.getModuleName()))) {
                MRGSLog.error("MRGService: " + module.getModuleName() + " is not initialized");
            }
        }
        ((Application) appContext).registerActivityLifecycleCallbacks(service);
    }

    // Kept as getRegisterTime reads it: the archived map, encrypted with the storage key, in Base64.
    static void storeRegisterTime(int time) {
        MRGSMap map = new MRGSMap();
        map.put("applicationRegisterTime", time);
        // The key is this string's bytes, which PrefsStorage hashes into the AES key.
        byte[] data = PrefsStorage.encrypt(MRGSArchive.archive(map), SecretKeys.get(SecretKeys.STORAGE_KEY).getBytes());
        PrefsStorage.putString(REGISTER_KEY, Base64.encodeToString(data, Base64.NO_WRAP));
    }

    public static boolean initialized() {
        return instance != null;
    }

    public static MRGService instance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void registerTransferManagerDelegate(String action, MRGSTransferManager.TransferDelegate delegate) {
        transferManager.registerDelegate(action, delegate);
    }

    public void checkIntegration() {
        StringBuilder report = new StringBuilder("MRGService integration check\nappId: ")
                .append(TextUtils.isEmpty(appId) ? "NOT SET" : appId);
        for (ModuleLifecycle module : modules) {
            report.append('\n').append(module.getModuleName()).append(": ").append(module.getVersion());
        }
        report.append("\nFirebase: ").append(MRGSIntegrationCheck.getInstance().checkFirebaseIntegration() ? "OK" : "MISSING");
        // Logged at info level whatever the debug flag is.
        Log.i(MRGSLog.TAG, report.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedAt.put(activity, SystemClock.elapsedRealtime());
        for (ModuleLifecycle module : modules) {
            module.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Long resumed = resumedAt.remove(activity);
        if (resumed != null) {
            int seconds = (int) ((SystemClock.elapsedRealtime() - resumed) / 1000);
            // Example: an activity resumed at 10,000 ms and paused at 100,500 ms adds 90 s. The
            // leftover 500 ms is dropped, so spans under a second add nothing, and a pause with no
            // recorded resume adds nothing.
            PrefsStorage.putInt(ALL_SESSION_KEY, PrefsStorage.getInt(ALL_SESSION_KEY, 0) + seconds);
        }
        for (ModuleLifecycle module : modules) {
            module.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ModuleLifecycle module : modules) {
            module.onStop(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ModuleLifecycle module : modules) {
            module.onDestroy(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
