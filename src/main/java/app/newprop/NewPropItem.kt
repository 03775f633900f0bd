/*
 * Pairs a name with a URL, filled by Gson and parcelable for Android bundles.
 */
package app.newprop

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class NewPropItem(
    @SerializedName("name")
    val name: String,
    @SerializedName("url")
    val url: String
) : Parcelable
