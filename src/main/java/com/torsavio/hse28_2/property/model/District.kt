/*
 * Models one node of a district tree read from a Klaxon JsonObject. The secondary constructor
 * fills each string field from the key of the same name and wraps an optional ExtraCurrency
 * object. It builds children by calling itself on every element of a children array, so a nested
 * JSON tree becomes a nested District tree of any depth.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class District (
    var cat_id: String? = null,

    var cat_fatherid: String? = null,

    var cat_name: String? = null,

    var cat_name_eng: String? = null,

    var cat_geox: String? = null,

    var cat_geoy: String? = null,

    var cat_geoaddr: String? = null,

    var cat_geoaddr_eng: String? = null,

    var extraCurrency: PropertyExtraCurrency? = null,

    var children: List<District>? = null
) {
    constructor(data: JsonObject?) : this() {


        // A null or empty object leaves every field null, including cat_id, so such a district
        // equals any other district whose id is null.
        if (data == null || data.isEmpty()) {
            return
        }

        cat_id          = data.jsonValueAsString("cat_id")
        cat_fatherid    = data.jsonValueAsString("cat_fatherid")
        cat_name        = data.jsonValueAsString("cat_name")
        cat_name_eng    = data.jsonValueAsString("cat_name_eng")

        cat_geox        = data.jsonValueAsString("cat_geox")
        cat_geoy        = data.jsonValueAsString("cat_geoy")
        cat_geoaddr     = data.jsonValueAsString("cat_geoaddr")
        cat_geoaddr_eng = data.jsonValueAsString("cat_geoaddr_eng")

        // This key is capitalised, unlike the lowercase property name, so the JSON key and the
        // property name differ here.
        extraCurrency = data.obj("ExtraCurrency")?.let { PropertyExtraCurrency(it) }

        // The type check comes first, so a children value that is present but not an array gives
        // null rather than a list. An empty array gives an empty list, not null.
        children = if (data["children"] is JsonArray<*>) {
            data.array<JsonObject>("children")?.let { c ->
                c.map {District(it)}
            } ?: run {
                null
            }
        } else {
            null
        }
    }

    /**
     * Equality uses cat_id alone, so two districts with the same id but different names or
     * children compare equal; hashCode likewise uses only cat_id.
     */
    override fun equals(other: Any?): Boolean {
        if (other is District) {
            return this.cat_id == other.cat_id
        }
        return false
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which matches equals, where two districts with null ids compare
        // equal.
        return cat_id?.hashCode() ?: 0
    }

    // Text form uses the form's type name and JSON keys
    override fun toString(): String {
        return "PropertyForm_District(cat_id=$cat_id, cat_fatherid=$cat_fatherid, cat_name=$cat_name, cat_name_eng=$cat_name_eng" +
                ", cat_geox=$cat_geox, cat_geoy=$cat_geoy, cat_geoaddr=$cat_geoaddr, cat_geoaddr_eng=$cat_geoaddr_eng" +
                ", ExtraCurrency=$extraCurrency, children=$children)"
    }
}
