/*
 * Holds one estate entry; Gson fills its three non-null strings from the JSON keys name, text and
 * value.
 */
package estate3

import com.google.gson.annotations.SerializedName

data class EstateListItem(
    @SerializedName("name")
    val name: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("value")
    val value: String
)
