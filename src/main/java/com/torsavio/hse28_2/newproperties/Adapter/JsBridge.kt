/*
 * Exposes jsAndroid to JavaScript running in a WebView. It logs each incoming string with the
 * adapter's tag. If AppUtils accepts the string as JSON, it parses it and branches on the
 * functionName field. Names other than the three listed match no branch.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.annotation.RequiresApi
import com.torsavio.hse28_2.basic.model.AppUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * JavaScript interface for WebView bridge
 */
internal class JsBridge(private val adapter: NewPropertiesDetailAdapter) {
    /**
     * Called from JavaScript
     * @param json JSON string from JavaScript containing the function name
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    @JavascriptInterface
    @Throws(JSONException::class)
    fun jsAndroid(json: String) {
        Log.i(adapter.logTag, "----------------jsAndroid-----------$json")
        if (AppUtils.isJson(json)) {
            val receiveJson = JSONObject(json)
            // optString returns a default instead of throwing when functionName is absent, so a
            // missing key simply matches no branch.
            when (receiveJson.optString("functionName")) {
                "FavClick" -> {}
                "EditItem" -> {}
                "seller_other_items" -> {}
            }
        }
    }
}
