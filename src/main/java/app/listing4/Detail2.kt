/*
 * Carries an item's detail block from JSON: an id, text fields, a list of DetailPic images and
 * optional slider pictures. Parcelize builds the parcel code from the constructor properties, and
 * Gson fills the same fields by their keys. Equals and hashCode compare all five in declaration
 * order.
 */
package app.listing4

import android.os.Parcelable
import app.picture.SliderPictures
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

  @Parcelize
  class Detail2(
    @SerializedName("id")
    private val id: String,

    @SerializedName("desc")
    val desc: String,

    @SerializedName("DetailPics")
    private val detailPics: List<DetailPic>,


    @SerializedName("SliderPictures")
    val sliderPictures: SliderPictures?,

    @SerializedName("title")
    val title: String
    ): Parcelable {
  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is Detail2) return false

    if(id != other.id) return false
    if(desc != other.desc) return false
    if(detailPics != other.detailPics) return false
    if(sliderPictures != other.sliderPictures) return false
    if(title != other.title) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + desc.hashCode()
    result = 31 * result + detailPics.hashCode()
    // A null sliderPictures hashes to 0 through Kotlin's nullable hashCode, so a detail without
    // slider pictures can still be hashed.
    result = 31 * result + sliderPictures.hashCode()
    result = 31 * result + title.hashCode()

    return result
  }

  override fun toString(): String {
    return "Detail(id=$id, desc=$desc, detailPics=$detailPics, sliderPictures=$sliderPictures, title=$title)"
  }
}
