/*
 * Runs a list of channel calls end to end against the ServiceServer the host starts. It waits for
 * uploads after each call, so the server's log lines print before the reply.
 */
package flutter.mrgs

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import ru.pelraro.mrgservice.FlutterHost
import java.io.File

/**
 * The start: Robolectric is the Android host and this plays Flutter's part. It sends each line of the
 * file given by -Dcalls (`method {json args}`) on "flutter_mrgs" and prints the reply with the logs.
 */
@RunWith(RobolectricTestRunner::class)
class FlutterHostExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        FlutterHost().use { host ->
            for (line in File(System.getProperty("calls", "example/calls.txt")).readLines().filter { it.isNotBlank() }) {
                // A line with no space, or only blanks after the method name, sends null
                // arguments; otherwise the rest of the line must be a JSON object.
                val args = line.substringAfter(' ', "").takeIf { it.isNotBlank() }?.let { JsonMapConverter.toMap(JSONObject(it)) }
                val reply = host.call(line.substringBefore(' '), args)
                host.awaitUploads()
                println(">> ${line.substringBefore(' ')} -> $reply")
            }
        }
    }
}
