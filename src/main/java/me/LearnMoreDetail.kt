package me

import com.google.gson.annotations.SerializedName

/** The EPI "learn more" page: three groups of titled paragraphs. */
data class LearnMoreDetail(
    @SerializedName("top_parts") val topParts: List<DetailContent>?,
    @SerializedName("middle_parts") val middleParts: List<DetailContent>?,
    @SerializedName("bottom_parts") val bottomParts: List<DetailContent>?
)
