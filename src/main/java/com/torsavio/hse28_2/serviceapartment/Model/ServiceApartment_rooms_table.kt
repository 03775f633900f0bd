/*
 * Holds one rooms table of a service apartment listing and builds it from either a Klaxon
 * JsonObject or an org.json JSONObject. Both constructors read the same keys into the same fields.
 * Each constructor starts from the all-null primary constructor and fills fields only when input
 * is present, so absent input leaves every field null. referentialEquals then compares two tables
 * field by field, including the nested room entries.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import org.json.JSONArray
import org.json.JSONObject

data class ServiceApartment_rooms_table (var name: String? = null, var key:String? = null, var limit:String? = null, var value:List<rooms_table_value>? = null, var rooms_table_has_more:Boolean? = null, var need_to_match_rooms: String? = null){

    constructor(data: JsonObject?) : this() {

        // A null or empty Klaxon object returns early, so even rooms_table_has_more stays null
        // rather than becoming false.
        if (data == null || data.isEmpty()) return

        name = data.jsonValueAsString("name")
        key = data.jsonValueAsString("key")
        limit = data.jsonValueAsString("limit")
        // The flag is true only for the exact string "1"; any other value, such as "0" or "true",
        // gives false.
        rooms_table_has_more = data.jsonValueAsString("rooms_table_has_more").equals("1")
        need_to_match_rooms = data.jsonValueAsString("need_to_match_rooms")
        value = data.array<JsonObject>("value")?.map { rooms_table_value(it) }


    }

    constructor(data: JSONObject?) : this() {
        // Unlike the Klaxon path, an empty JSONObject is still parsed, and optString turns each
        // missing key into an empty string rather than null.
        if (data == null) return

        name = data.optString("name")
        key = data.optString("key")
        limit = data.optString("limit")
        rooms_table_has_more = data.optString("rooms_table_has_more").equals("1")
        need_to_match_rooms = data.optString("need_to_match_rooms")
        // value is assigned only when the key holds a JSONArray; otherwise it stays null instead
        // of becoming an empty list.
        if (data.opt("value") != null && data.get("value") is JSONArray) {
            val mutable_array = mutableListOf<rooms_table_value>()
            for (i in 0 until (data.optJSONArray("value")?.length() ?: 0)) {
                // getJSONObject throws JSONException if an element is not an object, so one such
                // room aborts the whole construction.
                data.optJSONArray("value")?.getJSONObject(i)?.let { rooms_table_value(it) }
                    ?.let { mutable_array.add(it) }
            }
            value = mutable_array
        }
    }

    fun referentialEquals(other: Any?): Boolean {

        if (other == null || other !is ServiceApartment_rooms_table) {
            return false
        }

        var same = true

        // Scalar fields are compared with ==, which treats two nulls as equal.
        same = same && (this.name == other.name)
                && (this.key == other.key)
                && (this.limit == other.limit)
                && (this.need_to_match_rooms == other.need_to_match_rooms)
                && (this.rooms_table_has_more == other.rooms_table_has_more)


        if (same) {
            // room values are only compared when both lists are present
            if (this.value != null && other.value != null) {
                // Differing lengths fail fast, and equal lengths are compared index by index, so
                // the same rooms in another order count as unequal.
                if (this.value!!.size != other.value!!.size) return false
                for (index in 0 until this.value!!.size) {
                    val this_rooms_table_value = this.value!!.get(index)
                    val other_rooms_table_value = other.value!!.get(index)

                    same = same && (this_rooms_table_value.id.equals(other_rooms_table_value.id))
                        && (this_rooms_table_value.name.equals(other_rooms_table_value.name))
                        && (this_rooms_table_value.size_str.equals(other_rooms_table_value.size_str))
                        && (this_rooms_table_value.price_str.equals(other_rooms_table_value.price_str))
                        && (this_rooms_table_value.rooms_match_search_condition.equals(other_rooms_table_value.rooms_match_search_condition))

                }
            }

        }

        // Example: two tables with equal scalars, where one has value null and the other has two
        // rooms, return true because the room check is skipped.
        return same
    }
}
