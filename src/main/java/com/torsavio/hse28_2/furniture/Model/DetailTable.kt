/*
 * Holds one key/name/value row of a detail table. It can be built directly or from a JSON object,
 * and its equality compares all three fields.
 */
package com.torsavio.hse28_2.furniture.Model

import org.json.JSONObject

class DetailTable(

        var key: String? = null,
        var name: String? = null,
        var value: String? = null

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DetailTable) return false

        if (key != other.key) return false
        if (name != other.name) return false
        if (value != other.value) return false

        return true
    }

    /**
     * Combines the three hashes as 961*key + 31*name + value, with a null field counting as 0, so
     * rows equal under equals share a hash.
     */
    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DetailTable(" +
                "key=$key, " +
                "name=$name, " +
                "value=$value)"
    }

    //Convert from JSONObject to Object

    constructor(data: JSONObject?) : this() {
        // A null object leaves all three fields null.
        if(data != null) {
            key = data.optString("key")
            name = data.optString("name")
            value = data.optString("value")
        }
    }
}
