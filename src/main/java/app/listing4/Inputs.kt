/*
 * Holds the Inputs object nested in Menu: four strings, each mapped from its JSON key. Equality
 * and hashing use all four, so every lateinit field must be set first.
 */
package app.listing4

import com.google.gson.annotations.SerializedName

class Inputs {
  @SerializedName("OAID")
  private lateinit var oaid: String

  @SerializedName("PHPSESSID")
  private lateinit var phpSessionId: String

  @SerializedName("page")
  private lateinit var page: String

  @SerializedName("0")
  private lateinit var x0: String

  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is Inputs) return false

    if(oaid != other.oaid) return false
    if(phpSessionId != other.phpSessionId) return false
    if(page != other.page) return false
    if(x0 != other.x0) return false

    return true
  }

  override fun hashCode(): Int {
    var result = oaid.hashCode()
    result = 31 * result + phpSessionId.hashCode()
    result = 31 * result + page.hashCode()
    result = 31 * result + x0.hashCode()

    return result
  }

  /**
   * The first two fields are labelled oAID and pHPSESSID here, not by their property names.
   */
  override fun toString(): String {
    return "Inputs(oAID=$oaid, pHPSESSID=$phpSessionId, page=$page, x0=$x0)"
  }
}
