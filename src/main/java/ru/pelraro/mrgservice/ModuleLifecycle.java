/*
 * MRGService calls initialize once, during service(), and then the four activity callbacks for
 * every module in its list, whatever initialize returned. moduleParams is null when modulesParams
 * holds no bundle under getModuleName().
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * A module of the service: MRGService initializes it with its own bundle and forwards the app's
 * activity lifecycle to it.
 */
public interface ModuleLifecycle {
    String getModuleName();

    String getVersion();

    boolean initialize(MRGService service, Bundle serviceParams, Bundle moduleParams);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
