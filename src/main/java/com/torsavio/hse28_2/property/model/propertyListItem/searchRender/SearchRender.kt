/*
 * Holds one property listing from a search result, read from JSON by Gson and passed between
 * Android components as a Parcelable. Each constructor parameter maps to the JSON key in its
 * @SerializedName, and most of those keys carry a "search_" prefix. The exceptions are isEng,
 * CoverPic, Detail, Search_OwnerControl (read into owner) and can_select_download_poster_checkbox.
 * Scalar fields are non-null strings, booleans and ints. Nested objects and lists are nullable and
 * default to null. Gson builds this class by reflection because it has no no-argument constructor,
 * so those defaults apply only when the object is built from Kotlin code.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.searchRender

import android.os.Parcelable
import app.search.AppNavigation
import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.property.model.propertyListItem.Company
import com.torsavio.hse28_2.property.model.propertyListItem.Contact
import com.torsavio.hse28_2.property.model.propertyListItem.Notes
import com.torsavio.hse28_2.property.model.propertyListItem.Owner
import com.torsavio.hse28_2.property.model.propertyListItem.SubPrices
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import kotlinx.parcelize.Parcelize

@Parcelize
data class SearchRender(
    @SerializedName("isEng")
    val isEng: String,
    @SerializedName("search_adid")
    val searchAdid: String,
    @SerializedName("search_buildArea")
    val searchBuildArea: String,
    @SerializedName("search_bed")
    val searchBed: String,
    @SerializedName("search_wc")
    val searchWc: String,
    @SerializedName("search_direction")
    val searchDirection: String,
    @SerializedName("search_buildAreaUnitPrice")
    val searchBuildAreaUnitPrice: String,
    @SerializedName("search_buyRent")
    val searchBuyRent: String,
    @SerializedName("search_catName")
    val searchCatName: String,
    @SerializedName("search_catNameEng")
    val searchCatNameEng: String,
    @SerializedName("search_catUrl")
    val searchCatUrl: String,
    @SerializedName("search_company")
    val searchCompany: Company? = null,
    @SerializedName("search_desc")
    val searchDesc: String,
    @SerializedName("search_districtName")
    val searchDistrictName: String,
    @SerializedName("search_districtUrl")
    val searchDistrictUrl: String,
    @SerializedName("search_gradeDesc")
    val searchGradeDesc: String,
    @SerializedName("search_isHoldbyUser")
    val searchIsHoldbyUser: Boolean,
    @SerializedName("search_isPremiumAds")
    val searchIsPremiumAds: Boolean,
    @SerializedName("search_isLandlord")
    val searchIsLandlord: Boolean,
    @SerializedName("search_isLeased")
    val searchIsLeased: Boolean,
    @SerializedName("search_isSold")
    val searchIsSold: Boolean,
    @SerializedName("search_latestAdsLabel")
    val searchLatestAdsLabel: String,
    @SerializedName("search_minor_tags")
    val searchMinorTags: List<SearchMinorTag>? = null,
    @SerializedName("search_picCount")
    val searchPicCount: Int,
    @SerializedName("search_priceDesc")
    val searchPriceDesc: String,
    @SerializedName("search_room")
    val searchRoom: String,
    @SerializedName("search_salesArea")
    val searchSalesArea: String,
    @SerializedName("search_salesAreaUnitPrice")
    val searchSalesAreaUnitPrice: String,
    @SerializedName("search_timeStamp")
    val searchTimeStamp: String,
    @SerializedName("search_title")
    val searchTitle: String,
    @SerializedName("search_url")
    val searchUrl: String,
    @SerializedName("search_whiteGreenFormDesc")
    val searchWhiteGreenFormDesc: String,
    @SerializedName("search_withHighLight")
    val searchWithHighLight: Boolean,
    @SerializedName("search_AppPointer")
    val searchAppPointer: AppNavigation? = null,
    @SerializedName("search_redirect_url")
    val searchRedirectUrl: String,
    @SerializedName("search_maintype")
    val searchMaintype: String,
    @SerializedName("search_mortgageDesc")
    val searchMortgageDesc: String,
    @SerializedName("search_address")
    val searchAddress: String,
    @SerializedName("search_contact")
    val searchContact: Contact? = null,
    @SerializedName("search_agentPlanUrl")
    val searchAgentPlanUrl: String,
    @SerializedName("search_youtube_count")
    val searchYoutubeCount: Int,
    @SerializedName("search_floorPlan_picCount")
    val searchFloorPlanPicCount: Int,
    @SerializedName("search_vr_count")
    val searchVrCount: Int,
    @SerializedName("search_grade")
    val searchGrade: String,
    @SerializedName("search_enquiryFormDefaultMsg")
    val searchEnquiryFormDefaultMsg: String,
    @SerializedName("search_leaveMessageStatus")
    val searchLeaveMessageStatus: String,
    @SerializedName("search_notes")
    val searchNotes: Notes? = null,
    @SerializedName("search_unit_desc")
    val searchUnitDesc: String,
    @SerializedName("search_subPricesForBigLandlord")
    val searchSubPricesForBigLandlord: List<SubPrices>? = null,
    @SerializedName("CoverPic")
    val coverPic: CoverPic? = null,
    @SerializedName("Detail")
    var detail: DetailRender? = null,
    @SerializedName("Search_OwnerControl")
    val owner: Owner? = null,
    @SerializedName("can_select_download_poster_checkbox")
    val canSelectDownloadPosterCheckbox: Boolean
) : Parcelable {
}
