/*
 * Connects receipt-check transfers to Firebase purchase tracking and reports session time on
 * resume. initialize creates and initializes the MRGSFirebaseAnalytics instance, then registers
 * this module as the delegate for BankCheckReceipt transfers. When such an upload finishes, the
 * server response and the Google receipt fields from the sent request are checked before
 * trackPurchase is called.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mrgservice.util.TextUtils;

class MRGSFirebaseModule implements ModuleLifecycle, MRGSTransferManager.TransferDelegate {
    private MRGSFirebaseAnalytics analytics;

    @Override
    public String getModuleName() {
        return "MRGSFirebaseModule";
    }

    @Override
    public void onResume(Activity activity) {
        // analytics is null until initialize runs, so resumes that happen earlier do nothing.
        if (analytics != null) {
            analytics.trackSessionTime();
        }
    }

    @Override
    public boolean initialize(MRGService mrgService, Bundle serviceParams, Bundle moduleParams) {
        MRGSIntegrationCheck.getInstance().checkFirebaseIntegration();
        // The delegate is registered only after the analytics client is set, so uploadFinished
        // never uses an instance that has not been initialized.
        analytics = MRGSFirebaseAnalytics.create();
        analytics.initialize(MRGService.getAppContext());
        mrgService.registerTransferManagerDelegate("BankCheckReceipt", this);
        return  true;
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

    @Override
    public String getVersion() {
        return getSdkVersion() + ":" + getBuildNumber();
    }

    public String getBuildNumber(){
        return "11319";
    }

    public String getSdkVersion(){
        return "4.6.2";
    }

    @Override
    public void uploadFailed(MRGSMap sendParams, String error, MRGSMap request) {
    }

    @Override
    public void uploadFinished(String response, MRGSMap sendParams) {
        if(sendParams == null) return;
        MRGSMap paramMap = MRGSJson.mapWithString(response);
        // A response counts as a successful check only if it parses, has an action and has no
        // errorText.
        if(paramMap == null || paramMap.valueForKey("action") == null || paramMap.valueForKey("errorText") != null){
            return;
        }
        MRGSLog.debug("MRGSFirebase trackPurchase " + paramMap);
        // The Google item, data and signature come from the request that was sent, not from the
        // response. All three must be non-empty.
        MRGSMap sendingParams = (MRGSMap)sendParams.get("SENDING_PARAMS");
        if(sendingParams==null) return;
        String skuDetails = (String)sendingParams.get("GOOGLE_ITEM");
        String purchaseData = (String)sendingParams.get("GOOGLE_DATA");
        String dataSignature = (String)sendingParams.get("GOOGLE_SIGNATURE");

        if(!checkPurchaseParams(skuDetails, purchaseData, dataSignature)) return;

        double paymentAmount = 0;
        // A missing or non-numeric paymentAmount stays 0. Only a firstPaymentUser value of 1 marks
        // a first payment.
        Object obj = paramMap.get("paymentAmount", 0);
        if(obj instanceof Number){
            paymentAmount = ((Number)obj).doubleValue();
        }
        int firstPaymentUserInt = (int)paramMap.get("firstPaymentUser", 0);
        boolean firstPaymentUser = firstPaymentUserInt == 1;

        analytics.trackPurchase(skuDetails, purchaseData, dataSignature, paymentAmount, firstPaymentUser);
    }

    private boolean checkPurchaseParams(String skuDetails, String purchaseData, String dataSignature) {
        List<AbstractMap.SimpleEntry<String, String>> receiptList = Arrays.asList(
                new AbstractMap.SimpleEntry<>("skuDetails", skuDetails),
                new AbstractMap.SimpleEntry<>("purchaseData", purchaseData),
                new AbstractMap.SimpleEntry<>("dataSignature", dataSignature));

        // Logs the first empty field by name and stops there.
        for (AbstractMap.SimpleEntry<String, String> kvEntry : receiptList) {
            if (TextUtils.isEmpty(kvEntry.getValue())){
                MRGSLog.error(String.format("MRGSFirebaseModule:checkPurchaseParams error %s is empty", kvEntry.getKey()));
                return false;
            }
        }
        return true;
    }
}
