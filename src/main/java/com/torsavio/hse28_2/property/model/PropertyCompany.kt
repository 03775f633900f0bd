/*
 * Holds a property company's id, names and licence text, set directly or read from a Klaxon
 * JsonObject.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class PropertyCompany(
        var company_id: String? = null,
        var company_name: String? = null,

        var company_name_eng: String? = null,
        var company_agency_license: String? = null
) {
    /**
     * Null or empty input leaves every field null; otherwise each field gets jsonValueAsString for
     * its same-named key.
     */
    constructor(data: JsonObject?) : this() {
        data?.takeIf { !it.isEmpty() }?.let {
            company_id = jsonValueAsString(it, "company_id")
            company_name = jsonValueAsString(it, "company_name")
            company_name_eng = jsonValueAsString(it, "company_name_eng")
            company_agency_license = jsonValueAsString(it, "company_agency_license")
        } ?: PropertyCompany()
    }

    /**
     * Only company_id counts: the same id with different names is equal, and two null ids are
     * equal too.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            null -> false
            is PropertyCompany -> this?.company_id == other.company_id
            else -> false
        }
    }
    /**
     * The hash uses company_id only, as equals does, with 0 for null.
     */
    override fun hashCode(): Int {
        return company_id?.hashCode() ?: 0
    }
}
