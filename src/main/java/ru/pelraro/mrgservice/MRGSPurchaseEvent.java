/*
 * Carries the three receipt strings unchanged. google() is the only way to build one, and
 * MRGSMetrics.addPurchase reads the package-private fields into its request.
 */
package ru.pelraro.mrgservice;

/**
 * A store purchase whose receipt the server checks.
 */
public final class MRGSPurchaseEvent {
    /**
     * Sent as "GOOGLE_ITEM"; the other two fields go as "GOOGLE_DATA" and "GOOGLE_SIGNATURE".
     */
    final String skuDetails;
    final String purchaseData;
    final String dataSignature;

    private MRGSPurchaseEvent(String skuDetails, String purchaseData, String dataSignature) {
        this.skuDetails = skuDetails;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
    }

    /**
     * A Google Play purchase: its SKU details, purchase data and signature.
     */
    public static MRGSPurchaseEvent google(String skuDetails, String purchaseData, String dataSignature) {
        return new MRGSPurchaseEvent(skuDetails, purchaseData, dataSignature);
    }
}
