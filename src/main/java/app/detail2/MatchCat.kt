/*
 * Holds one category that a news item matches, read by Gson from its JSON keys. catName and
 * catSearchUrl can be read from outside, while catId and show only feed equals, hashCode and
 * toString, which use all four fields in one order.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

// GSON Object
class MatchCat {
    // Variables
    @SerializedName("cat_id")
    private lateinit var catId: String

    @SerializedName("cat_name")
    lateinit var catName: String

    @SerializedName("cat_search_url")
    lateinit var catSearchUrl: String

    @SerializedName("show")
    private lateinit var show: String
    // Equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MatchCat) return false

        if (catId != other.catId) return false
        if (catName != other.catName) return false
        if (catSearchUrl != other.catSearchUrl) return false
        if (show != other.show) return false

        return true
    }
    // Hash code
    override fun hashCode(): Int {
        // All four fields must be set before hashing, because reading an unset lateinit field
        // throws.
        var result = catId.hashCode()
        result = 31 * result + catName.hashCode()
        result = 31 * result + catSearchUrl.hashCode()
        result = 31 * result + show.hashCode()
        return result
    }
    // Object to string
    override fun toString(): String {
        return "MatchCat(" +
                "catId=$catId, " +
                "catName=$catName, " +
                "cat_search_url=$catSearchUrl, " +
                "show=$show" +
                ")"
    }
}
