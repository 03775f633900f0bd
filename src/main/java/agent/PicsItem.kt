/*
 * Gson model for one picture record with seventeen fields: sixteen plain strings and one nullable
 * YoutubeVideo2 object read from the key YoutubeVideo.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Because sequence is a String, sorting on it directly is lexicographic, so "10" comes before "9";
 * convert it to a number first when ordering pictures.
 */
data class PicsItem(
        @SerializedName("category")
        val category: String,
        @SerializedName("cover")
        val cover: String,
        @SerializedName("created_time")
        val createdTime: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("detail_main")
        val detailMain: String,
        @SerializedName("detail_thumbnail")
        val detailThumbnail: String,
        @SerializedName("estate_id")
        val estateId: String,
        @SerializedName("filename")
        val filename: String,
        @SerializedName("group")
        val group: String,
        @SerializedName("id")
        val itemId: String,
        @SerializedName("modify_time")
        val modifyTime: String,
        @SerializedName("newproperty_id")
        val newpropertyId: String,
        @SerializedName("search_main")
        val searchMain: String,
        @SerializedName("search_thumbnail")
        val searchThumbnail: String,
        @SerializedName("sequence")
        val sequence: String,
        @SerializedName("width_height")
        val widthHeight: String,
        @SerializedName("YoutubeVideo")
        val youtubeVideo: YoutubeVideo2?
){
        /**
         * Labels use the JSON names id and YoutubeVideo instead of itemId and youtubeVideo, so log
         * output matches the JSON keys; a missing YoutubeVideo key leaves youtubeVideo null and it
         * prints as null.
         */
        override fun toString(): String {
                return "picsItem(category=$category, cover=$cover, createdTime=$createdTime, description=$description, detailMain=$detailMain, detailThumbnail=$detailThumbnail, estateId=$estateId, filename=$filename, group=$group, id=$itemId, modifyTime=$modifyTime, newpropertyId=$newpropertyId, searchMain=$searchMain, searchThumbnail=$searchThumbnail, sequence=$sequence, widthHeight=$widthHeight, YoutubeVideo=$youtubeVideo)"
        }
}
