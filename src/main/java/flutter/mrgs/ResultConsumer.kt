/*
 * Completes a Flutter method call with the string an SDK Consumer callback receives.
 */
package flutter.mrgs

import io.flutter.plugin.common.MethodChannel.Result
import ru.pelraro.mrgservice.utils.optional.Consumer

internal class ResultConsumer(private val result: Result) : Consumer<String> {
    override fun accept(t: String) {
        result.success(t)
    }
}
