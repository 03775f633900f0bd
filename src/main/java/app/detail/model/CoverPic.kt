/*
 * Holds one cover picture parsed from JSON, with an id, alt text, a PDF flag, and main and
 * thumbnail image descriptions.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class CoverPic2(
    @SerializedName("alt")
    val alt: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: CoverPicDesc,
    @SerializedName("thumbnail")
    val thumbnail: CoverPicDesc

)
