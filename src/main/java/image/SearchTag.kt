package image

import com.google.gson.annotations.SerializedName

/**
 * The hightlight spelling matches the JSON key and must stay as written.
 */
data class SearchTag(
    @SerializedName("name")
    var name: String,
    @SerializedName("value")
    var value: String,
    @SerializedName("subValue")
    var subValue: String,
    @SerializedName("hightlight")
    var hightlight: Boolean
)
