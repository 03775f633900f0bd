/*
 * Builds a service-apartment picture entry from either a Klaxon JsonObject or an org.json
 * JSONObject, reading the same keys plus a nested YoutubeVideo.video_id; each constructor starts
 * from the all-null primary one and then fills fields.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import org.json.JSONObject

data class ServiceApartment_Pic (
        var caption:String? = null,
        var search_thumbnail:String? = null,
        var search_main: String? = null,
        var detail_thumbnail: String? = null,
        var detail_main:String? = null,
        var youtubeId :String? = null
) {

    constructor(data: JsonObject?) : this() {
        // A null or empty object leaves every field null.
        if (data?.isEmpty() == false) {
            caption = data.jsonValueAsString( "caption")
            search_thumbnail = data.jsonValueAsString( "search_thumbnail")
            search_main = data.jsonValueAsString( "search_main")
            detail_thumbnail = data.jsonValueAsString( "detail_thumbnail")
            detail_main = data.jsonValueAsString( "detail_main")

            data.obj( "YoutubeVideo")?.let{ youtubeVideo->
                val temp = youtubeVideo.jsonValueAsString("video_id")
                // youtubeId is set only when video_id yields a non-null value; otherwise it stays
                // null.
                temp?.let{
                    youtubeId = it
                }

            }
        }
    }

    constructor(data: JSONObject?) : this() {
        if (data != null) {
            // optString returns "" for a missing key, so this path gives "" where the Klaxon path
            // may leave null.
            caption = data.optString( "caption")
            search_thumbnail = data.optString( "search_thumbnail")
            search_main = data.optString( "search_main")
            detail_thumbnail = data.optString( "detail_thumbnail")
            detail_main = data.optString( "detail_main")

            val youtubeVideo = data.optJSONObject( "YoutubeVideo")
            // Null when YoutubeVideo is absent; "" when it lacks video_id.
            youtubeId = youtubeVideo?.optString("video_id")

        }
    }

    fun referentialEquals(other: Any?) : Boolean {
        // Compares all six fields with ==, so distinct instances with equal strings match; null or
        // another type gives false.
        if (other != null && other is ServiceApartment_Pic) {
            return caption == other.caption &&
                    search_thumbnail == other.search_thumbnail &&
                    search_main == other.search_main &&
                    detail_thumbnail == other.detail_thumbnail &&
                    detail_main == other.detail_main &&
                    youtubeId == other.youtubeId
        }
        return false
    }

}
