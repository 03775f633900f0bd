/*
 * Holds one list entry read by Gson, made of four untyped lists and one SearchRender2, and
 * compares entries by value. Only searchRender is visible outside the class.
 */
package app.agreement

import com.google.gson.annotations.SerializedName

class AgreementListItem(
    @SerializedName("detail_render")
    private val detailRender: List<Any>? = null,
    @SerializedName("owner")
    private val owner: List<Any>? = null,
    @SerializedName("pics")
    private val pics: List<Any>? = null,
    @SerializedName("search_render")
    val searchRender: SearchRender2? = null,
    @SerializedName("user")
    private val user: List<Any>? = null
) {
    /**
     * Two items are equal only when all five fields match by list or data-class equality; two
     * nulls match, but a null and an empty list do not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AgreementListItem) return false

        if (detailRender != other.detailRender) return false
        if (owner != other.owner) return false
        if (pics != other.pics) return false
        if (searchRender != other.searchRender) return false
        if (user != other.user) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same five fields as equals, so equal items give equal hashes; a null field
        // adds 0, so an item with every field null hashes to 0.
        var result = detailRender?.hashCode() ?: 0
        result = 31 * result + (owner?.hashCode() ?: 0)
        result = 31 * result + (pics?.hashCode() ?: 0)
        result = 31 * result + (searchRender?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "agreementListItem(detailRender=$detailRender, owner=$owner, pics=$pics, searchRender=$searchRender, user=$user)"
    }

}
