/*
 * Describes one picture entry from JSON: its action, link and URL, an optional in-app navigation
 * target and an optional message title and HTML body.
 */
package app.home

import android.os.Parcelable
import app.search.AppNavigation
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The url field is the only mutable field, so it can be replaced after parsing.
 */
@Parcelize
data class PicsItem(
    @SerializedName("action")
    val action: String,
    @SerializedName("AppPointer")
    val appPointer: AppNavigation?,
    @SerializedName("link")
    val link: String,
    @SerializedName("url")
    var url: String,
    @SerializedName("general_message_title")
    val generalMessageTitle: String?,
    @SerializedName("general_message_html")
    val generalMessageHtml: String?,
) : Parcelable
