package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName
import app.picture.SliderPictures

data class ApartmentDetail(

    @SerializedName("Currency")
    val currency: Currency?,

    @SerializedName("detail_address")
    val detailAddress: String?,

    @SerializedName("detail_apartment_discount_word")
    val detailApartmentDiscountWord: String?,

    @SerializedName("detail_brochure")
    val detailBrochure: DetailBrochure?,

    @SerializedName("detail_change_currency_btn")
    val detailChangeCurrencyBtn: DetailChangeCurrencyBtn?,

    @SerializedName("detail_days_list")
    val detailDaysList: DetailDaysList?,

    @SerializedName("detail_description")
    val detailDescription: String?,

    @SerializedName("detail_district")
    val detailDistrict: String?,

    @SerializedName("detail_enquiry_btn")
    val detailEnquiryBtn: Btn2?,

    @SerializedName("detail_enquiry_form")
    val detailEnquiryForm: DetailEnquiryForm?,

    @SerializedName("detail_enquiry_form_whatsapp_phone_show")
    val detailEnquiryFormWhatsappPhoneShow: DetailEnquiryFormWhatsappPhoneShow?,

    @SerializedName("detail_fac_srv_fee")
    val detailFacSrvFee: DetailFacSrvFee?,

    @SerializedName("detail_facilities")
    val detailFacilities: List<DetailFacility>?,

    @SerializedName("detail_geo_x")
    val detailGeoX: String?,

    @SerializedName("detail_geo_y")
    val detailGeoY: String?,

    @SerializedName("detail_id")
    val detailId: String?,

    @SerializedName("detail_is_owner")
    val detailIsOwner: Boolean?,

    @SerializedName("detail_logopath")
    val detailLogopath: String?,

    @SerializedName("detail_map")
    val detailMap: DetailMap2?,

    @SerializedName("detail_min_stay_day")
    val detailMinStayDay: String?,

    @SerializedName("detail_name")
    val detailName: String?,

    @SerializedName("detail_name_2")
    val detailName2: String?,

    @SerializedName("detail_nearby_service_apartments")
    val detailNearbyServiceApartments: List<Any>?,

    @SerializedName("detail_room_update_reminder")
    val detailRoomUpdateReminder: String?,

    @SerializedName("detail_room_update_time")
    val detailRoomUpdateTime: String?,

    @SerializedName("detail_shareMsgs")
    val detailShareMsgs: ShareMessages?,

    @SerializedName("detail_show_enquiry_btn")
    val detailShowEnquiryBtn: Boolean?,

    @SerializedName("detail_show_word_if_not_show_enquiry_btn")
    val detailShowWordIfNotShowEnquiryBtn: String?,

    @SerializedName("detail_tablepair")
    val detailTablepair: DetailTable?,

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
    val detailPriceRange: String?,

    @SerializedName("detail_size_range")
    val detailSizeRange: String?,

    @SerializedName("detail_hide_room_when_over_num")
    val detailHideRoomWhenOverNum: Int,

    @SerializedName("detail_Labels")
    val detailLabels: List<Label>?,

    @SerializedName("detail_promotions")
    val detailPromotions: List<Promotion>?
)
