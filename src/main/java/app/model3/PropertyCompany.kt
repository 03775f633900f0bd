/*
 * Holds one property company record as Gson parses it from JSON, with each property bound to the
 * snake_case or camelCase key in its SerializedName, and can be written to and restored from a
 * Parcel. Every property is declared non-null; most are Strings, including the id, status, country
 * code and phone values, while companyEaaPic and companyLogoPic are Pic2 objects and isBig4Agency
 * is a Boolean.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * companyBig4Agency holds a String and isBig4Agency a Boolean, each read from its own JSON key, so
 * nothing here keeps the two in agreement.
 */
@Parcelize
data class PropertyCompany(
    @SerializedName("company_address")
    val companyAddress: String,
    @SerializedName("company_address_eng")
    val companyAddressEng: String,
    @SerializedName("company_agency_license")
    val companyAgencyLicense: String,
    @SerializedName("company_approvalid")
    val companyApprovalid: String,
    @SerializedName("company_big4_agency")
    val companyBig4Agency: String,
    @SerializedName("company_eaa_filename")
    val companyEaaFilename: String,
    @SerializedName("company_eaa_pic")
    val companyEaaPic: Pic2,
    @SerializedName("company_id")
    val companyId: String,
    @SerializedName("company_init_approval_status")
    val companyInitApprovalStatus: String,
    @SerializedName("company_logo_filename")
    val companyLogoFilename: String,
    @SerializedName("company_logo_pic")
    val companyLogoPic: Pic2,
    @SerializedName("company_mode")
    val companyMode: String,
    @SerializedName("company_name")
    val companyName: String,
    @SerializedName("company_name_eng")
    val companyNameEng: String,
    @SerializedName("company_phone1")
    val companyPhone1: String,
    @SerializedName("company_phone1_countrycode")
    val companyPhone1Countrycode: String,
    @SerializedName("company_phone2")
    val companyPhone2: String,
    @SerializedName("company_phone2_countrycode")
    val companyPhone2Countrycode: String,
    @SerializedName("company_status")
    val companyStatus: String,
    @SerializedName("company_userid")
    val companyUserid: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("isBig4Agency")
    val isBig4Agency: Boolean
) : Parcelable
