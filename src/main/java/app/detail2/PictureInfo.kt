/*
 * Holds one picture's description, size and url, filled by Gson from JSON and made Parcelable
 * through @Parcelize, which writes and reads the four constructor properties. Only url can be read
 * from outside, while equals, hashCode and toString use all four fields.
 */
package app.detail2

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

// GSON Object
@Parcelize
class PictureInfo (
    @SerializedName("desc") private val desc: String,
    @SerializedName("height") private val height: Int,
    @SerializedName("url") val url: String,
    @SerializedName("width") private val width: Int
): Parcelable
{
    // Equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PictureInfo) return false

        if (desc != other.desc) return false
        if (height != other.height) return false
        if (url != other.url) return false
        if (width != other.width) return false

        return true
    }
    // Hash code
    override fun hashCode(): Int {
        // The hash combines as result = 31 * result + h, where height and width add their own Int
        // values. For example, a width of 640 adds 640 at the last step.
        var result = desc.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + width.hashCode()
        return result
    }
    // Object to string
    override fun toString(): String {
        return "Main(" +
                "desc=$desc, " +
                "height=$height, " +
                "url=$url, " +
                "width=$width" +
                ")"
    }
}
