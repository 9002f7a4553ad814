/*
 * Forwards to the AppsFlyer SDK. MRGService calls initialize once with the "AppsFlyer" bundle, and
 * after that the id, event and user id calls pass straight to AppsFlyerLib. Every call reaches the
 * SDK through MRGService.getAppContext, so service() must have run first.
 */
package ru.pelraro.mrgservice;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import ru.pelraro.mrgservice.util.TextUtils;

/**
 * The AppsFlyer module: starts the AppsFlyer SDK from its bundle and hands events and ids on to it.
 */
public class MRGSAppsFlyer extends MRGSAdapterModule {
    @Override
    public String getModuleName() {
        return "AppsFlyer";
    }

    /**
     * The bundle gives the SDK's "app_key" and "debug".
     */
    @Override
    public boolean initialize(MRGService service, Bundle serviceParams, Bundle moduleParams) {
        if (!isEnabled(moduleParams)) {
            return false;
        }
        // Only the exact string "true" turns debug logging on; a missing value gives false.
        AppsFlyerLib.getInstance().setDebugLog("true".equals(moduleParams.getString("debug")));
        AppsFlyerLib.getInstance().start(MRGService.getAppContext(), moduleParams.getString("app_key"));
        return true;
    }

    public String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(MRGService.getAppContext());
    }

    public void sendEvent(String eventName, Map<String, Object> eventParams) {
        AppsFlyerLib.getInstance().logEvent(MRGService.getAppContext(), eventName, eventParams);
    }

    /**
     * The text is the event's parameters as a JSON object; empty text sends none.
     */
    public void sendEvent(String eventName, String eventParams) {
        // Text that is not a JSON object also makes mapWithString return null, so the event is
        // still sent, just without parameters.
        sendEvent(eventName, TextUtils.isEmpty(eventParams) ? null : MRGSJson.mapWithString(eventParams));
    }

    public void setCustomerUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }
}
