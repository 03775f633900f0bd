/*
 * Holds one apartment's detail payload as Gson reads it from JSON. Each property binds to the
 * exact key in its @SerializedName, so Kotlin names can change freely. The keys, including
 * capitalised ones such as Currency, RoomTypeItems and detail_Labels, must match the payload case
 * for case. Nested sections bind to their own model classes, and repeated sections arrive as
 * lists; the class itself runs no logic.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName
import app.picture.SliderPictures

/**
 * All properties but hideRoomWhenOverNum are nullable, so a missing or null key leaves null and
 * callers must check. The class has no no-argument constructor, so Gson usually builds it without
 * running one, which leaves hideRoomWhenOverNum at 0 when its key is absent. Only timestamp is a
 * var that can be reassigned after parsing. The geo coordinates, minimum stay and ranges are
 * strings that need parsing before use. The nearby list is typed Any, so its elements come back as
 * Gson's generic maps, lists, strings or numbers.
 */
data class ApartmentDetail(

    @SerializedName("Currency")
    val currency: Currency?,

    @SerializedName("detail_address")
    val address: String?,

    @SerializedName("detail_apartment_discount_word")
    val detailApartmentDiscountWord: String?,

    @SerializedName("detail_brochure")
    val brochure: DetailBrochure?,

    @SerializedName("detail_change_currency_btn")
    val detailChangeCurrencyBtn: DetailChangeCurrencyBtn?,

    @SerializedName("detail_days_list")
    val daysList: DetailDaysList?,

    @SerializedName("detail_description")
    val description: String?,

    @SerializedName("detail_district")
    val detailDistrict: String?,

    @SerializedName("detail_enquiry_btn")
    val detailEnquiryBtn: Btn2?,

    @SerializedName("detail_enquiry_form")
    val enquiryForm: DetailEnquiryForm?,

    @SerializedName("detail_enquiry_form_whatsapp_phone_show")
    val detailEnquiryFormWhatsappPhoneShow: DetailEnquiryFormWhatsappPhoneShow?,

    @SerializedName("detail_fac_srv_fee")
    val facilityServiceFee: DetailFacSrvFee?,

    @SerializedName("detail_facilities")
    val facilities: List<DetailFacility>?,

    @SerializedName("detail_geo_x")
    val detailGeoX: String?,

    @SerializedName("detail_geo_y")
    val detailGeoY: String?,

    @SerializedName("detail_id")
    val id: String?,

    @SerializedName("detail_is_owner")
    val detailIsOwner: Boolean?,

    @SerializedName("detail_logopath")
    val logopath: String?,

    @SerializedName("detail_map")
    val map: DetailMap2?,

    @SerializedName("detail_min_stay_day")
    val detailMinStayDay: String?,

    @SerializedName("detail_name")
    val detailName: String?,

    @SerializedName("detail_name_2")
    val detailName2: String?,

    @SerializedName("detail_nearby_service_apartments")
    val detailNearbyServiceApartments: List<Any>?,

    @SerializedName("detail_room_update_reminder")
    val roomUpdateReminder: String?,

    @SerializedName("detail_room_update_time")
    val roomUpdateTime: String?,

    @SerializedName("detail_shareMsgs")
    val shareMessages: ShareMessages?,

    @SerializedName("detail_show_enquiry_btn")
    val showEnquiryButton: Boolean?,

    @SerializedName("detail_show_word_if_not_show_enquiry_btn")
    val showWordIfNotShowEnquiryButton: String?,

    @SerializedName("detail_tablepair")
    val tablePair: DetailTable?,

    @SerializedName("detail_url")
    val detailUrl: String?,

    @SerializedName("isCached")
    val isCached: Boolean?,

    @SerializedName("name_1")
    val name1: String?,

    @SerializedName("name_2")
    val name2: String?,

    @SerializedName("RoomTypeItems")
    val roomTypeItems: List<RoomTypeItem>?,

    @SerializedName("SliderPictures")
    val sliderPictures: SliderPictures?,

    @SerializedName("timestamp")
    var timestamp: String?,

    @SerializedName("detail_price_range")
    val priceRange: String?,

    @SerializedName("detail_size_range")
    val detailSizeRange: String?,

    @SerializedName("detail_hide_room_when_over_num")
    val hideRoomWhenOverNum: Int,

    @SerializedName("detail_Labels")
    val labels: List<Label>?,

    @SerializedName("detail_promotions")
    val promotions: List<Promotion>?
)
