/*
 * Base class for adapter modules. It fixes the reported version string and gives onResume,
 * onPause, onStop and onDestroy empty bodies, so a subclass overrides only the lifecycle calls it
 * needs. It also offers a shared check of a module's parameter bundle, where a null bundle counts
 * as disabled.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

public abstract class MRGSAdapterModule implements ModuleLifecycle {
    @Override
    public String getVersion() {
        return "4.6.2";
    }

    /**
     * A module's SDK starts only when its bundle's "enable" is "true".
     */
    protected static boolean isEnabled(Bundle moduleParams) {
        return moduleParams != null && "true".equals(moduleParams.getString("enable"));
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
