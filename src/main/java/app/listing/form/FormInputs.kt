/*
 * Holds every value of a property-listing form as one immutable record that Gson maps to and from
 * JSON. Each constructor property is bound to a JSON key by its @SerializedName annotation, and
 * Gson reads and writes that key rather than the Kotlin name. The annotation strings therefore fix
 * the JSON shape. Nested lists and objects go to AdContactAgencyid, Contact, Pics,
 * LandlordPicsInfo and the imported SubPrices, which Gson maps in turn.
 */
package app.listing.form

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.property.model.propertyListItem.SubPrices

/**
 * Kotlin names do not always follow their keys. adPricePortalValuation and adShowPortalValuation
 * differ from the wording of their keys, while ad_include_management_fee_only,
 * ad_include_towngas_only and ad_rental_prepayment_year_discount keep the snake_case key spelling.
 * Renaming a property leaves the JSON unchanged, but editing an annotation string changes the key
 * Gson writes and expects. Values with flag-like or numeric-looking keys are split between types:
 * adIsAuction, adNegotiation and adPrice are String, while adGovtax is Boolean and adDistrict is
 * Int. On output Gson writes each one as its declared JSON type. adPrn is the only nullable
 * property. Equality, hashCode and copy cover all constructor properties.
 */
data class FormInputs(
    @SerializedName("ad_area_not_verified")
    val adAreaNotVerified: Boolean,
    @SerializedName("ad_block_flat_desc")
    val adBlockFlatDesc: String,
    @SerializedName("ad_buildarea")
    val adBuildarea: Int,
    @SerializedName("ad_buyrent")
    val adBuyrent: String,
    @SerializedName("ad_cat")
    val adCat: Int,
    @SerializedName("ad_cat_state")
    val adCatState: String,
    @SerializedName("ad_catname")
    val adCatname: String,
    @SerializedName("ad_catname_eng")
    val adCatnameEng: String,
    @SerializedName("ad_contact_agencyids")
    val adContactAgencyids: List<AdContactAgencyid>,
    @SerializedName("ad_contact_companyid")
    val adContactCompanyid: Int,
    @SerializedName("ad_desc")
    val adDesc: String,
    @SerializedName("ad_desc_eng")
    val adDescEng: String,
    @SerializedName("ad_district")
    val adDistrict: Int,
    @SerializedName("ad_estate_age")
    val adEstateAge: String,
    @SerializedName("ad_estate_brandnew")
    val adEstateBrandnew: Boolean,
    @SerializedName("ad_geox")
    val adGeox: String,
    @SerializedName("ad_geoy")
    val adGeoy: String,
    @SerializedName("ad_govtax")
    val adGovtax: Boolean,
    @SerializedName("ad_greenwhitefree")
    val adGreenwhitefree: String,
    @SerializedName("ad_height")
    val adHeight: String,
    @SerializedName("ad_homeads_package")
    val adHomeadsPackage: Int,
    @SerializedName("ad_user_coupon_id")
    val adUserCouponId: Int,
    @SerializedName("ad_id")
    val adId: Int,
    @SerializedName("ad_internal_remark")
    val adInternalRemark: String,
    @SerializedName("ad_landlord_agency")
    val adLandlordAgency: String,
    @SerializedName("ad_localoversea")
    val adLocaloversea: String,
    @SerializedName("ad_location")
    val adLocation: Int,
    @SerializedName("ad_maintype")
    val adMaintype: Int,
    @SerializedName("ad_maintype_tags")
    val adMaintypeTags: List<String>,
    @SerializedName("ad_managementfee")
    val adManagementfee: String,
    @SerializedName("ad_newlots")
    val adNewlots: Boolean,
    @SerializedName("ad_noofbath")
    val adNoofbath: String,
    @SerializedName("ad_noofroom")
    val adNoofroom: String,
    @SerializedName("ad_package")
    val adPackage: Int,
    @SerializedName("ad_package_ios")
    val adPackageIos: Int,
    @SerializedName("ad_plan")
    val adPlan: Int,
    @SerializedName("ad_price")
    val adPrice: String,
    @SerializedName("ad_price_plus")
    val adPricePlus: Boolean,
    @SerializedName("ad_price_28hse_valuation")
    val adPricePortalValuation: String,
    @SerializedName("ad_show_28hse_valuation")
    val adShowPortalValuation: String,
    @SerializedName("ad_show_hangseng_valuation")
    val adShowHangsengValuation: String,
    @SerializedName("ad_agreement_additional_garvinex_checkbox")
    val adAgreementAdditionalGarvinexCheckbox: String,
    @SerializedName("ad_price_estimated")
    val adPriceEstimated: String,
    @SerializedName("ad_cat_block")
    val adCatBlock: String,
    @SerializedName("ad_cat_floor")
    val adCatFloor: String,
    @SerializedName("ad_cat_unit")
    val adCatUnit: String,
    @SerializedName("ad_cat_unit_show")
    val adCatUnitShow: Boolean,
    @SerializedName("ad_price_estimated_bank")
    val adPriceEstimatedBank: Int,
    @SerializedName("ad_price_local_currency")
    val adPriceLocalCurrency: String,
    @SerializedName("ad_rentprice")
    val adRentprice: String,
    @SerializedName("ad_rentprice_local_currency")
    val adRentpriceLocalCurrency: String,
    @SerializedName("ad_rentstartdate")
    val adRentstartdate: String,
    @SerializedName("ad_salearea")
    val adSalearea: Int,
    @SerializedName("ad_searchtags")
    val adSearchtags: List<String>,
    @SerializedName("ad_self_property_no")
    val adSelfPropertyNo: String,
    @SerializedName("ad_self_property_no2")
    val adSelfPropertyNo2: String,
    @SerializedName("ad_streetname")
    val adStreetname: String,
    @SerializedName("ad_streetname_eng")
    val adStreetnameEng: String,
    @SerializedName("ad_sub_searchtags")
    val adSubSearchtags: List<String>,
    @SerializedName("ad_title")
    val adTitle: String,
    @SerializedName("ad_title_eng")
    val adTitleEng: String,
    @SerializedName("ad_type_agree")
    val adTypeAgree: Boolean,
    @SerializedName("ad_waterelec")
    val adWaterelec: Boolean,
    @SerializedName("ad_include_govtax_only")
    val adIncludeGovtaxOnly: Boolean,
    @SerializedName("ad_include_management_fee_only")
    val ad_include_management_fee_only: Boolean,
    @SerializedName("ad_include_towngas_only")
    val ad_include_towngas_only: Boolean,
    @SerializedName("contacts")
    val contacts: List<Contact>,
    @SerializedName("formStorageStep")
    val formStorageStep: String,
    @SerializedName("formStorageTimeStamp")
    val formStorageTimeStamp: Int,
    @SerializedName("form_token")
    val formToken: String,
    @SerializedName("pics")
    val pics: Pics,
    @SerializedName("pics_landlord_addr")
    val picsLandlordAddr: LandlordPicsInfo,
    @SerializedName("subprices")
    val subprices: List<SubPrices>,
    @SerializedName("ad_mustselectblockfloorunit")
    val adMustselectblockfloorunit: String,
    @SerializedName("ad_youtube_link")
    val adYoutubeLink: String,
    @SerializedName("ad_vr_link")
    val adVrLink: String,
    @SerializedName("ad_rental_prepayment_year_discount")
    val ad_rental_prepayment_year_discount: Int,
    @SerializedName("ad_unit_direction")
    val adUnitDirection: String,
    @SerializedName("ad_disable_floorplan_show")
    val adDisableFloorplanShow: String,
    @SerializedName("ad_negotiation")
    val adNegotiation: String,
    @SerializedName("ad_include_powder_room")
    val adIncludePowderRoom: String,
    @SerializedName("ad_kitchen_type")
    val adKitchenType: String,
    @SerializedName("ad_kitchen_cooking_mode")
    val adKitchenCookingMode: String,
    @SerializedName("ad_rentprice_range_low")
    val adRentpriceRangeLow: String,
    @SerializedName("ad_rentprice_range_high")
    val adRentpriceRangeHigh: String,
    @SerializedName("ad_rentprice_range_person")
    val adRentpriceRangePerson: String,
    @SerializedName("ad_is_rentprice_range")
    val adIsRentpriceRange: String,
    @SerializedName("ad_auction_id")
    val adAuctionId: String,
    @SerializedName("ad_is_auction")
    val adIsAuction: String,
    @SerializedName("ad_auction_datetime")
    val adAuctionDatetime: String,
    @SerializedName("ad_prn")
    val adPrn: String?,
)
