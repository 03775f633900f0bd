/*
 * Describes one detail image: a PDF flag, the full image and its thumbnail, all private, so
 * outside code can only compare, print or parcel it. Detail2 keeps a list of these, and its
 * equality depends on this one.
 */
package app.listing4

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class DetailPic(
  @SerializedName("isPdf")
  private val isPdf: Boolean,

  @SerializedName("main")
  private val main: Main,

  @SerializedName("thumbnail")
  private val thumbnail: Thumbnail): Parcelable {
override fun equals(other: Any?): Boolean {
  if(this === other) return true
  if(other !is DetailPic) return false

  if(isPdf != other.isPdf) return false
  if(main != other.main) return false
  if(thumbnail != other.thumbnail) return false

  return true
}

override fun hashCode(): Int {
  var result = isPdf.hashCode()
  result = 31 * result + main.hashCode()
  result = 31 * result + thumbnail.hashCode()

  return result
}

override fun toString(): String {
  return "DetailPic(isPdf=$isPdf, main=$main, thumbnail=$thumbnail)"
}
}
