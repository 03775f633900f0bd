package processing

import org.json.JSONArray
import org.json.JSONObject

/**
 * Tidies a server result in place before it is read: keys whose value is JSON null are removed
 * at every depth, so opt* reads give their fallback (optString would give "null") and Gson
 * leaves the field unset. Array elements keep their positions; only their contents are tidied.
 * Anything that is not a JSONObject or JSONArray, and null, is left alone.
 */
class JsonResultProcessor {

    fun process(resultsJson: Any?) {
        when (resultsJson) {
            is JSONObject -> processObject(resultsJson)
            is JSONArray -> processArray(resultsJson)
        }
    }

    fun processObject(json: JSONObject?) {
        if (json == null) return
        val keys = json.keys().asSequence().toList()
        for (key in keys) {
            when (val value = json.opt(key)) {
                null, JSONObject.NULL -> json.remove(key)
                is JSONArray -> processArray(value)
                is JSONObject -> processObject(value)
            }
        }
    }

    fun processArray(json: JSONArray?) {
        if (json == null) return
        for (i in 0 until json.length()) {
            process(json.opt(i))
        }
    }
}
