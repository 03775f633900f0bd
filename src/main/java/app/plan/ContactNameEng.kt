/*
 * Gson target for an identifier plus a rules list of untyped elements, both private.
 */
package app.plan

import com.google.gson.annotations.SerializedName

data class ContactNameEng(
    @SerializedName("identifier")
    private var identifier: String,
    @SerializedName("rules")
    private var rules: List<Any>
)
