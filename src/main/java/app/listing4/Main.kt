/*
 * Describes one image: a description, a height, a width and a url, and only url is readable from
 * outside. CoverPic2 and DetailPic both embed it. With no no-arg constructor, Gson fills the
 * fields without running this constructor, so absent keys leave JVM defaults, such as a null url.
 */
package app.listing4

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class Main(
  @SerializedName("desc")
  private val desc: String,

  @SerializedName("height")
  private val height: Int,

  @SerializedName("url")
  val url: String,

  @SerializedName("width")
  private val width: Int
  ): Parcelable {
  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is Main) return false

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
    return "Main(desc=$desc, height=$height, url=$url, width=$width)"
  }
}
