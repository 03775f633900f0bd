/*
 * Wraps the single JSON "name" string so Gson can map it and Android can parcel it.
 */
package app.listing3

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class NameInfo(
    @SerializedName("name")
    val name: String
) : Parcelable
