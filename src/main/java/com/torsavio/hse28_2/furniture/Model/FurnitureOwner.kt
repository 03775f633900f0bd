/*
 * Holds the status flags, date strings and push count of one furniture record, read from an
 * org.json JSONObject. The secondary constructor maps snake_case keys onto nullable properties:
 * dates are copied as strings, flags become true only for the string "1", and the push count is
 * parsed as an integer. equals, hashCode and sameFields all work over the same fourteen
 * properties, so they stay consistent with each other, and toString prints them under the JSON key
 * names.
 */
package com.torsavio.hse28_2.furniture.Model

import org.json.JSONObject

/**
 * Every property defaults to null, which marks an unparsed value apart from a parsed false or
 * empty string; because they are mutable vars, changing one changes hashCode, so an instance must
 * not be mutated while it sits in a hash-based set or map key.
 */
class FurnitureOwner(
    var dateStart: String? = null,
    var dateEnd: String? = null,
    var dateModify: String? = null,
    var expired: Boolean? = null,
    var allowEdit: Boolean? = null,
    var allowPush: Boolean? = null,
    var remainingPushCount: Int? = null,
    var allowCopy: Boolean? = null,
    var allowRenew: Boolean? = null,
    var allowDelete: Boolean? = null,
    var isView: Boolean? = null,
    var isHidden: Boolean? = null,
    var isSold: Boolean? = null,
    var isCommentview: Boolean? = null
) {
    /**
     * A null argument leaves all fields null, while an empty JSONObject gives three "" dates,
     * eleven false flags and a null push count, so the two results are not equal.
     */
    constructor(data: JSONObject?) : this() {
        if (data != null) {
            // optString yields "" for a missing key, so after parsing a non-null object the date
            // fields are never null.
            dateStart = data.optString("date_start")
            dateEnd = data.optString("date_end")
            dateModify = data.optString("date_modify")
            // Flags are sent as "1" for true
            expired = data.optString("expired") == "1"
            // The comparison is exact: a JSON boolean true reads as "true" and gives false, while
            // a JSON number 1 reads as "1" and gives true.
            allowEdit = data.optString("is_edit") == "1"
            allowPush = data.optString("is_push") == "1"
            // optString gives "" when chair_push is absent, and a missing or non-numeric
            // value leaves the count null.
            remainingPushCount = data.optString("chair_push").toIntOrNull()
            allowCopy = data.optString("is_copy") == "1"
            allowRenew = data.optString("is_renew") == "1"
            allowDelete = data.optString("is_delete") == "1"
            isView = data.optString("is_view") == "1"
            isHidden = data.optString("is_hidden") == "1"
            isSold = data.optString("is_sold") == "1"
            isCommentview = data.optString("is_commentview") == "1"
        }
    }

    /**
     * Compares each property with ==, so two nulls match and Int? and Boolean? values compare by
     * value, not by boxed identity.
     */
    override fun equals(exchange: Any?): Boolean {
        if (this === exchange) return true
        if (exchange !is FurnitureOwner) return false
        val owner = exchange
        if (this.dateStart != owner.dateStart) return false
        if (this.dateEnd != owner.dateEnd) return false
        if (this.dateModify != owner.dateModify) return false
        if (this.expired != owner.expired) return false
        if (this.allowEdit != owner.allowEdit) return false
        if (this.allowPush != owner.allowPush) return false
        if (this.remainingPushCount != owner.remainingPushCount) return false
        if (this.allowCopy != owner.allowCopy) return false
        if (this.allowRenew != owner.allowRenew) return false
        if (this.allowDelete != owner.allowDelete) return false
        if (this.isView != owner.isView) return false
        if (this.isHidden != owner.isHidden) return false
        if (this.isSold != owner.isSold) return false
        if (this.isCommentview != owner.isCommentview) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds each property into a 31-multiplier chain starting at 0, with null adding 0 and Int
        // overflow simply wrapping; an all-null instance hashes to 0, and one with only
        // isCommentview = true hashes to 1231, the hash of true.
        var result = 0
        result = result * 31 + (dateStart?.hashCode() ?: 0)
        result = result * 31 + (dateEnd?.hashCode() ?: 0)
        result = result * 31 + (dateModify?.hashCode() ?: 0)
        result = result * 31 + (expired?.hashCode() ?: 0)
        result = result * 31 + (allowEdit?.hashCode() ?: 0)
        result = result * 31 + (allowPush?.hashCode() ?: 0)
        result = result * 31 + (remainingPushCount?.hashCode() ?: 0)
        result = result * 31 + (allowCopy?.hashCode() ?: 0)
        result = result * 31 + (allowRenew?.hashCode() ?: 0)
        result = result * 31 + (allowDelete?.hashCode() ?: 0)
        result = result * 31 + (isView?.hashCode() ?: 0)
        result = result * 31 + (isHidden?.hashCode() ?: 0)
        result = result * 31 + (isSold?.hashCode() ?: 0)
        result = result * 31 + (isCommentview?.hashCode() ?: 0)
        return result
    }

    // Field-by-field comparison without the identity shortcut of equals
    fun sameFields(exchange: Any?): Boolean {
        // A null argument returns false; the same instance is not short-cut but still returns true
        // because every property equals itself, so the result matches equals for every input.
        val other = exchange ?: return false
        if (!(other is FurnitureOwner)) return false
        val owner = other
        return this.dateStart == owner.dateStart &&
                this.dateEnd == owner.dateEnd &&
                this.dateModify == owner.dateModify &&
                this.expired == owner.expired &&
                this.allowEdit == owner.allowEdit &&
                this.allowPush == owner.allowPush &&
                this.remainingPushCount == owner.remainingPushCount &&
                this.allowCopy == owner.allowCopy &&
                this.allowRenew == owner.allowRenew &&
                this.allowDelete == owner.allowDelete &&
                this.isView == owner.isView &&
                this.isHidden == owner.isHidden &&
                this.isSold == owner.isSold &&
                this.isCommentview == owner.isCommentview
    }

    /**
     * Null properties print as "null", so an unparsed field and a parsed empty string show
     * differently.
     */
    override fun toString(): String {
        return "Furniture_Owner(date_start=" + this.dateStart + ", date_end=" + this.dateEnd + ", date_modify=" + this.dateModify + ", expired=" + this.expired + ", allow_edit=" + this.allowEdit + ", allow_push=" + this.allowPush + ", remaining_push_count=" + this.remainingPushCount + ", allow_copy=" + this.allowCopy + ", allow_renew=" + this.allowRenew + ", allow_delete=" + this.allowDelete + ", is_view=" + this.isView + ", is_hidden=" + this.isHidden + ", is_sold=" + this.isSold + ", is_commentview=" + this.isCommentview + ")"
    }
}
