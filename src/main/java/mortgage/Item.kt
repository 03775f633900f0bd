/*
 * Holds one text/value pair that Gson reads from JSON.
 */
package mortgage

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("text")
    val text: String,
    @SerializedName("value")
    val value: String
)
