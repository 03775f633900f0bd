/*
 * Holds one state's id and two names as strings; PropertyCategory builds each one from a state
 * entry's "children" object.
 */
package com.torsavio.hse28_2.property.model

import org.json.JSONObject

data class PropertyState(var state_id: String? = null, var state_name: String? = null, var state_name_eng: String? = null) {
    constructor(data: JSONObject?) : this() {
        if (data == JSONObject.NULL) return
        // A missing key gives an empty string; only a null object leaves these fields null.
        this.state_id = this.state_id ?: data?.optString("state_id")
        this.state_name = this.state_name ?: data?.optString("state_name")
        this.state_name_eng = this.state_name_eng ?: data?.optString("state_name_eng")
    }

    override fun toString(): String {
        return "PropertyForm_states(state_id=$state_id, state_name=$state_name, state_name_eng=$state_name_eng)"
    }

}
