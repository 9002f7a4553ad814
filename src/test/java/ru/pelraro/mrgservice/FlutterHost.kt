/*
 * Each host starts a ServiceServer and points the mrgservice.server property at it, so
 * MRGSTransferManager posts there; it then clears MRGService's instance and attaches the plugin.
 * Tests call initialize() first, send method calls with call(), and use awaitUploads() before
 * reading the server's logs; close() stops the server.
 */
package ru.pelraro.mrgservice

import android.app.Application
import flutter.mrgs.MrgsPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import standin.ServiceServer
import java.util.concurrent.TimeUnit

/** Plays Flutter's part for the tests and the example: attaches MrgsPlugin and sends calls on "flutter_mrgs". */
class FlutterHost : AutoCloseable {
    val server = ServiceServer()
    val context: Application = RuntimeEnvironment.getApplication()
    val plugin = MrgsPlugin()
    private val binding = FlutterPluginBinding(context, BinaryMessenger())

    init {
        System.setProperty("mrgservice.server", server.address())
        // Resets the static instance through reflection, so every host starts with
        // MRGService.initialized() false.
        MRGService::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        plugin.onAttachedToEngine(binding)
    }

    class Reply : MethodChannel.Result {
        var value: Any? = null
        var error: String? = null
        var notImplemented = false
        override fun success(result: Any?) { value = result }
        override fun error(code: String, message: String?, details: Any?) { error = message }
        override fun notImplemented() { notImplemented = true }
        override fun toString() = if (notImplemented) "notImplemented" else error?.let { "error: $it" } ?: "success: $value"
    }

    fun call(method: String, args: Map<String, Any?>? = null) =
        Reply().also { binding.binaryMessenger.send("flutter_mrgs", MethodCall(method, args?.let(::HashMap)), it) }

    fun initialize() = call("initialize", mapOf("appId" to 7, "secret" to "s3cret", "appsFlyerDevKey" to "afKey",
        "debug" to true, "myTrackerKey" to "mtKey"))

    /** Waits until every request sent so far has been answered and handed to its delegate. */
    fun awaitUploads() {
        // The executor runs tasks in order on one thread, so the empty task finishes only after
        // every earlier upload and its delegate call. It waits at most 10 s, and does nothing
        // before initialize has created an instance.
        MRGService.instance()?.transferManager?.executor?.submit {}?.get(10, TimeUnit.SECONDS)
    }

    fun detach() = plugin.onDetachedFromEngine(binding)

    override fun close() = server.stop()

    companion object {
        fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }
    }
}
