/*
 * A single callback that hands a JSONObject of data to its implementer.
 */
package com.torsavio.hse28_2.basic.model

import org.json.JSONObject

interface WebViewPoolDelegate {

    fun didFromJsAndroid(data: JSONObject)

}
