/*
 * Holds a currency key and display name read from a Klaxon JsonObject, with equality based on the
 * key alone.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class SyroLioMenu_Currency(

        var key: String? = null,

        var name: String? = null

) {
    constructor(data: JsonObject?) : this() {
        // A null or empty object leaves both fields null.
        if (data == null || data.isEmpty()){
            return
        }
        key = data.jsonValueAsString("key")
        name = data.jsonValueAsString("name")
    }

    /**
     * The name is ignored, so currencies with the same key but different names are equal, as are
     * two with null keys; hashCode uses the same key.
     */
    override fun equals(other: Any?): Boolean {
        other?.let {
            if (it is SyroLioMenu_Currency){
                return this.key == it.key
            }
        }
        return false
    }

    override fun hashCode(): Int {
        return key?.hashCode() ?: 0
    }

    /**
     * This is stricter than equals, because key and name must both match.
     */
    fun referentialEquals(other: Any?): Boolean {
        other?.let {
            if (it is SyroLioMenu_Currency){
                return this.key == it.key && this.name == it.name
            }
        }
        return false
    }

}
