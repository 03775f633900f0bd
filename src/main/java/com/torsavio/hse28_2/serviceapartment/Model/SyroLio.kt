/*
 * Wraps a service apartment entry made of its pictures, a search render and a detail render,
 * parsed from either a Klaxon JsonObject or an org.json JSONObject. Both constructors hand each
 * nested object to its own model's constructor. referentialEquals combines the nested models'
 * comparisons into one result. Neither constructor sets raw, and referentialEquals does not
 * compare it.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.furniture.Model.FurnitureOwner
import com.torsavio.hse28_2.furniture.Model.applyIfBothNonNull

import org.json.JSONArray
import org.json.JSONObject

class SyroLio(
    var raw: FurnitureOwner? = null,
    var pics: List<ServiceApartment_Pic>? = null,
    var search_render: ServiceApartment_Search? = null,
    var detail_render: ServiceApartment_Detail? = null,
) {

    constructor(data: JsonObject?) : this() {
        if (data == null || data.isEmpty()) return

        // pics is read only when the key holds an array, so a missing or non-array value leaves it
        // null.
        if (data.get("pics") is JsonArray<*>) {
            pics = data.array<JsonObject>("pics")?.map { ServiceApartment_Pic(it) }
        }

        // A missing render leaves its field null instead of building an empty model.
        data.obj("search_render")?.let {
            search_render = ServiceApartment_Search(it)
        }
        data.obj("detail_render")?.let {
            detail_render = ServiceApartment_Detail(it)
        }


    }

    constructor(data: JSONObject?) : this() {
        if (data == null) return

        if (data.opt("pics") != null) {
            if (data.get("pics") is JSONArray) {
                var mutable_array = mutableListOf<ServiceApartment_Pic>()
                for (i in 0 until (data.optJSONArray("pics")?.length() ?: 0)) {
                    data.optJSONArray("pics")?.getJSONObject(i)?.let { ServiceApartment_Pic(it) }
                        ?.let { mutable_array.add(it) }
                }
                pics = mutable_array
            }
        }

        // optJSONObject returns null for a missing or non-object value, and the render field is
        // then left null.
        data.optJSONObject("search_render")?.let {
            search_render = ServiceApartment_Search(it)
        }
        data.optJSONObject("detail_render")?.let {
            detail_render = ServiceApartment_Detail(it)
        }

    }


    fun referentialEquals(other: Any?): Boolean {
        if (other == null || other !is SyroLio) {
            return false
        }
        var same = true
        // Pics are compared only when both lists exist, by size and then by element equals.
        if (pics != null && other.pics != null) {
            // The size result seeds same, and each element's equals is then folded into it by
            // position.
            same = this.pics!!.size == other.pics!!.size
            for (index in 0 until this.pics!!.size) {
                same = same && this.pics!![index].equals(other.pics!![index])
            }
        }


        // Each render is folded into same through a lambda that receives both sides as non-null
        // values and calls that model's referentialEquals.
        applyIfBothNonNull(search_render, other.search_render) { left: ServiceApartment_Search, right: ServiceApartment_Search ->
            same = same && left.referentialEquals(right)
        }
        applyIfBothNonNull(detail_render, other.detail_render) { left: ServiceApartment_Detail, right: ServiceApartment_Detail ->
            same = same && left.referentialEquals(right)
        }

        // Example: two entries whose other parts are equal, with pics null on one side, return
        // true because the pics check is skipped.
        return same
    }



}
