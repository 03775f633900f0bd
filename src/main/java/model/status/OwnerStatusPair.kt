/*
 * Gson model of one owner status entry, with key, name and value strings, a nullable untyped
 * subValue and a string subValues.
 */
package model.status

import com.google.gson.annotations.SerializedName

data class OwnerStatusPair(
    @SerializedName("key")
    var key: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("subValue")
    var subValue: Any?,
    @SerializedName("subValues")
    var subValues: String,
    @SerializedName("value")
    var value: String
)
