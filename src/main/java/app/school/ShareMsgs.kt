package app.school

import com.google.gson.annotations.SerializedName

/** What the school detail page shares: a title and its text. */
data class ShareMsgs(
    @SerializedName("title") val title: String?,
    @SerializedName("content") val content: String?
)
