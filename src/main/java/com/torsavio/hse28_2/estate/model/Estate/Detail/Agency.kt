/*
 * Gson maps an estate detail's agency section here: company name, header, id, license, logo and
 * its agent entries.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class Agency(
    @SerializedName("AgentsDetail")
    val agentsDetail: List<AgentsDetail>?,
    @SerializedName("detail_company_logo")
    val detailCompanyLogo: DetailCompanyLogo,
    @SerializedName("detail_company_name")
    val detailCompanyName: String,
    @SerializedName("detail_header")
    val detailHeader: String,
    @SerializedName("detail_id")
    val detailId: String,
    @SerializedName("detail_license")
    val detailLicense: String
)
