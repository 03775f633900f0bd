package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class Property_plan(
    var plan_id: String? = null
    , var plan_company: String? = null
    , var plan_company_eng: String? = null
    , var selected_user_garvinex: String? = null
    ) {

    // Two plans are equal when their ids match
    override fun equals(other: Any?): Boolean {
        if (other != null && other is Property_plan) {
            // Only plan_id counts toward equality, so plans with a null id are all equal to one
            // another. hashCode likewise uses only plan_id.
            return this.plan_id == other.plan_id
        }
        return false
    }

    override fun hashCode(): Int {
        return plan_id?.hashCode() ?: 0
    }

    constructor(data: JsonObject?) : this() {
        if (data != null && !data.isEmpty()) {
            this.plan_id = jsonValueAsString(data,"plan_id")
            this.plan_company = jsonValueAsString(data,"plan_company")
            this.plan_company_eng = jsonValueAsString(data,"plan_company_eng")
            // selected_user_garvinex is read from the nested plan_user_selected object. When that
            // object is missing, the value stays null.
            val plan_user_selected = data.obj( "plan_user_selected")
            this.selected_user_garvinex = if (plan_user_selected != null) jsonValueAsString(plan_user_selected,"garvinex_amount") else null

        } else {
            // The plan made here is dropped. Null or empty input leaves this instance with all
            // fields null.
            Property_plan()
        }
    }
}
