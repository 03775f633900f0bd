/*
 * A Parcelable tag with name, value and subValue strings and a highlight flag, read by Gson.
 */
package image

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The property hightlight keeps the spelling of its serialized key.
 */
@Parcelize
data class SearchTag2(
    @SerializedName("name")
    var name: String,
    @SerializedName("value")
    var value: String,
    @SerializedName("subValue")
    var subValue: String,
    @SerializedName("hightlight")
    var hightlight: Boolean
) : Parcelable
