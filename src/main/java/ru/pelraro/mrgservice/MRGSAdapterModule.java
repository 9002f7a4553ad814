package ru.pelraro.mrgservice;

import android.app.Activity;

/**
 * Empty lifecycle callbacks, so subclasses override only the ones they need.
 */
public abstract class MRGSAdapterModule implements ModuleLifecycle {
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
