/*
 * Gson target pairing an identifier string with a rules list whose elements keep Gson's generic
 * types.
 */
package app.plan

import com.google.gson.annotations.SerializedName

data class ContactAvatar(
    @SerializedName("identifier")
    private var identifier: String,
    @SerializedName("rules")
    private var rules: List<Any>
)
