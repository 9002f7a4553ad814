/*
 * Drives MRGService through FlutterHost and checks what reaches the "FirebaseAnalytics" log tag.
 */
package ru.pelraro.mrgservice

import android.app.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.pelraro.mrgservice.FlutterHost.Companion.logs
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FirebaseJobsTest {
    private val host = FlutterHost()

    @After
    fun close() = host.close()

    @Test
    fun firebaseEventKeepsStringIntegerBooleanAndFloatValues() {
        host.initialize()
        host.call("sendFirebaseEvent", mapOf("eventName" to "shop", "eventParams" to """{"s":"x","i":1,"b":true,"d":1.5,"o":{"k":1}}"""))
        host.call("sendFirebaseEvent", mapOf("eventName" to "", "eventParams" to """{"s":"x"}"""))
        MRGSFirebaseAnalytics.getInstance().sendEvent("direct", mapOf<String, Any>("f" to 1.5f, "l" to 2L))
        // The expected log keeps only the string, integer and boolean from the JSON and drops the
        // double and the nested object. The empty event name logs nothing, and from the direct
        // call only the Float survives, not the Long.
        assertEquals(listOf("logEvent shop Bundle[{b=true, i=1, s=x}]", "logEvent direct Bundle[{f=1.5}]"), logs("FirebaseAnalytics"))
    }

    @Test
    fun playTimeIsAddedOnPauseAndItsThresholdsReportedOnFirstResume() {
        host.initialize()
        PrefsStorage.putInt("allSessionKey", 4000)
        PrefsStorage.putLong("games.my.mrgs.firebase:last_reported_total_session_time", 1500)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // With 4000 seconds stored and 1500 as last reported, the resume during setup is expected
        // to log the 30 and 60 minute marks.
        val crossed = listOf("logEvent mrgs_cumulative_session_time_30min null", "logEvent mrgs_cumulative_session_time_60min null")
        assertEquals(crossed, logs("FirebaseAnalytics"))
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS)
        activity.pause().resume()
        // 90 s of looper time pass between resume and pause, giving 4000 + 90. The second resume
        // is expected to add no new event.
        assertEquals(4090, PrefsStorage.getInt("allSessionKey", 0))
        assertEquals(crossed, logs("FirebaseAnalytics"))
    }
}
