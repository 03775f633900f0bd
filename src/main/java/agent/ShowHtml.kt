/*
 * Maps a pair of HTML strings keyed normal and simple.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Both fields are non-nullable text taken as is.
 */
data class ShowHtml(
    @SerializedName("normal")
    val normal: String,
    @SerializedName("simple")
    val simple: String
)
