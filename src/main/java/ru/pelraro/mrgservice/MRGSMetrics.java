/*
 * Every public call builds a payload map, wraps it under "SENDING_PARAMS" and passes it, with an
 * action name, to the running MRGService's transfer manager, which posts it off the calling
 * thread. MRGService.service must have run first, because send reads MRGService.instance().
 */
package ru.pelraro.mrgservice;

/**
 * Sends the app's metrics and purchase receipts to the service's server.
 */
public final class MRGSMetrics {
    public static void addMetric(String name) {
        metric(name, null, null, null);
    }

    public static void addMetric(String name, int value) {
        metric(name, value, null, null);
    }

    public static void addMetric(String name, int value, int level) {
        metric(name, value, level, null);
    }

    public static void addMetric(String name, int value, int level, int objectId) {
        metric(name, value, level, objectId);
    }

    /**
     * A "BankCheckReceipt" request; its answer goes to the delegates registered for that action.
     */
    public static void addPurchase(MRGSPurchaseEvent event) {
        MRGSMap payload = new MRGSMap();
        payload.put("GOOGLE_ITEM", event.skuDetails);
        payload.put("GOOGLE_DATA", event.purchaseData);
        payload.put("GOOGLE_SIGNATURE", event.dataSignature);
        send("BankCheckReceipt", payload);
    }

    // Only the values given go into the request.
    private static void metric(String name, Integer value, Integer level, Integer objectId) {
        MRGSMap payload = new MRGSMap();
        payload.put("metric", name);
        // For example, addMetric("level_up", 3, 2) gives {metric=level_up, value=3, level=2} with
        // no objectId key. A value of 0 is still sent, because only null is left out.
        if (value != null) {
            payload.put("value", value);
        }
        if (level != null) {
            payload.put("level", level);
        }
        if (objectId != null) {
            payload.put("objectId", objectId);
        }
        send("AddMetric", payload);
    }

    private static void send(String action, MRGSMap payload) {
        MRGSMap sendParams = new MRGSMap();
        // MRGSTransferManager.send reads this key back as the request's "params".
        sendParams.put("SENDING_PARAMS", payload);
        MRGService.instance().transferManager.send(action, sendParams);
    }
}
