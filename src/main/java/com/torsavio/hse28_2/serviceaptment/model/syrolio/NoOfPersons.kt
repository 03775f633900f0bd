/*
 * Wraps the untyped noOfPersons JSON array that Gson decodes into generic values. Instances are
 * compared, hashed and printed by that list alone, and a null list hashes to 0.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

class NoOfPersons {
    @SerializedName("noOfPersons")
    private var noOfPersons: List<Any>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoOfPersons) return false
        if (noOfPersons != other.noOfPersons) return false

        return true
    }

    override fun hashCode(): Int {
        return if (noOfPersons != null) noOfPersons.hashCode() else 0
    }

    override fun toString(): String {
        return "NoOfPersons(noOfPersons=" + noOfPersons + ")"
    }
}
