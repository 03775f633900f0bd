/*
 * Holds one picture record as twelve nullable strings read from either a Klaxon JsonObject or an
 * org.json JSONObject. Both constructors read the same snake_case keys into the same properties,
 * so a record can come from either parser. They differ on empty input: the Klaxon path skips an
 * empty object and leaves nulls, while the org.json path fills "" for every absent key. equals and
 * hashCode cover all twelve fields in one order, and toString prints them under the JSON key
 * names.
 */
package com.torsavio.hse28_2.furniture.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import org.json.JSONObject

/**
 * Every value, including picOrder and picMain, is kept as a string, so any numeric or flag meaning
 * must be parsed by the caller.
 */
class FurniturePic(
    var picId: String? = null,
    var picAdId: String? = null,
    var picFilename: String? = null,
    var picMain: String? = null,
    var picOrder: String? = null,
    var picTitle: String? = null,
    var picDataJson: String? = null,
    var searchThumbnail: String? = null,
    var searchMain: String? = null,
    var detailThumbnail: String? = null,
    var detailMain: String? = null,
    var uploadTempUrl: String? = null
) {
    /**
     * Null or empty input leaves all twelve fields null, so an empty Klaxon object gives the same
     * result as no data.
     */
    constructor(data: JsonObject?) : this() {
        if (data != null && !data.isEmpty()) {
            picId = data.jsonValueAsString("pic_id")
            picAdId = data.jsonValueAsString("pic_ad_id")
            picFilename = data.jsonValueAsString("pic_filename")
            picMain = data.jsonValueAsString("pic_main")
            picOrder = data.jsonValueAsString("pic_order")
            picTitle = data.jsonValueAsString("pic_title")
            picDataJson = data.jsonValueAsString("pic_data_json")
            searchThumbnail = data.jsonValueAsString("search_thumbnail")
            searchMain = data.jsonValueAsString("search_main")
            detailThumbnail = data.jsonValueAsString("detail_thumbnail")
            detailMain = data.jsonValueAsString("detail_main")
            uploadTempUrl = data.jsonValueAsString("upload_temp_url")
        }
    }

    /**
     * There is no emptiness check here: an empty JSONObject yields twelve "" values, which is not
     * equal to the all-null result of the Klaxon constructor for the same empty input.
     */
    constructor(data: JSONObject?) : this() {
        if (data != null) {
            picId = data.optString("pic_id")
            picAdId = data.optString("pic_ad_id")
            picFilename = data.optString("pic_filename")
            picMain = data.optString("pic_main")
            picOrder = data.optString("pic_order")
            picTitle = data.optString("pic_title")
            // The picture data is stored as a raw string and is not parsed into JSON here.
            picDataJson = data.optString("pic_data_json")
            searchThumbnail = data.optString("search_thumbnail")
            searchMain = data.optString("search_main")
            detailThumbnail = data.optString("detail_thumbnail")
            detailMain = data.optString("detail_main")
            uploadTempUrl = data.optString("upload_temp_url")
        }
    }

    /**
     * Compares all twelve fields with ==, so null equals only null and "" differs from null.
     */
    override fun equals(exchange: Any?): Boolean {
        if (this === exchange) return true
        if (exchange !is FurniturePic) return false
        val pic = exchange
        if (this.picId != pic.picId) return false
        if (this.picAdId != pic.picAdId) return false
        if (this.picFilename != pic.picFilename) return false
        if (this.picMain != pic.picMain) return false
        if (this.picOrder != pic.picOrder) return false
        if (this.picTitle != pic.picTitle) return false
        if (this.picDataJson != pic.picDataJson) return false
        if (this.searchThumbnail != pic.searchThumbnail) return false
        if (this.searchMain != pic.searchMain) return false
        if (this.detailThumbnail != pic.detailThumbnail) return false
        if (this.detailMain != pic.detailMain) return false
        if (this.uploadTempUrl != pic.uploadTempUrl) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields in the same order as equals; an all-null instance and an all-""
        // instance both hash to 0, because "" also hashes to 0, yet they are not equal.
        var result = 0
        result = result * 31 + (picId?.hashCode() ?: 0)
        result = result * 31 + (picAdId?.hashCode() ?: 0)
        result = result * 31 + (picFilename?.hashCode() ?: 0)
        result = result * 31 + (picMain?.hashCode() ?: 0)
        result = result * 31 + (picOrder?.hashCode() ?: 0)
        result = result * 31 + (picTitle?.hashCode() ?: 0)
        result = result * 31 + (picDataJson?.hashCode() ?: 0)
        result = result * 31 + (searchThumbnail?.hashCode() ?: 0)
        result = result * 31 + (searchMain?.hashCode() ?: 0)
        result = result * 31 + (detailThumbnail?.hashCode() ?: 0)
        result = result * 31 + (detailMain?.hashCode() ?: 0)
        result = result * 31 + (uploadTempUrl?.hashCode() ?: 0)
        return result
    }

    /**
     * Nulls print as "null", so an empty-string field and an unset field can be told apart in
     * logs.
     */
    override fun toString(): String {
        return "Furniture_Pic(pic_id=" + this.picId + ", pic_ad_id=" + this.picAdId + ", pic_filename=" + this.picFilename + ", pic_main=" + this.picMain + ", pic_order=" + this.picOrder + ", pic_title=" + this.picTitle + ", pic_data_json=" + this.picDataJson + ", search_thumbnail=" + this.searchThumbnail + ", search_main=" + this.searchMain + ", detail_thumbnail=" + this.detailThumbnail + ", detail_main=" + this.detailMain + ", upload_temp_url=" + this.uploadTempUrl + ")"
    }
}
