/*
 * Reads a package entry's id, name, hkd and garvinex from a Klaxon JsonObject as strings, or
 * leaves them null when the object is null or empty. Two entries with the same id are equal and
 * hash alike, whatever their names or amounts.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

/**
 * Package entry; hkd and garvinex are kept as the strings read from JSON.
 */
class PropertyAvailablePackages(
    var id: String? = null,
    var name: String? = null,
    var hkd: String? = null,
    var garvinex: String? = null
) {
    constructor(data: JsonObject?) : this() {
        // Returning early keeps the primary constructor's null defaults.
        if (data == null || data.isEmpty()) return

        this.id = jsonValueAsString(data, "id")
        this.name = jsonValueAsString(data, "name")
        this.hkd = jsonValueAsString(data, "hkd")
        this.garvinex = jsonValueAsString(data, "garvinex")
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hashCode both use id alone.
        if (other == null || other !is PropertyAvailablePackages) return false

        return this.id == other.id
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    override fun toString(): String {
        // The printed label differs from the class name.
        return "Property_available_packages(id=$id, name=$name, hkd=$hkd, garvinex=$garvinex)"
    }
}
