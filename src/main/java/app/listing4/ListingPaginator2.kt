/*
 * Holds the count and next strings of a results page, both read-only outside; the hash is 31 *
 * count.hashCode() + next.hashCode().
 */
package app.listing4

import com.google.gson.annotations.SerializedName

class ListingPaginator2 {
  @SerializedName("count")
  lateinit var count: String
    private set

  @SerializedName("next")
  lateinit var next: String
    private set

  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is ListingPaginator2) return false

    if(count != other.count) return false
    if(next != other.next) return false

    return true
  }

  override fun hashCode(): Int {
    var result = count.hashCode()
    result = 31 * result + next.hashCode()

    return result
  }

  override fun toString(): String {
    return "ListingPaginator(count=$count, next=$next)"
  }

}
