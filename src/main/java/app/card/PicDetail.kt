/*
 * Pairs a main image with its Thumbnail and an isPdf flag, each nullable, as parsed from JSON.
 */
package app.card

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PicDetail(
    @SerializedName("isPdf") val isPdf: Boolean?,
    @SerializedName("main") val main: Main?,
    @SerializedName("thumbnail") val thumbnail: Thumbnail?,
) : Parcelable
