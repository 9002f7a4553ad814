/*
 * Turns validated purchases and accumulated play time into Firebase Analytics events. One instance
 * is made by create and then set up by initialize, which sets the analytics client that every send
 * method uses, so both must run before any event is sent. A purchase goes from trackPurchase,
 * which reads product, price and currency from the SKU JSON, to sendPurchaseEvents. That method
 * logs the main purchase event and the spend-threshold events, and it also logs per-window events
 * when a stored registration time can be decoded. Session time is reported at most once per
 * instance, by comparing the stored cumulative total with the last total that was reported.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.util.TextUtils;

public class MRGSFirebaseAnalytics {
    /**
     * Holds the last object made by create. getInstance hands it out, and a later create replaces
     * it.
     */
    private static MRGSFirebaseAnalytics instance;

    private FirebaseAnalytics analytics;

    /**
     * Purchase windows measured from registration, in seconds, matching the differences taken from
     * PrefsStorage.getCurrentTime(). ONE_DAY_SECONDS is 86400.
     */
    private static final long ONE_DAY_SECONDS = TimeUnit.DAYS.toSeconds(1);
    private static final long SEVEN_DAYS_SECONDS = TimeUnit.DAYS.toSeconds(7);
    private static final long FOURTEEN_DAYS_SECONDS = TimeUnit.DAYS.toSeconds(14);
    private static final long TWENTY_EIGHT_DAYS_SECONDS = TimeUnit.DAYS.toSeconds(28);
    private static final long NINETY_DAYS_SECONDS = TimeUnit.DAYS.toSeconds(90);

    /**
     * Cumulative play-time milestones in seconds: 1800, 3600, 7200 and 10800.
     */
    private static final long THIRTY_MINUTES_SECONDS = TimeUnit.MINUTES.toSeconds(30);
    private static final long ONE_HOUR_SECONDS = TimeUnit.HOURS.toSeconds(1);
    private static final long TWO_HOURS_SECONDS = TimeUnit.HOURS.toSeconds(2);
    private static final long THREE_HOURS_SECONDS = TimeUnit.HOURS.toSeconds(3);

    /**
     * Set by the first trackSessionTime call, so later resumes of the same instance do not report
     * again.
     */
    private boolean sessionTimeTracked = false;

    MRGSFirebaseAnalytics(){
    }

    /**
     * Replaces any earlier instance. The new one has no analytics client until initialize is
     * called on it.
     */
    static MRGSFirebaseAnalytics create(){
        instance = new MRGSFirebaseAnalytics();
        return instance;
    }

    /**
     * Logs an error and returns null when create has not run yet.
     */
    public static MRGSFirebaseAnalytics getInstance() {
        if (instance == null) {
            MRGSLog.error("MRGSFirebase getInstance called before init!!!");
        }
        return instance;
    }

    // Decodes, decrypts and unarchives a stored map
    private MRGSMap loadMap(String base64) {
        Object obj = MRGSArchive.unarchive(PrefsStorage.decrypt(Base64.decode(base64, Base64.DEFAULT), SecretKeys.get(SecretKeys.STORAGE_KEY).getBytes()));
        // Anything that unarchives to something other than an MRGSMap gives null, which
        // getRegisterTime treats as no record.
        return obj instanceof MRGSMap ? (MRGSMap) obj : null;
    }

    private long getAllSessionTime(){
        // The total is stored as an int under allSessionKey and widened here. reportSessionTime
        // treats it as seconds, and it is 0 when nothing is stored.
        return PrefsStorage.getInt("allSessionKey", 0);
    }

    /**
     * One bundle is attached to the main event and to every window event. It holds the local price
     * and currency, plus paymentAmount under value labelled as USD.
     */
    private void sendPurchaseEvents(String productId, double price, String currency, double paymentAmount, boolean isFirstPayment){
        MRGSLog.function();
        Bundle bundle = new Bundle();
        bundle.putString("sku", productId);
        bundle.putDouble("price_local", price);
        bundle.putString("currency_local", currency);
        bundle.putInt("is_first_payment", isFirstPayment ? 1 : 0);
        bundle.putDouble("value", paymentAmount);
        bundle.putString("currency", "USD");

        MRGSLog.debug(String.format("MRGSFirebase: Sending event - %s with parameters - %s", "mrgs_valid_inapp_purchase", bundle.toString()));

        // Send main purchase event
        analytics.logEvent("mrgs_valid_inapp_purchase", bundle);

        // Send events for payment amount thresholds
        sendAmountEvents(paymentAmount);

        // A negative value means there is no usable registration record. In that case only the
        // main event and the threshold events go out.
        int registerTime = getRegisterTime();

        if (registerTime >= 0) {
            // The windows are nested but checked one by one, so one purchase can log several
            // events. Three days after registration, it logs Purchases7D, 14D, 28D and 90D but not
            // 1D, and each Unique variant is added only for a first payment.
            if (isWithinOneDay(registerTime)) {
                MRGSLog.debug("MRGSFirebase Purchases1D");
                analytics.logEvent("Purchases1D", bundle);

                if (isFirstPayment) {
                    MRGSLog.debug("MRGSFirebase UniquePurchases1d");
                    analytics.logEvent("UniquePurchases1d", bundle);
                }
            }

            if (isWithinSevenDays(registerTime)) {
                analytics.logEvent("Purchases7D", bundle);
                MRGSLog.debug("MRGSFirebase Purchases7D");

                if (isFirstPayment) {
                    MRGSLog.debug("MRGSFirebase UniquePurchases7d");
                    analytics.logEvent("UniquePurchases7d", bundle);
                }
            }

            if (isWithinFourteenDays(registerTime)) {
                analytics.logEvent("Purchases14D", bundle);
                MRGSLog.debug("MRGSFirebase Purchases14D");

                if (isFirstPayment) {
                    MRGSLog.debug("MRGSFirebase UniquePurchases14d");
                    analytics.logEvent("UniquePurchases14d", bundle);
                }
            }

            if (isWithinTwentyEightDays(registerTime)) {
                analytics.logEvent("Purchases28D", bundle);
                MRGSLog.debug("MRGSFirebase Purchases28D");

                if (isFirstPayment) {
                    MRGSLog.debug("MRGSFirebase UniquePurchases28d");
                    analytics.logEvent("UniquePurchases28d", bundle);
                }
            }

            if (isWithinNinetyDays(registerTime)) {
                analytics.logEvent("Purchases90D", bundle);
                MRGSLog.debug("MRGSFirebase Purchases90D");

                if (isFirstPayment) {
                    MRGSLog.debug("MRGSFirebase UniquePurchases90d");
                    analytics.logEvent("UniquePurchases90d", bundle);
                }
            }
        }
        else {
            MRGSLog.debug("MRGSFirebase no register time");
        }
    }

    private void sendAmountEvents(double paymentAmount){
        // Each threshold uses a strict comparison and is checked on its own. So 12.0 logs the 5
        // and 10 dollar events, while exactly 4.8 logs none.
        if (paymentAmount > 4.8){
            analytics.logEvent("mrgs_valid_inapp_5_dollars_plus", null);
            MRGSLog.debug("Sending action - mrgs_valid_inapp_5_dollars_plus");
        }
        if (paymentAmount > 9.8){
            analytics.logEvent("mrgs_valid_inapp_10_dollars_plus", null);
            MRGSLog.debug("Sending action - mrgs_valid_inapp_10_dollars_plus");
        }
        if (paymentAmount > 49.8){
            analytics.logEvent("mrgs_valid_inapp_50_dollars_plus", null);
            MRGSLog.debug("Sending action - mrgs_valid_inapp_50_dollars_plus");
        }
        if (paymentAmount > 99.8){
            analytics.logEvent("mrgs_valid_inapp_100_dollars_plus", null);
            MRGSLog.debug("Sending action - mrgs_valid_inapp_100_dollars_plus");
        }
    }

    /**
     * Logs a milestone only when it is crossed between the last reported total and the current
     * one, then stores the current total, so each milestone fires once. For example, a last total
     * of 1200 s and a current total of 4200 s logs the 30 and 60 minute events.
     */
    private void reportSessionTime() {
        long currentTotalSessionTime = getAllSessionTime();
        long lastReportedTotalSessionTime = PrefsStorage.getLong("games.my.mrgs.firebase:last_reported_total_session_time", 0L);

        MRGSLog.vp(String.format(Locale.ENGLISH, "Received cumulative session time - %d min. Last reported - %d min.", currentTotalSessionTime / 60, lastReportedTotalSessionTime / 60));

        if (currentTotalSessionTime >= THIRTY_MINUTES_SECONDS && lastReportedTotalSessionTime < THIRTY_MINUTES_SECONDS) {
            analytics.logEvent("mrgs_cumulative_session_time_30min", null);
        }

        if (currentTotalSessionTime >= ONE_HOUR_SECONDS && lastReportedTotalSessionTime < ONE_HOUR_SECONDS) {
            analytics.logEvent("mrgs_cumulative_session_time_60min", null);
        }

        if (currentTotalSessionTime >= TWO_HOURS_SECONDS && lastReportedTotalSessionTime < TWO_HOURS_SECONDS) {
            analytics.logEvent("mrgs_cumulative_session_time_120min", null);
        }

        if (currentTotalSessionTime >= THREE_HOURS_SECONDS && lastReportedTotalSessionTime < THREE_HOURS_SECONDS) {
            analytics.logEvent("mrgs_cumulative_session_time_180min", null);
        }

        // Stored even when no milestone fired, so the next call compares against this total.
        PrefsStorage.putLong("games.my.mrgs.firebase:last_reported_total_session_time", currentTotalSessionTime);
    }

    /**
     * Reads the registration timestamp from the encrypted MRGServiceApplication record. Returns -1
     * when the preference is absent, cannot be turned into a map, or lacks
     * applicationRegisterTime.
     */
    int getRegisterTime(){
        String registerTimeString = PrefsStorage.getString("MRGServiceApplication", null);
        if(registerTimeString == null){
            return -1;
        }
        MRGSMap map = loadMap(registerTimeString);
        if(map == null){
            return -1;
        }
        return (int)map.get("applicationRegisterTime", -1);
    }

    /**
     * Must run before any send method, because analytics stays null until then.
     */
    void initialize(Context context){
        FirebaseApp.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Like the other window checks, the upper bound is inclusive, so a difference of exactly 86400
     * still counts as within one day. A registration time later than now gives a negative
     * difference and false.
     */
    boolean isWithinOneDay(int registerTime){
        int diff = PrefsStorage.getCurrentTime() - registerTime;
        return diff >= 0 && diff <= ONE_DAY_SECONDS;
    }

    boolean isWithinTwentyEightDays(int registerTime){
        int diff = PrefsStorage.getCurrentTime() - registerTime;
        return diff >= 0 && diff <= TWENTY_EIGHT_DAYS_SECONDS;
    }

    boolean isWithinSevenDays(int registerTime) {
        int diff = PrefsStorage.getCurrentTime() - registerTime;
        return diff >= 0 && diff <= SEVEN_DAYS_SECONDS;
    }

    boolean isWithinNinetyDays(int registerTime){
        int diff = PrefsStorage.getCurrentTime() - registerTime;
        return diff >= 0 && diff <= NINETY_DAYS_SECONDS;
    }

    boolean isWithinFourteenDays(int registerTime){
        int diff = PrefsStorage.getCurrentTime() - registerTime;
        return diff >= 0 && diff <= FOURTEEN_DAYS_SECONDS;
    }

    void trackSessionTime() {
        // The module calls this on each resume, but only the first call per instance reaches
        // reportSessionTime.
        if (!sessionTimeTracked) {
            sessionTimeTracked = true;
            reportSessionTime();
        }
    }

    /**
     * skuDetails must be a JSON object with productId, price_amount_micros, price_currency_code
     * and type. If it fails to parse or any key is missing, no event is sent.
     */
    void trackPurchase(String skuDetails, String purchaseData, String dataSignature, double paymentAmount, boolean isFirstPayment){
        MRGSMap param = MRGSJson.mapWithString(skuDetails);
        if (param == null)
            return;

        Object productId = param.get("productId");
        Object price_amount_micros = param.get("price_amount_micros");
        Object price_currency_code = param.get("price_currency_code");
        Object type = param.get("type");

        if (productId != null && price_amount_micros != null && price_currency_code != null && type != null) {
            // Micros are converted to whole currency units, so 1990000 becomes 1.99.
            double price = Double.valueOf(price_amount_micros.toString()) * 1e-6;
            String currency = price_currency_code.toString();
            sendPurchaseEvents((String) productId, price, currency, paymentAmount, isFirstPayment);
        }
    }

    public void sendEvent(String event, Bundle params) {
        MRGSLog.function();
        // Empty event names and null bundles are dropped without logging an event.
        if(TextUtils.isEmpty(event) || params == null) return;
        analytics.logEvent(event, params);
    }

    public void sendEvent(String event, Map<String, Object> params) {
        MRGSLog.function();
        if(TextUtils.isEmpty(event) || params == null) return;

        Bundle bundleData = new Bundle();

        // Only String, Integer, Boolean and Float values are copied. Other types, such as Double
        // or Long, are left out of the bundle.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if(entry.getValue() instanceof String){
                bundleData.putString(entry.getKey(), (String) entry.getValue());
            }
            if(entry.getValue() instanceof Integer){
                bundleData.putInt(entry.getKey(), (int)entry.getValue());
            }
            if(entry.getValue() instanceof Boolean){
                bundleData.putBoolean(entry.getKey(), (boolean)entry.getValue());
            }
            if(entry.getValue() instanceof Float){
                bundleData.putFloat(entry.getKey(), (float)entry.getValue());
            }
        }
        sendEvent(event, bundleData);
    }
}
