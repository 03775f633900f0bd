/*
 * Models one listing entry: an id, a CoverPic2, a Detail2, a picture count and three search
 * strings. Gson sets the fields reflectively, so the private setters make them read-only to other
 * code without blocking parsing. Equality and hashing walk all seven fields and descend into the
 * cover and detail objects.
 */
package app.listing4

import com.google.gson.annotations.SerializedName

class Item2 {
  @SerializedName("id")
  lateinit var id: String
    private set

  @SerializedName("CoverPic")
  lateinit var coverPic:  CoverPic2
    private set

  @SerializedName("Detail")
  lateinit var detail:  Detail2
    private set

  /**
   * The class has a no-arg constructor, so Gson runs this initializer and a missing picCount stays
   * 0.
   */
  @SerializedName("picCount")
  private var picCount: Int = 0

  @SerializedName("search_desc")
  lateinit var searchDesc: String
    private set

  @SerializedName("search_title")
  lateinit var searchTitle: String
    private set

  @SerializedName("search_url")
  lateinit var searchUrl: String
    private set

  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is Item2) return false

    if(id != other.id) return false
    if(coverPic != other.coverPic) return false
    if(detail != other.detail) return false
    if(picCount != other.picCount) return false
    if(searchDesc != other.searchDesc) return false
    if(searchTitle != other.searchTitle) return false
    if(searchUrl != other.searchUrl) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + coverPic.hashCode()
    result = 31 * result + detail.hashCode()
    // Int.hashCode is the value itself, so picCount 5 adds exactly 5 after the multiply by 31.
    result = 31 * result + picCount.hashCode()
    result = 31 * result + searchDesc.hashCode()
    result = 31 * result + searchTitle.hashCode()
    result = 31 * result + searchUrl.hashCode()

    return result
  }

  override fun toString(): String {
    return "Item(id=$id, coverPic=$coverPic, detail=$detail, picCount=$picCount, searchDesc=$searchDesc, searchTitle=$searchTitle, searchUrl=$searchUrl)"
  }
}
