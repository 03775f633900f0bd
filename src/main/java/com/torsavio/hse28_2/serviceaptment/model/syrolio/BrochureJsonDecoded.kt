/*
 * Holds the filename key of a Gson-parsed JSON object.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class BrochureJsonDecoded(
    @SerializedName("filename")
    val filename: String?
)
