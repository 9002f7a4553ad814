/*
 * Robolectric tests of the tracker calls on a plug-in that the @Before step has already
 * initialized, so the AppsFlyerLib and MyTracker logs each open with two setup lines. Each test
 * sends channel calls through FlutterHost and compares the reply, or the last logged line, with
 * the expected text.
 */
package ru.pelraro.mrgservice

import com.my.tracker.MyTracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pelraro.mrgservice.FlutterHost.Companion.logs

@RunWith(RobolectricTestRunner::class)
class TrackerJobsTest {
    private val host = FlutterHost()

    @Before
    fun initialize() {
        host.initialize()
    }

    @After
    fun close() = host.close()

    @Test
    fun appsFlyerIdIsKept() {
        val id = host.call("getAppsFlyerId").value as String
        assertTrue(id.isNotEmpty())
        assertEquals(id, host.call("getAppsFlyerId").value)
    }

    @Test
    fun appsFlyerEventKeepsNestedParams() {
        host.call("sendAppsFlyerEvent", mapOf("eventName" to "af_buy", "eventParams" to """{"item":{"id":5},"tags":["a",{"b":null}]}"""))
        // Nested objects and arrays arrive as maps and lists, and JSON null arrives as null; the
        // text also needs the keys in their JSON order.
        assertEquals("logEvent af_buy {item={id=5}, tags=[a, {b=null}]}", logs("AppsFlyerLib").last())
    }

    @Test
    fun appsFlyerUserId() {
        host.call("setCustomerUserIdAppsFlyer", mapOf("userId" to "u2"))
        assertEquals("setCustomerUserId u2", logs("AppsFlyerLib").last())
    }

    @Test
    fun malformedEventParamsComeBackAsErrorWithNothingSent() {
        assertNotNull(host.call("sendAppsFlyerEvent", mapOf("eventName" to "x", "eventParams" to "{oops")).error)
        // Only the two setup lines remain, so a parse failure must stop before logEvent is
        // reached.
        assertEquals(listOf("setDebugLog true", "start afKey"), logs("AppsFlyerLib"))
    }

    @Test
    fun myTrackerIdIsTheReply() {
        assertEquals(MyTracker.getInstanceId(host.context), host.call("getMRGSMyTrackerInstanceId").value)
    }

    @Test
    fun myTrackerEvent() {
        host.call("sendMRGSMyTrackerEvent", mapOf("eventName" to "win", "eventParams" to """{"stage":"3"}"""))
        assertEquals("trackEvent win {stage=3}", logs("MyTracker").last())
    }

    @Test
    fun myTrackerSettingsAndFlush() {
        host.call("setMRGSMyTrackerBufferingPeriod", mapOf("bufferingPeriod" to 30))
        host.call("setMRGSMyTrackerLaunchTimeOut", mapOf("launchTimeOut" to 10))
        host.call("flushMRGSMyTracker")
        // drop(2) skips the setDebugMode and initTracker lines from setup; the rest must follow
        // the call order.
        assertEquals(listOf("setBufferingPeriod 30", "setLaunchTimeout 10", "flush"), logs("MyTracker").drop(2))
    }
}
