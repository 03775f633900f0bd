/*
 * Describes a thumbnail image with a description, height, url and width, all private, so outside
 * code can only compare, print or parcel it. It matches Main field for field but is a separate
 * type, so a Main and a Thumbnail with equal fields are never equal.
 */
package app.listing4

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class Thumbnail(
  @SerializedName("desc")
  private val desc: String,

  @SerializedName("height")
  private val height: Int,

  @SerializedName("url")
  private val url: String,

  @SerializedName("width")
  private val width: Int
  ): Parcelable {
  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is Thumbnail) return false

    if(desc != other.desc) return false
    if(height != other.height) return false
    if(url != other.url) return false
    if(width != other.width) return false

    return true
  }

  override fun hashCode(): Int {
    var result = desc.hashCode()
    result = 31 * result + height.hashCode()
    result = 31 * result + url.hashCode()
    result = 31 * result + width.hashCode()

    return result
  }

  override fun toString(): String {
    return "Thumbnail(desc=$desc, height=$height, url=$url, width=$width)"
  }
}
