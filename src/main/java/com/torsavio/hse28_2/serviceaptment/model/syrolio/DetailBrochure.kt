/*
 * Holds an apartment's brochure block as Gson reads it from JSON, keyed by the @SerializedName
 * strings; every field is nullable, so absent keys leave null.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class DetailBrochure(

    @SerializedName("apartment_id")
    val apartmentId: Int?,

    @SerializedName("brochure")
    val brochure: String?,

    @SerializedName("brochure_json_decoded")
    val brochureJsonDecoded: BrochureJsonDecoded?,

    @SerializedName("detail_brochure_download_str")
    val detailBrochureDownloadStr: String?,

    @SerializedName("detail_brochure_filename")
    val detailBrochureFilename: String?,

    @SerializedName("detail_brochure_url")
    val detailBrochureUrl: String?
)
