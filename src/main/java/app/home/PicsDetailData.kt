/*
 * Pairs a main picture with its thumbnail and a PDF flag; all three are nullable, so readers must
 * handle a missing value.
 */
package app.home

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PicsDetailData(
    @SerializedName("isPdf")
    val isPdf: Boolean?,
    @SerializedName("main")
    val main: PicContent?,
    @SerializedName("thumbnail")
    val thumbnail: PicContent?
): Parcelable
