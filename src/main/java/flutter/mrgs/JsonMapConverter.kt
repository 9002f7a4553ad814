package flutter.mrgs

import org.json.JSONArray
import org.json.JSONObject

object JsonMapConverter {
    /*
As we have no idea, which Object were sent as usual Json in parameters
We have to deal with nested objects if they are
 */

    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any?> = json.keys().asSequence().associateWith {
        when (val value = json[it]) {
            is JSONArray -> {
                // An array is keyed by index so nested items get the same conversion, then it
                // comes back as a list.
                val map = (0 until value.length()).associate { Pair(it.toString(), value[it]) }
                toMap(JSONObject(map)).values.toList()
            }
            is JSONObject -> toMap(value)
            // A JSON null becomes a Kotlin null.
            JSONObject.NULL -> null
            else -> value
        }
    }
}
