/*
 * Pairs an id with a name, both mapped from JSON keys.
 */
package app.forms

import com.google.gson.annotations.SerializedName

data class RentCollectMethodsAvailable(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String
)
