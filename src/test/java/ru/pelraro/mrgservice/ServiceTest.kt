/*
 * Robolectric tests that drive the plug-in by channel calls through FlutterHost, then check each
 * reply and the lines the SDK classes log, read back by tag with logs. Each test gets its own
 * host, which is closed afterwards, and the exact log lists need each test's logs to start empty.
 */
package ru.pelraro.mrgservice

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pelraro.mrgservice.FlutterHost.Companion.logs

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val host = FlutterHost()

    @After
    fun close() = host.close()

    @Test
    fun initializeSetsUpTheServiceAndItsModules() {
        assertEquals(false, host.call("isInitialized").value)
        assertEquals(true, host.initialize().value)
        assertEquals(true, host.call("isInitialized").value)
        assertEquals(listOf("setDebugLog true", "start afKey"), logs("AppsFlyerLib"))
        assertEquals(listOf("setDebugMode true", "initTracker mtKey"), logs("MyTracker"))
        assertEquals(1, logs("FirebaseApp").size)
    }

    @Test
    fun initializeWithoutTheDebugKeyStartsWithDebugOff() {
        assertEquals(true, host.call("initialize", mapOf("appId" to 7, "secret" to "s3cret",
            "appsFlyerDevKey" to "afKey", "myTrackerKey" to "mtKey")).value)
        assertEquals(listOf("setDebugLog false", "start afKey"), logs("AppsFlyerLib"))
    }

    @Test
    fun checkIntegrationLogsTheReport() {
        host.initialize()
        assertEquals("OK", host.call("checkIntegration").value)
        // The report is compared whole, so changing any of its lines or their order fails this
        // test.
        assertEquals("MRGService integration check\nappId: 7\nMRGSFirebaseModule: 4.6.2:11319\nMyTracker: 4.6.2\n" +
            "AppsFlyer: 4.6.2\nFirebase: OK", logs("MRGService").last())
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertTrue(host.call("launchRocket").notImplemented)
    }

    @Test
    fun noCallReachesThePluginAfterDetach() {
        host.detach()
        // The messenger itself answers notImplemented for a channel that has no handler, which is
        // what a cleared handler leaves.
        assertTrue(host.call("isInitialized").notImplemented)
    }
}
