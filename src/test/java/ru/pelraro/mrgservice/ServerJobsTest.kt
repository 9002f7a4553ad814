/*
 * Each test initializes the plugin with app id 7 against a fresh ServiceServer and reads the
 * requests that server logged under "ServiceServer".
 */
package ru.pelraro.mrgservice

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pelraro.mrgservice.FlutterHost.Companion.logs

@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private val host = FlutterHost()
    /**
     * 60,000,000 micros is a price of 60.0, which "price_local" and "value" are expected to carry.
     */
    private val micros = 60_000_000

    @Before
    fun initialize() {
        host.initialize()
    }

    @After
    fun close() = host.close()

    private fun pay() {
        val sku = """{"productId":"gems","price_amount_micros":$micros,"price_currency_code":"EUR","type":"inapp"}"""
        host.call("sendPaymentInfoForProduct", mapOf("skuDetails" to sku, "purchaseData" to "{}", "dataSignature" to "sig"))
        host.awaitUploads()
    }

    @Test
    fun metricCarriesTheUserIdAndItsValues() {
        host.call("setCustomerUserId", mapOf("userId" to "u1"))
        host.call("sendMRGSMetricsEvent", mapOf("eventName" to "level_up", "value" to 3, "level" to 2))
        host.awaitUploads()
        val request = logs("ServiceServer").single()
        // The user id set over the channel is expected in the request, and app=7 comes from
        // FlutterHost.initialize.
        assertTrue(request, request.startsWith("request action=AddMetric app=7 user=u1 payload="))
        // Only value and level were given, so the payload has no objectId key.
        assertEquals(mapOf("metric" to "level_up", "value" to 3, "level" to 2),
            flutter.mrgs.JsonMapConverter.toMap(JSONObject(request.substringAfter("payload="))))
    }

    @Test
    fun unpaidReceiptLogsNoPurchase() {
        pay()
        assertTrue(logs("ServiceServer").single().startsWith("request action=BankCheckReceipt"))
        // Without verifyReceipts(true), the server's answer leads to no Firebase events.
        assertEquals(listOf<String>(), logs("FirebaseAnalytics"))
    }

    @Test
    fun verifiedReceiptLogsThePurchaseAndTheCohortsOfItsRegisterTime() {
        // A register time three days back is expected to put the purchase in every cohort from 7
        // to 90 days.
        MRGService.storeRegisterTime(PrefsStorage.getCurrentTime() - 3 * 86400)
        host.server.verifyReceipts(true)
        pay()
        val events = logs("FirebaseAnalytics")
        // 60 passes the 5, 10 and 50 thresholds, so those three events follow the first.
        assertEquals(listOf("mrgs_valid_inapp_purchase", "mrgs_valid_inapp_5_dollars_plus", "mrgs_valid_inapp_10_dollars_plus",
            "mrgs_valid_inapp_50_dollars_plus", "Purchases7D", "UniquePurchases7d", "Purchases14D", "UniquePurchases14d",
            "Purchases28D", "UniquePurchases28d", "Purchases90D", "UniquePurchases90d"), events.map { it.split(" ")[1] })
        for (value in listOf("sku=gems", "price_local=${micros * 1e-6}", "currency_local=EUR", "value=60.0", "is_first_payment=1")) {
            assertTrue(events[0], events[0].contains(value))
        }
    }
}
