package com.torsavio.hse28_2.newproperties.Adapter

import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.annotation.RequiresApi
import com.torsavio.hse28_2.basic.model.isJson
import org.json.JSONObject

class JsBridge(private val adapter: NewHomesDetailAdapter)  {

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    @JavascriptInterface
    fun jsAndroid(json: String) {
        Log.i(adapter.logTag, "----------------jsAndroid-----------$json")
        // Strings that are not JSON are ignored; a missing functionName gives an empty string from
        // optString, which matches no branch.
        if (isJson(json)) {
            val jsonObject = JSONObject(json)
            val functionName = jsonObject.optString("functionName")
            functionName?.let {
                when (functionName) {
                    "FavClick" -> {

                    }
                    "EditItem" -> {

                    }
                    "seller_other_items" -> {

                    }
                }
            }
        }
    }


}
