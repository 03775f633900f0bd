/*
 * Holds one room row's id, name, size, price and match text as strings, and can be filled from
 * either an org.json JSONObject or a Klaxon JsonObject.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import org.json.JSONObject

data class rooms_table_value(
        var id:String? = null,
        var name:String? = null,
        var size_str:String? = null,
        var price_str:String? = null,
        var rooms_match_search_condition:String? = null
) {

    /**
     * optString gives an empty string for a missing key, so fields become "" rather than null;
     * only a null object leaves them null.
     */
    constructor(data : JSONObject?): this() {
        if (data != null) {
            id = data.optString("id")
            name = data.optString("name")
            size_str = data.optString("size_str")
            price_str = data.optString("price_str")
            rooms_match_search_condition = data.optString("rooms_match_search_condition")
        }
    }

    constructor(data: JsonObject?): this() {
        // Unlike the JSONObject constructor, an empty Klaxon object is skipped here, so every
        // field stays null.
        if (data != null && !data.isEmpty()) {
            id = data.jsonValueAsString("id")
            name = data.jsonValueAsString("name")
            size_str = data.jsonValueAsString("size_str")
            price_str = data.jsonValueAsString("price_str")
            rooms_match_search_condition = data.jsonValueAsString("rooms_match_search_condition")

        }
    }
}
