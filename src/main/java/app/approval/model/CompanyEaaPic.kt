/*
 * Gson record of an isPdf flag plus Main and Thumbnail objects, each bound by exact key.
 */
package app.approval.model

import app.contact.Main
import app.contact.Thumbnail
import com.google.gson.annotations.SerializedName

data class CompanyEaaPic(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
