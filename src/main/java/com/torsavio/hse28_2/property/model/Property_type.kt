package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class PropertyType (
var id: String? = null, var name: String? = null
, var maintype: String? = null
, var is_must_singlelots: String? = null
, var is_must_newlots: String? = null
, var children: MutableList<PropertyType>? = null) {

    // Two property types are equal when their ids match
    override fun equals(other: Any?): Boolean {
        // Equality depends on id alone, ignoring name and children. Types with a null id all
        // compare equal, and hashCode likewise uses id alone.
        if (other != null && other is PropertyType) {
            return this.id == other.id

        }
        return false
    }

    override fun hashCode(): Int = id?.hashCode() ?: 0

    constructor(data: JsonObject?) : this() {
        if (data != null && !data.isEmpty()) {
            this.id = jsonValueAsString( data, "id")
            this.name = jsonValueAsString( data, "name")
            this.maintype = jsonValueAsString( data, "maintype")
            this.is_must_singlelots = jsonValueAsString( data, "is_must_singlelots")
            this.is_must_newlots = jsonValueAsString( data, "is_must_newlots")
            // children is only set when the array is present. When it is absent, children stays
            // null, which is different from an empty list.
            val children = data.array<JsonObject>("children")
            if(children != null ){
                this.children = mutableListOf<PropertyType>()
                for (child in children ){
                    // Each child is parsed with this same constructor, so nesting is handled
                    // recursively to whatever depth the JSON has.
                    val childObj = PropertyType(child)
                    this.children?.add(childObj)
                }

            }
        } else {
            // A throwaway instance is made here. Null or empty input leaves every field null.
            PropertyType()
        }
    }
}
