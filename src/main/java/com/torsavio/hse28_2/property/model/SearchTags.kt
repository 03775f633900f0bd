/*
 * Top-level holder for two SearchTagGroup values, read from the "maintype" and "searchtags"
 * objects of a Klaxon object.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject

data class SearchTags(
    var maintype: SearchTagGroup? = null,
    var searchtags: SearchTagGroup? = null
) {
    constructor(data: JsonObject?) : this() {
        if (data == null || data.isEmpty()) return
        // An absent key leaves that group null, and a null or empty object returns before either
        // group is set.
        this.maintype = this.maintype ?: data.obj("maintype")?.let { groupObject -> SearchTagGroup(groupObject) }
        this.searchtags = this.searchtags ?: data.obj("searchtags")?.let { groupObject -> SearchTagGroup(groupObject) }
    }

    override fun toString(): String {
        return "PropertyForm_SearchTags(maintype=$maintype, searchtags=$searchtags)"
    }

}
