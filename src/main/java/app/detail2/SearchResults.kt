/*
 * Holds the top level of a search response as Gson parses it. The Items array becomes a list of
 * NewsItem and the ListingPaginator object becomes a ListingPaginator2, and these are the two
 * fields callers can read. The remaining fields (page metadata, the SearchForm object and display
 * flags) stay private and serve only equals, hashCode and toString, which walk the same eleven
 * fields in one order. Because items and listingPaginator are lateinit, reading either one before
 * parsing, or when its key is absent, throws.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

// GSON Object
class SearchResults {
    // Raw variables
    @SerializedName("hidePagination")
    private var hidePagination: Boolean = false

    /**
     * Like hidePagination, this starts false and stays false when its key is missing.
     */
    @SerializedName("is_mobile")
    private var isMobile: Boolean = false

    @SerializedName("Items")
    lateinit var items: List<NewsItem>

    @SerializedName("ListingPaginator")
    lateinit var listingPaginator: ListingPaginator2

    @SerializedName("metaPageDesc")
    private lateinit var metaPageDesc: String

    @SerializedName("metaPageTitle")
    private lateinit var metaPageTitle: String

    /**
     * This is kept as text, so page limits of "20" and "020" compare unequal.
     */
    @SerializedName("pageLimit")
    private lateinit var pageLimit: String

    @SerializedName("searchDesc")
    private lateinit var searchDesc: String

    @SerializedName("SearchForm")
    private lateinit var searchForm: SearchForm

    @SerializedName("setForceMobilePagination")
    private var setForceMobilePagination: Boolean = false

    @SerializedName("showHtml")
    private var showHtml: Any? = null
    // Equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchResults) return false

        if (hidePagination != other.hidePagination) return false
        if (isMobile != other.isMobile) return false
        // The two item lists are compared by size and then item by item in order, so this one line
        // can run NewsItem.equals over all forty-eight fields of each item.
        if (items != other.items) return false
        if (listingPaginator != other.listingPaginator) return false
        if (metaPageDesc != other.metaPageDesc) return false
        if (metaPageTitle != other.metaPageTitle) return false
        if (pageLimit != other.pageLimit) return false
        if (searchDesc != other.searchDesc) return false
        if (searchForm != other.searchForm) return false
        if (setForceMobilePagination != other.setForceMobilePagination) return false
        if (showHtml != other.showHtml) return false

        return true
    }
    // Hash code
    override fun hashCode(): Int {
        var result = hidePagination.hashCode()
        result = 31 * result + isMobile.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + listingPaginator.hashCode()
        result = 31 * result + metaPageDesc.hashCode()
        result = 31 * result + metaPageTitle.hashCode()
        result = 31 * result + pageLimit.hashCode()
        result = 31 * result + searchDesc.hashCode()
        result = 31 * result + searchForm.hashCode()
        result = 31 * result + setForceMobilePagination.hashCode()
        // showHtml is Any? and may be null. Kotlin's Any?.hashCode() returns 0 in that case, so a
        // missing key hashes without throwing.
        result = 31 * result + showHtml.hashCode()
        return result
    }
    // Object to string
    override fun toString(): String {
        return "Results(" +
                "hidePagination=$hidePagination, " +
                "isMobile=$isMobile, " +
                "items=$items, " +
                "listingPaginator=$listingPaginator, " +
                "metaPageDesc=$metaPageDesc, " +
                "metaPageTitle=$metaPageTitle, " +
                "pageLimit=$pageLimit, " +
                "searchDesc=$searchDesc, " +
                "searchForm=$searchForm, " +
                "setForceMobilePagination=$setForceMobilePagination, " +
                "showHtml=$showHtml" +
                ")"
    }
}
