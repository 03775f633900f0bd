/*
 * Maps the JSON keys identifier and rules onto private fields; rules elements stay untyped.
 */
package app.plan

import com.google.gson.annotations.SerializedName

data class ContactName(
    @SerializedName("identifier")
    private var identifier: String,
    @SerializedName("rules")
    private var rules: List<Any>
)
