/*
 * Holds six company fields that Gson fills from the JSON keys named in each SerializedName
 * annotation, each field having its own type.
 */
package app.approval.model

import com.google.gson.annotations.SerializedName

data class ValidateItems(
    @SerializedName("company_address")
    val companyAddress: CompanyAddress,
    @SerializedName("company_address_eng")
    val companyAddressEng: CompanyAddressEng,
    @SerializedName("company_agency_license")
    val companyAgencyLicense: CompanyAgencyLicense,
    @SerializedName("company_big4_agency")
    private val companyBig4Agency: CompanyBig4Agency,
    @SerializedName("company_name")
    val companyName: CompanyName,
    @SerializedName("company_name_eng")
    val companyNameEng: CompanyNameEng
)
