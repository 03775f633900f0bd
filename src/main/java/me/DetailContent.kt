package me

import com.google.gson.annotations.SerializedName

/** One titled paragraph of the EPI "learn more" page. */
data class DetailContent(
    @SerializedName("title") val title: String?,
    @SerializedName("content") val content: String?
)
