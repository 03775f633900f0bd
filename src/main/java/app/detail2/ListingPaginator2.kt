/*
 * Holds the pagination block of a search response as Gson fills it from JSON, with each field
 * bound to a key by @SerializedName. Only count and next can be read from outside. The other
 * fields take part only in equals, hashCode and toString, which all walk the same thirteen fields
 * in the same order, so equal objects give equal hashes. Every lateinit field must be set by the
 * parser before any of those three methods runs, because reading an unset one throws.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

// GSON Object
class ListingPaginator2 {
    // Variables
    @SerializedName("count")
    lateinit var count: String

    @SerializedName("current")
    private lateinit var current: String

    /**
     * This field has an initializer, unlike the lateinit ones, so it stays false when the JSON has
     * no hideView key.
     */
    @SerializedName("hideView")
    private var hideView: Boolean = false

    @SerializedName("next")
    lateinit var next: String

    @SerializedName("nextPageUrl")
    private lateinit var nextPageUrl: String

    @SerializedName("page")
    private lateinit var page: String

    @SerializedName("page_next")
    private lateinit var pageNext: String

    @SerializedName("page_prev")
    private lateinit var pagePrev: String

    /**
     * The element type is Any, so each entry is whatever Gson builds from the JSON value, and
     * equals compares the two lists element by element in order.
     */
    @SerializedName("pages")
    private lateinit var pages: List<Any>

    @SerializedName("prev")
    private lateinit var prev: String

    @SerializedName("prevPageUrl")
    private lateinit var prevPageUrl: String

    @SerializedName("showHtml")
    private lateinit var showHtml: String

    /**
     * The counters are kept as text, so equality is textual: a total of "10" and one of "010"
     * count as different.
     */
    @SerializedName("total_page")
    private lateinit var totalPage: String
    // Equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListingPaginator2) return false

        if (count != other.count) return false
        if (current != other.current) return false
        if (hideView != other.hideView) return false
        if (next != other.next) return false
        if (nextPageUrl != other.nextPageUrl) return false
        if (page != other.page) return false
        if (pageNext != other.pageNext) return false
        if (pagePrev != other.pagePrev) return false
        if (pages != other.pages) return false
        if (prev != other.prev) return false
        if (prevPageUrl != other.prevPageUrl) return false
        if (showHtml != other.showHtml) return false
        if (totalPage != other.totalPage) return false

        return true
    }
    // Hash Code
    override fun hashCode(): Int {
        // Each field hash is folded in as result = 31 * result + h, in the same order as equals.
        // For example, with only two hashes 2 and 3 the result is 31 * 2 + 3 = 65. Int overflow
        // wraps silently.
        var result = count.hashCode()
        result = 31 * result + current.hashCode()
        result = 31 * result + hideView.hashCode()
        result = 31 * result + next.hashCode()
        result = 31 * result + nextPageUrl.hashCode()
        result = 31 * result + page.hashCode()
        result = 31 * result + pageNext.hashCode()
        result = 31 * result + pagePrev.hashCode()
        result = 31 * result + pages.hashCode()
        result = 31 * result + prev.hashCode()
        result = 31 * result + prevPageUrl.hashCode()
        result = 31 * result + showHtml.hashCode()
        result = 31 * result + totalPage.hashCode()
        return result
    }
    // Object to string
    override fun toString(): String {
        return "ListingPaginator(" +
                "count=$count, " +
                "current=$current, " +
                "hideView=$hideView, " +
                "next=$next, " +
                "nextPageUrl=$nextPageUrl, " +
                "page=$page, " +
                "pageNext=$pageNext, " +
                "pagePrev=$pagePrev, " +
                "pages=$pages, " +
                "prev=$prev, " +
                "prevPageUrl=$prevPageUrl, " +
                "showHtml=$showHtml, " +
                "totalPage=$totalPage" +
                ")"
    }
}
