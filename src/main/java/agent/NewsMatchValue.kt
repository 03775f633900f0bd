/*
 * Carries a newproperty_id string and the NewsDetailPageItem records read from the
 * News_DetailPageItem key.
 */
package agent

import com.google.gson.annotations.SerializedName

data class NewsMatchValue(
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("News_DetailPageItem")
    val newsDetailPageItem: List<NewsDetailPageItem>
)
