/*
 * Holds an optional subheader and description, read from JSON by Gson and parceled between Android
 * components.
 */
package app.search

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Descriptions(
    @SerializedName("subHeader")
    val subHeader:String? = null,
    @SerializedName("desc")
    val desc: String? = null
):Parcelable{
}
