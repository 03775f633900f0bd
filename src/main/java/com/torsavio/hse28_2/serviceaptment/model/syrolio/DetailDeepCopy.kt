package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.Gson
import com.google.gson.GsonBuilder

// Deep copy by serialising to JSON and parsing it back into a new instance.
fun ApartmentDetail.deepCopy(): ApartmentDetail {
    // Only the serialising builder is configured with i(); the plain Gson reading it back must
    // accept whatever that output holds.
    val jsonString = GsonBuilder().serializeNulls().create().toJson(this)
    // The result is a new instance, so later edits do not reach the source object.
    val gsonRetrieved = Gson().fromJson(jsonString, ApartmentDetail::class.java)
    return gsonRetrieved
}
