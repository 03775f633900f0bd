/*
 * Holds a company's id, names, addresses, licence and phone as Gson reads them from JSON.
 */
package app.form3

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable Strings, so company_id arrives as text and any missing key yields null.
 */
data class PlanCompanyInfo(
    @SerializedName("company_id")
    val companyId: String?,
    @SerializedName("company_address")
    val companyAddress: String?,
    @SerializedName("company_address_eng")
    val companyAddressEng: String?,
    @SerializedName("company_agency_license")
    val companyAgencyLicense: String?,
    @SerializedName("company_name")
    val companyName: String?,
    @SerializedName("company_name_eng")
    val companyNameEng: String?,
    @SerializedName("company_phone1")
    val companyPhone1: String?
)
