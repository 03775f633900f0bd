/*
 * Holds one currency option read from a Klaxon JsonObject; a null or empty object leaves every
 * field null. equals compares all four properties. Because hashCode is not overridden, the data
 * class's generated hashCode covers the same four fields, so the two stay consistent.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class PropertyExtraCurrency(var currency_id: Int? = null,
                                 var currency_name: String? = null,
                                 var currency_name_eng: String? = null,
                                 var displayName: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PropertyExtraCurrency) return false

        if (currency_id != other.currency_id) return false
        if (currency_name != other.currency_name) return false
        if (currency_name_eng != other.currency_name_eng) return false
        if (displayName != other.displayName) return false

        return true
    }

    constructor(data: JsonObject?) : this() {
        if (data != null && !data.isEmpty()) {

            // currency_id uses Klaxon's int accessor instead of jsonValueAsString, so it stays an
            // Int, and an absent key gives null.
            this.currency_id = data.int("currency_id")
            this.currency_name = jsonValueAsString( data, "currency_name")
            this.currency_name_eng = jsonValueAsString( data, "currency_name_eng")
            this.displayName = jsonValueAsString( data, "displayName")
        } else {
            PropertyExtraCurrency()
        }
    }

}
