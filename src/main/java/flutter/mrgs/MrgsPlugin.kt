/*
 * Bridges the Dart-side "flutter_mrgs" method channel to the MRGS SDK and its AppsFlyer, MyTracker
 * and Firebase modules. When the engine attaches, the plugin keeps the application context and
 * registers itself as handler. Each incoming call is dispatched by method name to a private helper
 * that reads typed values from the argument map and calls the SDK. Most commands answer at once
 * with "OK" or a value, while the MyTracker instance id is answered later through a callback.
 * initialize passes the app id, secret and module keys to the SDK in one call.
 */
package flutter.mrgs

import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject
import ru.pelraro.mrgservice.MRGSAnalytics
import ru.pelraro.mrgservice.MRGSFirebaseAnalytics
import ru.pelraro.mrgservice.MRGSMetrics
import ru.pelraro.mrgservice.MRGSMyTracker
import ru.pelraro.mrgservice.MRGSPurchaseEvent
import ru.pelraro.mrgservice.MRGSUsers
import ru.pelraro.mrgservice.MRGService

class MrgsPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Reply sent to Dart by every command that has no value of its own to return.
   */
  private val okValue = "OK"

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  private lateinit var context : Context

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name must match the one the Dart side uses, otherwise calls never reach this
    // handler.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_mrgs")
    context = flutterPluginBinding.applicationContext
    // Registered after channel and context are assigned, so no call can arrive while the lateinit
    // fields are still unset.
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "initialize" -> {
        // Arguments must be a map. A call with no map argument fails the cast and throws instead
        // of answering.
        initialize((call.arguments as HashMap<*, *>).toMap())
        // Reports true as soon as the SDK call returns. The SDK's own outcome is not checked.
        result.success(true)
      }
      "getAppsFlyerId" -> {
        result.success(getAppsFlyerId())
      }
      "isInitialized" -> {
        result.success(isInitialized())
      }
      "getMRGSMyTrackerInstanceId" -> {
        // The result is not completed here but later, when the tracker passes the id to
        // ResultConsumer.
        getMyTrackerInstanceId(result)
      }
      "setCustomerUserId" -> {
        setCustomerUserId((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "sendMRGSMetricsEvent" -> {
        sendMetricsEvent((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "sendAppsFlyerEvent" -> {
        sendAppsFlyerEvent((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "sendMRGSMyTrackerEvent" -> {
        sendMyTrackerEvent((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "sendFirebaseEvent" -> {
        sendFirebaseEvent((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "setMRGSMyTrackerBufferingPeriod" -> {
        setMyTrackerBufferingPeriod((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "setMRGSMyTrackerLaunchTimeOut" -> {
        setMyTrackerLaunchTimeout((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "flushMRGSMyTracker" -> {
        flushTracker()
        result.success(okValue)
      }
      "setCustomerUserIdAppsFlyer" -> {
        setAppsFlyerCustomerUserId((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "sendPaymentInfoForProduct" -> {
        sendPaymentInfo((call.arguments as HashMap<*, *>).toMap())
        result.success(okValue)
      }
      "checkIntegration" -> {
        checkIntegration()
        result.success(okValue)
      }
      else -> {
        // Any unrecognised method name is reported back to Dart as not implemented.
        result.notImplemented()
      }
    }
  }

  private fun getAppsFlyerId(): String {
    return MRGSAnalytics.getInstance().appsFlyer.appsFlyerId
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared. The channel and context fields keep their last values.
    channel.setMethodCallHandler(null)
  }

  private fun getMyTrackerInstanceId(result: Result) {
    val tracker = MRGSMyTracker.getInstance()
    tracker.getInstanceId(context, ResultConsumer(result))
  }

  private fun isInitialized() : Boolean {
    return MRGService.initialized()
  }

  private fun initialize(call: Map<*, *>) {
    // MRGService init
    val gameId = call["appId"] as Int
    val gameSecret = call["secret"] as String
    val appsFlyerKey = call["appsFlyerDevKey"] as String
    // debug is optional. When it is null, none of the three bundles gets a debug entry.
    val debug = call["debug"] as Boolean?
    val myTrackerKey = call["myTrackerKey"] as String

    // Init params
    val serviceParams = Bundle()
    if(debug != null)
      serviceParams.putBoolean("debug", debug)

    val myTrackerParams = Bundle()
    myTrackerParams.putString("appId", myTrackerKey)
    // The module bundles hold string flags, so debug true becomes "true", whereas the service
    // bundle stores a Boolean.
    myTrackerParams.putString("enable", "true")
    if(debug != null)
      myTrackerParams.putString("debug", debug.toString())

    val appsFlyerParams = Bundle()
    appsFlyerParams.putString("app_key", appsFlyerKey)
    if(debug != null)
      appsFlyerParams.putString("debug", debug.toString())
    appsFlyerParams.putString("enable", "true")

    val modulesParams = Bundle()
    modulesParams.putBundle("MyTracker", myTrackerParams)
    modulesParams.putBundle("AppsFlyer", appsFlyerParams)

    // The numeric app id is passed as text, e.g. 1234 becomes "1234". The second argument is null.
    MRGService.service(context, null, gameId.toString(), gameSecret, serviceParams, modulesParams)
  }

  private fun setCustomerUserId(call: Map<*, *>) {
    val customerId = call["userId"] as String
    MRGSUsers.instance().setUserId(customerId)
  }

  private fun sendMetricsEvent(call: Map<*, *>) {
    val eventName = call["eventName"] as String
    // The checks cascade, so a later value is used only if every value before it is present. For
    // example, value 5, level null and objectId 3 call addMetric(eventName, 5), dropping objectId.
    val value = call["value"] as Int?
    val level = call["level"] as Int?
    val subLevel = call["objectId"] as Int?
    if(value != null && level != null && subLevel != null) {
      MRGSMetrics.addMetric(eventName, value, level, subLevel)
    } else if(value != null && level != null) {
      MRGSMetrics.addMetric(eventName, value, level)
    } else if(value != null) {
      MRGSMetrics.addMetric(eventName, value)
    } else {
      MRGSMetrics.addMetric(eventName)
    }
  }

  private fun sendAppsFlyerEvent(call: Map<*, *>) {
    val eventName = call["eventName"] as String
    val eventParamsString = call["eventParams"] as String
    // eventParams arrives as a JSON string. Text that is not a JSON object makes JSONObject throw.
    val eventParams = JsonMapConverter.toMap(JSONObject(eventParamsString))
    if(eventParams != null) {
      MRGSAnalytics.getInstance().appsFlyer.sendEvent(eventName, eventParams)
    } else {
      MRGSAnalytics.getInstance().appsFlyer.sendEvent(eventName, "")
    }
  }

  private fun sendMyTrackerEvent(call: Map<*, *>) {
    val eventName = call["eventName"] as String
    val eventParamsString = call["eventParams"] as String
    val eventParams = JsonMapConverter.toMap(JSONObject(eventParamsString))
    MRGSMyTracker.getInstance().trackEvent(eventName, eventParams as Map<String, String>)
  }

  private fun sendFirebaseEvent(call: Map<*, *>) {
    val eventName = call["eventName"] as String
    val eventParamsString = call["eventParams"] as String
    val eventParams = JsonMapConverter.toMap(JSONObject(eventParamsString))
    // After conversion, JSON arrays are lists, nested objects are maps and JSON null is null.
    MRGSFirebaseAnalytics.getInstance().sendEvent(eventName, eventParams)
  }

  private fun setMyTrackerBufferingPeriod(call: Map<*, *>) {
    // Must arrive as an Int. A missing key or any other type throws.
    val period = call["bufferingPeriod"] as Int
    MRGSMyTracker.getInstance().setBufferingPeriod(period)
  }

  private fun setMyTrackerLaunchTimeout(call: Map<*, *>) {
    val timeout = call["launchTimeOut"] as Int
    MRGSMyTracker.getInstance().setLaunchTimeout(timeout)
  }

  private fun flushTracker() {
    MRGSMyTracker.getInstance().flush()
  }

  private fun setAppsFlyerCustomerUserId(call: Map<*, *>) {
    val customerId = call["userId"] as String
    MRGSAnalytics.getInstance().appsFlyer.setCustomerUserId(customerId)
  }

  private fun sendPaymentInfo(call: Map<*, *>) {
    val skuDetails = call["skuDetails"] as String
    val purchaseData = call["purchaseData"] as String
    val signature = call["dataSignature"] as String
    // The three Google purchase strings go unchanged into the event, which is then recorded by
    // MRGSMetrics.
    val event =  MRGSPurchaseEvent.google(skuDetails, purchaseData, signature)
    MRGSMetrics.addPurchase(event)
  }

  private fun checkIntegration() {
    MRGService.instance().checkIntegration()
  }
}
