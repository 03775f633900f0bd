/*
 * Holds five optional strings that Gson fills from the JSON keys named in the SerializedName
 * annotations. Equality, hashing and the text form all cover those five values.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

class Attrs {
    @SerializedName("currency")
    private var currency: String? = null

    @SerializedName("room_id")
    private var roomId: String? = null

    @SerializedName("field")
    private var field: String? = null

    @SerializedName("position")
    private var position: String? = null

    @SerializedName("days")
    private var days: String? = null

    /**
     * Two instances are equal only when all five fields match, with null matching null. The checks
     * return false at the first field that differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Attrs) return false
        if (currency != other.currency) return false
        if (roomId != other.roomId) return false
        if (field != other.field) return false
        if (position != other.position) return false
        if (days != other.days) return false

        return true
    }

    /**
     * Folds the fields in declaration order as 31 * result + h, using 0 for a null field, so
     * instances that are equal also hash alike. An instance whose fields are all null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = if (currency != null) currency.hashCode() else 0
        result = 31 * result + if (roomId != null) roomId.hashCode() else 0
        result = 31 * result + if (field != null) field.hashCode() else 0
        result = 31 * result + if (position != null) position.hashCode() else 0
        result = 31 * result + if (days != null) days.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "Attrs(currency=" + currency + ", " +
                "roomId=" + roomId + ", " +
                "field=" + field + ", " +
                "position=" + position + ", " +
                "days=" + days + ")"
    }
}
