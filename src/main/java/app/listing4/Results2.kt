/*
 * Top-level model for one page of listing results as Gson parses it. The Item2 list and the
 * ListingPaginator2 are exposed read-only, while the menu, meta text, page limit and flags stay
 * private. Data runs down from here into items, their covers and details, and into Menu and its
 * Inputs. Equality and hashing compare all ten fields and recurse through every nested model, so
 * each lateinit field at every level must be set first.
 */
package app.listing4

import com.google.gson.annotations.SerializedName

class Results2 {
  @SerializedName("hidePagination")
  private var hidePagination: Boolean = false

  @SerializedName("is_mobile")
  private var isMobile: Boolean = false

  @SerializedName("Items")
  lateinit var items: List<Item2>
    private set

  @SerializedName("ListingPaginator")
  lateinit var listingPaginator: ListingPaginator2
    private set

  @SerializedName("menu")
  private lateinit var menu: Menu

  @SerializedName("metaPageDesc")
  private lateinit var metaPageDesc: String

  @SerializedName("metaPageTitle")
  private lateinit var metaPageTitle: String

  /**
   * pageLimit is read as a string, as is ListingPaginator2.count.
   */
  @SerializedName("pageLimit")
  private lateinit var pageLimit: String

  @SerializedName("searchDesc")
  private lateinit var searchDesc: String

  @SerializedName("setForceMobilePagination")
  private var setForceMobilePagination: Boolean = false

  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is Results2) return false

    if(hidePagination != other.hidePagination) return false
    if(isMobile != other.isMobile) return false
    // Items compare by list equality, so order matters and each Item2's own equals decides each
    // pair.
    if(items != other.items) return false
    if(listingPaginator != other.listingPaginator) return false
    if(menu != other.menu) return false
    if(metaPageDesc != other.metaPageDesc) return false
    if(metaPageTitle != other.metaPageTitle) return false
    if(pageLimit != other.pageLimit) return false
    if(searchDesc != other.searchDesc) return false
    if(setForceMobilePagination != other.setForceMobilePagination) return false

    return true
  }

  override fun hashCode(): Int {
    var result = hidePagination.hashCode()
    result = 31 * result + isMobile.hashCode()
    result = 31 * result + items.hashCode()
    result = 31 * result + listingPaginator.hashCode()
    result = 31 * result + menu.hashCode()
    result = 31 * result + metaPageDesc.hashCode()
    result = 31 * result + metaPageTitle.hashCode()
    result = 31 * result + pageLimit.hashCode()
    result = 31 * result + searchDesc.hashCode()
    result = 31 * result + setForceMobilePagination.hashCode()

    return result
  }

  override fun toString(): String {
    // Prints under the label _Results rather than the class name.
    return "_Results(hidePagination=$hidePagination, isMobile=$isMobile, items=$items, listingPaginator=$listingPaginator, menu=$menu, metaPageDesc=$metaPageDesc, metaPageTitle=$metaPageTitle, pageLimit=$pageLimit, searchDesc=$searchDesc, setForceMobilePagination=$setForceMobilePagination)"
  }
}
