/*
 * Models the full detail payload of one property listing. Gson reads it from JSON through each
 * field's @SerializedName key, and @Parcelize makes it Parcelable so it can be written to and
 * rebuilt from a Parcel. The deepCopy extension reuses the same Gson mapping: it writes the object
 * to a JSON string and reads a fresh DetailRender back, so the copy shares no nested object with
 * the source. Most fields are read-only. detailTimeStamp, detailModifiedtime and headerNavigations
 * are var and can be reassigned after parsing.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionsCombine
import com.torsavio.hse28_2.property.model.propertyListItem.Company
import com.torsavio.hse28_2.property.model.propertyListItem.Contact
import com.torsavio.hse28_2.property.model.propertyListItem.Notes
import com.torsavio.hse28_2.property.model.propertyListItem.Owner
import com.torsavio.hse28_2.property.model.propertyListItem.SubPrices
import com.torsavio.hse28_2.property.model.Property.DetailSubPrices
import com.torsavio.hse28_2.property.model.Property.DetailShareMessage
import app.card.InnovationMobileCardSlider
import app.picture.SliderPictures
import app.search.AppNavigation
import app.search.HeaderNavigationsItem
import kotlinx.parcelize.Parcelize
import mortgage.MortgageCalResult
import nearby.NearbyMapMenu

// Deep copy through a JSON round trip
fun DetailRender.deepCopy(): DetailRender{
    // serializeNulls writes each null property as an explicit JSON null instead of dropping the
    // key, so every field of the source appears in the string. The same @SerializedName keys are
    // used on write and on read, which keeps the round trip symmetric.
    val src = GsonBuilder().serializeNulls().create().toJson(this)
    // A plain Gson reads the string back into new objects at every level, and lists come back as
    // new list instances too. Example: after val c = d.deepCopy(), setting
    // c.askNowLink?.detail_enquiryFormDefaultMsg = "x" leaves d.askNowLink unchanged. The data
    // class copy() would share that AskNowLink instance, so the change would show in both.
    return Gson().fromJson(src,DetailRender::class.java)
}

@Parcelize
data class DetailRender(
        @SerializedName("clientStorageKeyPrefix")
        val clientStorageKeyPrefix: String,

        @SerializedName("detail_adid")
        val detailAdid: String,

        @SerializedName("detail_agentPlanId")
        val detailAgentPlanId: String,

        @SerializedName("detail_agentPlanUrl")
        val detailAgentPlanUrl: String,

        @SerializedName("detail_areaName")
        val detailAreaName: String,

        @SerializedName("detail_buildArea")
        val detailBuildArea: String,

        @SerializedName("detail_buildAreaUnitPrice")
        val detailBuildAreaUnitPrice: String,

        @SerializedName("detail_buyRent")
        val detailBuyRent: String,

        @SerializedName("detail_catName")
        val detailCatName: String,

        @SerializedName("detail_catNameEng")
        val detailCatNameEng: String,

        @SerializedName("detail_comment_count_adowner")
        val detailCommentCountAdowner: Int = 0,

        @SerializedName("detail_company")
        val detailCompany: Company?,

        @SerializedName("detail_contact_hidden_reason")
        val detailContactHiddenReason: String,

        @SerializedName("detail_contacts")
        val detailContacts: List<Contact>?,

        @SerializedName("detail_contacts_fake")
        val detailContactsFake: List<Contact>?,

        @SerializedName("detail_createDateStr")
        val detailCreateDateStr: String,

        @SerializedName("detail_desc")
        val detailDesc: String,

        @SerializedName("detail_desc_short")
        val detailDescShort: String,

        @SerializedName("detail_catId")
        val detailCatId: String? = null,

        @SerializedName("detail_districtName")
        val detailDistrictName: String,

        @SerializedName("detail_EstateInfo")
         val detailEstateInfo: List<DetailTablePair>?,

        @SerializedName("detail_expiryDateStr")
        val detailExpiryDateStr: String,

        @SerializedName("detail_isHoldbyUser")
        val detailIsHoldbyUser: Boolean,

        @SerializedName("detail_isLandlord")
        val detailIsLandlord: Boolean,

        @SerializedName("detail_isLeased")
        val detailIsLeased: Boolean,

        @SerializedName("selfContactMode")
        val selfContactMode: Boolean,

        @SerializedName("detail_isOwner")
        val detailIsOwner: Boolean,

        @SerializedName("detail_isSold")
        val detailIsSold: Boolean,

        @SerializedName("detail_isStatisticCount")
        val detailIsStatisticCount: Boolean,

        @SerializedName("detail_isViewHot")
        val detailIsViewHot: Boolean,

        @SerializedName("detail_landlordAgency")
        val detailLandlordAgency: String,

        @SerializedName("detail_leaveMessagePromptErrorMsg")
        val detailLeaveMessagePromptErrorMsg: String,

        @SerializedName("detail_leaveMessageStatus")
        val detailLeaveMessageStatus: String?,

        @SerializedName("detail_lpics_json")
        val detailLpicsJson: String,

        @SerializedName("detail_mainType")
        val detailMainType: String,

        @SerializedName("detail_maintype")
        val detailMaintype: String,

        @SerializedName("detail_minor_tags")
        val detailMinorTags: List<DetailMinorTag>?,

        @SerializedName("detail_mortage_desc1")
        val detailMortageDesc1: String,

        @SerializedName("detail_mortage_desc2")
        val detailMortageDesc2: String,

        @SerializedName("detail_mortage_monthly_rate")
        val detailMortageMonthlyRate: String,

        @SerializedName("detail_notes")
        val detailNotes: Notes,

        @SerializedName("detail_picCount")
        val detailPicCount: Int,

        @SerializedName("detail_priceDesc")
        val detailPriceDesc: String,

        @SerializedName("detail_priceDesc_28hse")
        val detailPriceDesc28hse: String,

        @SerializedName("detail_pricePlus")
        val detailPricePlus: Boolean,

        @SerializedName("detail_priceDescExtraCurrency")
        val detailPriceDescExtraCurrency: String,

        @SerializedName("detail_property_no")
        val detailPropertyNo: String,

        @SerializedName("detail_remindNotesHtml")
        val detailRemindNotesHtml: String,

        @SerializedName("detail_room")
        val detailRoom: String,

        @SerializedName("detail_address")
        val detail_address: String,

        @SerializedName("detail_salesArea")
        val detailSalesArea: String,

        @SerializedName("detail_salesAreaUnitPrice")
        val detailSalesAreaUnitPrice: String,

        @SerializedName("detail_searchTags")
        val detailSearchTags: List<DetailTag>?,

        @SerializedName("detail_shareMessage")
        val detailShareMessage: DetailShareMessage,

        @SerializedName("detail_stateName")
        val detailStateName: String,

        @SerializedName("detail_TablePairs")
        val detailTablePairs: List<DetailTablePair>?,

        @SerializedName("detail_tags")
        val detailTags: List<DetailTag>?,

        @SerializedName("detail_timeStamp")
        var detailTimeStamp: String,

        @SerializedName("detail_modifiedtime")
        var detailModifiedtime: String,

        @SerializedName("detail_title")
        val detailTitle: String,

        @SerializedName("detail_updateDateStr")
        val detailUpdateDateStr: String,

        @SerializedName("detail_url")
        val detailUrl: String,

        @SerializedName("detail_whiteGreenFormDesc")
        val detailWhiteGreenFormDesc: String,

        @SerializedName("GoogleMap")
        val googleMap: GoogleMap?,

        @SerializedName("cat_transaction_data_AppPointer")
        val catTransactionDataAppPointer: AppNavigation?,

        @SerializedName("header_navigations")
        var headerNavigations: List<HeaderNavigationsItem>?,

        @SerializedName("mobilePageChannel")
        val mobilePageChannel: String,

        @SerializedName("detail_subPrices")
        val detailSubPrices : DetailSubPrices?,

        @SerializedName("MortgageCal")
        val mortgageCal: MortgageCalResult,

        @SerializedName("detail_specialMsgTitle")
        val detailSpecialMsgTitle: String? = null,

        @SerializedName("detail_specialMsgDesc")
        val detailSpecialMsgDesc: String? = null,

        @SerializedName("detail_area_not_verified")
        val detailAreaNotVerified: Boolean,

        @SerializedName("detail_youtubeLink")
        val detailYoutubeLink: String,

        @SerializedName("detail_youtubeID")
        val detailYoutubeID: String,

        @SerializedName("detail_floorPlan_picCount")
        val detailFloorPlanPicCount: Int,

        @SerializedName("detail_youtube_count")
        val detailYoutubeCount: Int,

        @SerializedName("detail_vr_count")
        val detailVrCount: Int,

        @SerializedName("detail_enquiryFormDefaultMsg")
        val detailEnquiryFormDefaultMsg: String,

        @SerializedName("detail_vr_reminder")
        val detailVrReminder: String,

        @SerializedName("detail_isBigLandlord")
        val detailIsBigLandlord: Boolean = false,

        @SerializedName("detail_rental_prepayment_annual_discount_desc")
        val detail_rental_prepayment_annual_discount_desc: String,

        @SerializedName("detail_rental_prepayment_annual_line_1")
        val detail_rental_prepayment_annual_line_1: String,

        @SerializedName("detail_rental_prepayment_annual_line_1_price")
        val detail_rental_prepayment_annual_line_1_price: String,

        @SerializedName("detail_rental_prepayment_annual_line_2")
        val detail_rental_prepayment_annual_line_2: String,

        @SerializedName("detail_bed")
        val detailBed: String,

        @SerializedName("detail_wc")
        val detailWc: String,

        @SerializedName("detail_show_contact_by_phone_btn")
        val detail_show_contact_by_phone_btn: Boolean = false,

        @SerializedName("detail_show_estate_subscribe_btn")
        val detail_show_estate_subscribe_btn: Boolean = false,

        @SerializedName("detail_estate_subscribe_catid")
        val detail_estate_subscribe_catid: String,

        @SerializedName("detail_grade")
        val detailGrade: String,

        @SerializedName("detail_unit_desc")
        val detailUnitDesc: String,

        @SerializedName("detail_unit_direction")
        val detailUnitDirection: String,

        @SerializedName("SliderPictures")
        val sliderPictures: SliderPictures? = null,


        @SerializedName("askNowLink")
        val askNowLink: AskNowLink? = null,

        @SerializedName("tablePair_askNowLink")
        val tablePairAskNowLink: AskNowLink? = null,

        @SerializedName("cat_total_buy" ) val catTotalBuy : String? = null,
        @SerializedName("cat_total_buy_url" ) val catTotalBuyUrl : String? = null,
        @SerializedName("cat_total_rent" ) val catTotalRent : String? = null,
        @SerializedName("cat_total_rent_url" ) val catTotalRentUrl : String? = null,

        @SerializedName("detail_EstateTransaction")
        val detailEstateTransaction: TransactionsCombine? = null,


        @SerializedName("detail_show_map_fac")
        val detailShowMapFac: Boolean = false,


        @SerializedName("detail_nearby_map_menu")
        val detailNearbyMapMenu: NearbyMapMenu? = null,

        @SerializedName("detail_subPricesNum")
        val detailSubPricesNum: List<SubPrices>? = null,

        @SerializedName("detail_contact_use_wechat_by_default" ) val detailContactUseWechatByDefault : Boolean = false,
        @SerializedName("detail_contact_use_sms_by_default" ) val detailContactUseSMSByDefault : Boolean = false,
        @SerializedName("detail_contact_use_phone_by_default" ) val detailContactUsePhoneByDefault : Boolean = false,

        @SerializedName("detail_wechat_show")
        val detailWechatShow: DetailWechatShow? = null,

        @SerializedName("detail_question")
        val detailQuestion: List<Question>? = null,

        @SerializedName("PropertyItemOwnerControl")
        val owner: Owner? = null,

        @SerializedName("RoomsListing")
        val roomsListing: RoomsListing? = null,

        @SerializedName("detail_valuation_form")
        val detailValuationForm: DetailValuationForm? = null,


        @SerializedName("detail_estate_url")
        val detailEstateUrl: String? = null,


        @SerializedName("detail_rentprice_range")
        val detailRentpriceRange: String? = null,


        @SerializedName("detail_auction_start_from_str")
        val detailAuctionStartFromStr: String? = null,

        @SerializedName("detail_auction_address")
        val detailAuctionAddress: String? = null,

        @SerializedName("detail_other_auction_property_header")
        val detailOtherAuctionPropertyHeader: String? = null,

        @SerializedName("detail_other_auction_property_slider")
        val detailOtherAuctionPropertySlider: InnovationMobileCardSlider? = null

): Parcelable
