/*
 * Describes one selectable search tag read from a Klaxon object, with child tags built recursively
 * under "sub". The name, id and selection bounds are kept as strings, and the flag value is turned
 * into a boolean.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class SearchTagItem(
    var name: String? = null,
    var id: String? = null,
    var atLeastSelect: String? = null,
    var atMostSelect: String? = null,
    var require_whitegreenform: Boolean? = null,
    var sub: MutableList<SearchTagItem>? = null
) {
    constructor(data: JsonObject?) : this() {
        if (data == null || data.isEmpty()) return
        this.name = this.name ?: data.jsonValueAsString("name")
        this.id = this.id ?: data.jsonValueAsString("id")
        this.atLeastSelect = this.atLeastSelect ?: data.jsonValueAsString("atLeastSelect")
        this.atMostSelect = this.atMostSelect ?: data.jsonValueAsString("atMostSelect")
        this.require_whitegreenform = this.require_whitegreenform
            ?: data.jsonValueAsString("require_whitegreenform")?.equals("1")
        // Child tags are built only when "sub" is an object that holds a "data" array; otherwise
        // sub is null.
        this.sub = this.sub ?: if (data.obj("sub")?.get("data") is JsonArray<*>) {
            data.obj("sub")?.array<com.beust.klaxon.JsonObject>("data")
                ?.map { SearchTagItem(it) }?.let { items -> arrayListOf(*items.toTypedArray()) }
        } else null
    }

    override fun toString(): String {
        return "PropertyForm_SearchTag_data(name=$name, id=$id, atLeastSelect=$atLeastSelect, atMostSelect=$atMostSelect, require_whitegreenform=$require_whitegreenform, sub=$sub)"
    }

}
