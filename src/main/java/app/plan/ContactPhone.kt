/*
 * Maps JSON identifier and rules onto private fields; rules elements keep Gson's generic forms.
 */
package app.plan

import com.google.gson.annotations.SerializedName

data class ContactPhone(
    @SerializedName("identifier")
    private var identifier: String,
    @SerializedName("rules")
    private var rules: List<Any>
)
