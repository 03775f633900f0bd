/*
 * Mirrors the menu object of a results response: application and form names, an Inputs block, two
 * untyped lists, four display flags and an untyped showHtml value. All fields are private, so the
 * object serves only equality, hashing and printing, including inside Results2's comparison.
 */
package app.listing4

import com.google.gson.annotations.SerializedName

class Menu {

  @SerializedName("application")
  private lateinit var application: String

  @SerializedName("formName")
  private lateinit var formName: String

  @SerializedName("Inputs")
  private lateinit var inputs: Inputs

  /**
   * Typed List<Any>, so Gson parses JSON objects in it as maps and numbers as Double.
   */
  @SerializedName("menuFields")
  private lateinit var menuFields: List<Any>

  @SerializedName("showFav")
  private var showFav: Boolean = false

  @SerializedName("showHistory")
  private var showHistory: Boolean = false

  /**
   * Starts as null, so a missing or null key keeps it null. Any other JSON value arrives in Gson's
   * untyped form.
   */
  @SerializedName("showHtml")
  private var showHtml: Any? = null

  @SerializedName("showReset")
  private var showReset: Boolean = false

  @SerializedName("showSearchBar")
  private var showSearchBar: Boolean = false

  @SerializedName("sortByItems")
  private lateinit var sortByItems: List<Any>

  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is Menu) return false

    if(application != other.application) return false
    if(formName != other.formName) return false
    if(inputs != other.inputs) return false
    // List equality compares elements pairwise in order, so the same entries in another order do
    // not match.
    if(menuFields != other.menuFields) return false
    if(showFav != other.showFav) return false
    if(showHistory != other.showHistory) return false
    if(showHtml != other.showHtml) return false
    if(showReset != other.showReset) return false
    if(showSearchBar != other.showSearchBar) return false
    if(sortByItems != other.sortByItems) return false

    return true
  }

  override fun hashCode(): Int {
    var result = application.hashCode()
    result = 31 * result + formName.hashCode()
    result = 31 * result + inputs.hashCode()
    result = 31 * result + menuFields.hashCode()
    result = 31 * result + showFav.hashCode()
    result = 31 * result + showHistory.hashCode()
    // Any?.hashCode gives 0 for null, so a null showHtml adds nothing after the multiply by 31.
    result = 31 * result + showHtml.hashCode()
    result = 31 * result + showReset.hashCode()
    result = 31 * result + showSearchBar.hashCode()
    result = 31 * result + sortByItems.hashCode()

    return result
  }

  override fun toString(): String {
    return "Menu(application=$application, formName=$formName, inputs=$inputs, menuFields=$menuFields, showFav=$showFav, showHistory=$showHistory, showHtml=$showHtml, showReset=$showReset, showSearchBar=$showSearchBar, sortByItems=$sortByItems)"
  }


}
