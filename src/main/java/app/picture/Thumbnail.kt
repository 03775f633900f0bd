/*
 * Describes one image by url, size and description, parsed from JSON by Gson and parcelable for
 * Android.
 */
package app.picture

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Width and height may be null.
 */
@Parcelize
data class Thumbnail( @SerializedName("desc") val desc: String?,
                      @SerializedName("height") val height: Int?,
                      @SerializedName("url") val url: String?,
                      @SerializedName("width") val width: Int?,
): Parcelable{

}
