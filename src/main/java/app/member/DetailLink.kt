/*
 * Gson fills one entry of a member message's detail_links JSON array into this class.
 */
package app.member

import com.google.gson.annotations.SerializedName

/**
 * All four properties are nullable strings, so any key missing from the JSON stays null.
 */
data class DetailLink(
    @SerializedName("show_word")
    val showWord: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("link_opentype")
    val linkOpentype: String?,
    @SerializedName("download_filetype")
    val downloadFiletype: String?
)
