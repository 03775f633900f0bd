/*
 * Wraps the thumbnail object found under the JSON key search_thumbnail.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class SearchPropertyPic(
        @SerializedName("search_thumbnail")
        val searchThumbnail: SearchThumbnail
)
