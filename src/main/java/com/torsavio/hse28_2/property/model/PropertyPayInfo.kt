/*
 * Holds the payment figures for a property action, read from a Klaxon JsonObject by the secondary
 * constructor: the two needed amounts as Int and the other values as strings. equals compares all
 * six constructor properties. The data class generates hashCode from those same six, so equal
 * objects hash alike.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

public data class PropertyPayInfo (
    public var hkd_needed : Int? = null,
    public var garvinex_needed : Int? = null,
    public var fixed_payment_method_cartOrhsemoney : String? = null,
    public var cost_str : String? = null,
    public var need_remind_agency : String? = null,
    public var remind_agency_notes : String? = null,

){
    /**
     * A null or empty object leaves all six fields null. Otherwise the two amounts are read with
     * int, where an absent key gives null, and the rest are read with jsonValueAsString.
     */
    constructor(data: JsonObject?) : this() {

        if(data != null && !data.isEmpty()){
            hkd_needed = data.int("hkd_needed")
            garvinex_needed = data.int("garvinex_needed")
            fixed_payment_method_cartOrhsemoney = data.jsonValueAsString("fixed_payment_method_cartOrhsemoney")
            cost_str = data.jsonValueAsString("cost_str")
            need_remind_agency = data.jsonValueAsString("need_remind_agency")
            remind_agency_notes = data.jsonValueAsString("remind_agency_notes")

        } else {
            PropertyPayInfo()
        }
    }

    override fun equals(other: Any?): Boolean {
        // The identity check returns early; after it, the fields are compared in declaration order
        // and the first mismatch returns false.
        if (this === other) return true
        if (other !is PropertyPayInfo) return false

        if (hkd_needed != other.hkd_needed) return false
        if (garvinex_needed != other.garvinex_needed) return false
        if (fixed_payment_method_cartOrhsemoney != other.fixed_payment_method_cartOrhsemoney) return false
        if (cost_str != other.cost_str) return false
        if (need_remind_agency != other.need_remind_agency) return false
        if (remind_agency_notes != other.remind_agency_notes) return false

        return true
    }

    // The preview and finish steps' names for the same fields
    val costStr: String? get() = cost_str
    val fixedPaymentMethod: String? get() = fixed_payment_method_cartOrhsemoney
}
