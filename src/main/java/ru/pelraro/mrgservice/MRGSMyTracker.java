/*
 * Wraps MyTracker's static API behind one shared instance, which MRGService keeps in its module
 * list. After initialize runs with the "MyTracker" bundle, the other calls pass straight to the
 * SDK.
 */
package ru.pelraro.mrgservice;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.my.tracker.MyTracker;

import java.util.Map;

import ru.pelraro.mrgservice.utils.optional.Consumer;

/**
 * The MyTracker module: starts the MyTracker SDK from its bundle and hands events and settings on to it.
 */
public class MRGSMyTracker extends MRGSAdapterModule {
    private static final MRGSMyTracker instance = new MRGSMyTracker();

    public static MRGSMyTracker getInstance() {
        return instance;
    }

    @Override
    public String getModuleName() {
        return "MyTracker";
    }

    /**
     * The bundle gives the SDK's "appId" and "debug".
     */
    @Override
    public boolean initialize(MRGService service, Bundle serviceParams, Bundle moduleParams) {
        if (!isEnabled(moduleParams)) {
            return false;
        }
        // Only the exact string "true" turns debug mode on.
        MyTracker.setDebugMode("true".equals(moduleParams.getString("debug")));
        // The cast holds because MRGService.service casts the same application context to
        // Application when it registers its callbacks.
        MyTracker.initTracker(moduleParams.getString("appId"), (Application) MRGService.getAppContext());
        return true;
    }

    /**
     * The consumer is called at once, on the calling thread, with whatever MyTracker returns.
     */
    public void getInstanceId(Context context, Consumer<String> consumer) {
        consumer.accept(MyTracker.getInstanceId(context));
    }

    public void trackEvent(String name, Map<String, String> eventParams) {
        MyTracker.trackEvent(name, eventParams);
    }

    public void setBufferingPeriod(int seconds) {
        MyTracker.setBufferingPeriod(seconds);
    }

    public void setLaunchTimeout(int seconds) {
        MyTracker.setLaunchTimeout(seconds);
    }

    public void flush() {
        MyTracker.flush();
    }
}
