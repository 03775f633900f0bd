/*
 * Holds a name and value pair read as strings from a Klaxon JsonObject. Unlike the pack models,
 * equality and hashing use both fields, so two pairs match only when name and value both match.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

class PropertyNameValue(
    var name: String? = null,
    var value: String? = null
) {
    constructor(data: JsonObject?) : this() {
        if (data == null || data.isEmpty()) return

        this.name = jsonValueAsString(data, "name")
        this.value = jsonValueAsString(data, "value")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PropertyNameValue) return false

        if (name != other.name) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        // Combines the two hashes with the factor 31, counting null as 0, so a pair with both
        // fields null hashes to 0.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Property_NameValue(name=$name, value=$value)"
    }
}
