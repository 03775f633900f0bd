/*
 * Holds one name and value pair, both strings, mapped from JSON.
 */
package app.forms

import com.google.gson.annotations.SerializedName

data class SubdividedType(
    @SerializedName("name")
    var name: String,
    @SerializedName("value")
    var value: String
)
