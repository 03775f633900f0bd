/*
 * Describes one cover image that Gson parses from JSON, with main and thumbnail variants, alt
 * text, an id and a PDF flag.
 */
package app.listing3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CoverPic(
    @SerializedName("alt")
    val alt: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
) : Parcelable
