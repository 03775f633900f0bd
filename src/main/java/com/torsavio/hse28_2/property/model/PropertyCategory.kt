/*
 * Builds a category record from an org.json object: five address, entrance and coordinate strings
 * are copied straight across, and the "states" array becomes a list of PropertyState records, one
 * for each entry that has a "children" object. The primary constructor starts every field at null,
 * so each elvis below always takes the JSON value.
 */
package com.torsavio.hse28_2.property.model

import org.json.JSONArray
import org.json.JSONObject

data class PropertyCategory(
    var cat_geoaddr: String? = null,
    var cat_geoaddr_eng: String? = null,
    var cat_entrance_duration_year: String? = null,
    var cat_geox: String? = null,
    var cat_geoy: String? = null,
    var states: MutableList<PropertyState>? = null
) {
    constructor(data: JSONObject?) : this() {
        // A null argument does not equal JSONObject.NULL, so it passes this check, and the safe
        // calls below then leave every field null.
        if (data == JSONObject.NULL) return
        // On a non-null object, optString returns an empty string for a missing key, so these five
        // fields are null only when data is null.
        this.cat_geoaddr = this.cat_geoaddr ?: data?.optString("cat_geoaddr")
        this.cat_geoaddr_eng = this.cat_geoaddr_eng ?: data?.optString("cat_geoaddr_eng")
        this.cat_entrance_duration_year = this.cat_entrance_duration_year ?: data?.optString("cat_entrance_duration_year")
        this.cat_geox = this.cat_geox ?: data?.optString("cat_geox")
        this.cat_geoy = this.cat_geoy ?: data?.optString("cat_geoy")
        // opt() returns null when "states" is absent, so a response without that key leaves states
        // null.
        if (data?.opt("states") is JSONArray) {
            val statesArray = data?.optJSONArray("states")
            // An empty array leaves states null rather than an empty list. A non-empty array whose
            // entries all lack "children" gives an empty list.
            if (statesArray != null && statesArray.length() > 0) {
                this.states = ArrayList()
                for (index in 0 until statesArray.length()) {
                    // Entries that are not objects, including null, are skipped.
                    val stateObject = statesArray.opt(index) as? JSONObject ?: continue
                    if (stateObject != JSONObject.NULL) {
                        // Each state entry carries its fields under "children"
                        stateObject.optJSONObject("children")?.let { children ->
                            this.states?.add(PropertyState(children))
                        }
                    }
                }
            }
        }
    }

    override fun toString(): String {
        return "PropertyForm_cat(cat_geoaddr=$cat_geoaddr, cat_geoaddr_eng=$cat_geoaddr_eng, cat_entrance_duration_year=$cat_entrance_duration_year, cat_geox=$cat_geox, cat_geoy=$cat_geoy, states=$states)"
    }

}
