/*
 * Pairs a SearchTagInfo header with a list of SearchTagItem entries, read from a Klaxon object's
 * "info" and "data" keys.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject

data class SearchTagGroup(
    var info: SearchTagInfo? = null,
    var data: MutableList<SearchTagItem>? = null
) {
    constructor(data: JsonObject?) : this() {
        if (data == null || data.isEmpty()) return
        this.info = this.info ?: data.obj("info")?.let { infoObject -> SearchTagInfo(infoObject) }
        // An absent "data" key leaves data null, while an empty array gives an empty mutable list.
        this.data = this.data ?: data.array<com.beust.klaxon.JsonObject>("data")
            ?.map { SearchTagItem(it) }?.let { items -> arrayListOf(*items.toTypedArray()) }
    }

    override fun toString(): String {
        return "PropertyForm_SearchTag(info=$info, data=$data)"
    }

}
