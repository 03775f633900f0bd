/*
 * Holds a photo category's name and id, filled directly or from a Klaxon JsonObject, with equality
 * and hashing over both fields.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class Property_picCat(
        var name: String? = null,
        var id: String? = null
) {
    /**
     * Null or empty input leaves both fields null.
     */
    constructor(data: JsonObject?) : this() {
        data?.takeIf { !it.isEmpty() }?.let {
            name = jsonValueAsString(it, "name")
            id = jsonValueAsString(it, "id")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Property_picCat) return false

        if (name != other.name) return false
        if (id != other.id) return false

        return true
    }

    /**
     * With only name set to "a", the result is 31 * 97 + 0 = 3007.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

}
