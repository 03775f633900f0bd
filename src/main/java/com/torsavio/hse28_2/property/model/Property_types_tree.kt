/*
 * Groups property types into four lists: local buys, local rents, oversea buys and oversea rents.
 * Each list is built from a same-named JSON array of objects, with every element turned into a
 * PropertyType.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject

data class Property_types_tree(var local_buys: List<PropertyType>? = null, var local_rents: List<PropertyType>? = null, var oversea_buys: List<PropertyType>? = null, var oversea_rents: List<PropertyType>? = null){

    /**
     * Returns null when data is null or the key holds no array. Otherwise it returns one
     * PropertyType per element, in array order.
     */
    fun loadList(key:String, data: JsonObject?): List<PropertyType>? {
        if (data != null) {
            return data.array<JsonObject>(key)?.map { i ->
                PropertyType(i)
            }
        } else
            return null
    }

    constructor(data: JsonObject?): this() {
        if (data != null && !data.isEmpty()) {
            local_buys = loadList("local_buys", data)
            local_rents = loadList("local_rents", data)
            oversea_buys = loadList("oversea_buys", data)
            oversea_rents = loadList("oversea_rents", data)
        } else {
            Property_types_tree()
        }
    }
}
