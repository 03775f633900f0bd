/*
 * Reads a tag group's name and its selection bounds from a Klaxon object; a null or empty object
 * leaves all three null.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class SearchTagInfo(var name: String? = null, var atLeastSelect: Int? = null, var atMostSelect: Int? = null) {
    constructor(data: JsonObject?) : this() {
        if (data == null || data.isEmpty()) return
        this.name = this.name ?: data.jsonValueAsString("name")
        // The bounds are read as integers here, while SearchTagItem keeps its own bounds as
        // strings.
        this.atLeastSelect = this.atLeastSelect ?: data.int("atLeastSelect")
        this.atMostSelect = this.atMostSelect ?: data.int("atMostSelect")
    }

    override fun toString(): String {
        return "PropertyForm_SearchTag_info(name=$name, atLeastSelect=$atLeastSelect, atMostSelect=$atMostSelect)"
    }

}
