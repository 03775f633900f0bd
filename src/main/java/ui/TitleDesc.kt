/*
 * Gson holder for a title and description string pair.
 */
package ui

import com.google.gson.annotations.SerializedName

data class TitleDesc(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("title")
    val title: String
)
