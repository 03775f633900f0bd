/*
 * Holds one cover image as Gson reads it: a PDF flag, a Main image and a Thumbnail, with only main
 * readable from outside. Equality and hashing compare all three fields, so every lateinit field
 * must be set before either is called.
 */
package app.listing4

import com.google.gson.annotations.SerializedName

class CoverPic2 {
  @SerializedName("isPdf")
  private var isPdf: Boolean = false

  @SerializedName("main")
  lateinit var main: Main
    private set

  @SerializedName("thumbnail")
  private lateinit var thumbnail: Thumbnail

  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is CoverPic2) return false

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
    return "CoverPic(isPdf=$isPdf, main=$main, thumbnail=$thumbnail)"
  }


}
