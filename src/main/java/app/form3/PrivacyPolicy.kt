/*
 * Gson model of a privacy policy: title and value text, null when missing.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class PrivacyPolicy(
    @SerializedName("title")
    val title: String?,
    @SerializedName("value")
    val value: String?
)
