/*
 * Maps one listing object from a JSON response into Kotlin through Gson, binding each property to
 * the exact, case-sensitive key in its SerializedName. Mixed key styles such as CoverPic,
 * search_Labels and _roomtype_has_more_over_num must therefore match the payload verbatim. Nearly
 * every property is nullable, so absent keys read as null rather than failing the parse. Flags
 * such as hasYoutube and show_enquiry_btn arrive as strings, not booleans. timestamp,
 * service_apartment_id and _roomtype_has_more_over_num are Int, so a JSON number outside Int range
 * makes the parse throw.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * searchRoomtypesHasMore is the one non-null property, but Gson does not call this constructor
 * when the class has no no-argument constructor, so a missing key leaves it at the JVM default,
 * false. showHtml is typed Any?, so Gson fills it with whatever JSON shape arrives: numbers as
 * Double, objects as maps, arrays as lists. Equality and copy cover every listed property, so two
 * items compare equal only when all fields match.
 */
data class SyroLioItemListItem(
    @SerializedName("id")
    val id: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("address_eng")
    val addressEng: String?,
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("brochure")
    val brochure: String?,
    @SerializedName("class")
    val classX: String?,
    @SerializedName("contract_expire_date")
    val contractExpireDate: String?,
    @SerializedName("CoverPic")
    val coverPic: CoverPic2?,
    @SerializedName("cover_pic_url")
    val coverPicUrl: String?,
    @SerializedName("Detail")
    val detail: ApartmentDetail?,
    @SerializedName("hasYoutube")
    val hasYoutube: String?,
    @SerializedName("_roomtype_has_more_over_num")
    val roomtypeHasMoreOverNum: Int?,
    @SerializedName("search_address")
    val searchAddress: String?,
    @SerializedName("searchCornerLabel")
    val searchCornerLabel: SearchCornerLabel?,
    @SerializedName("search_id")
    val searchId: String?,
    @SerializedName("search_Labels")
    val searchLabels: List<Label?>?,
    @SerializedName("search_name")
    val searchName: String?,
    @SerializedName("search_name_2")
    val searchName2: String?,
    @SerializedName("SearchPicsJson")
    val searchPicsJson: String?,
    @SerializedName("search_price_range")
    val searchPriceRange: String?,
    @SerializedName("search_roomTypes")
    val searchRoomTypes: List<RoomTypeItem>?,
    @SerializedName("search_roomtypes_has_more")
    val searchRoomtypesHasMore: Boolean,
    @SerializedName("search_size_range")
    val searchSizeRange: String?,
    @SerializedName("search_url")
    val searchUrl: String?,
    @SerializedName("send_email_to_check_price")
    val sendEmailToCheckPrice: String?,
    @SerializedName("service_apartment_id")
    val serviceApartmentId: Int?,
    @SerializedName("service_provider_name")
    val serviceProviderName: String?,
    @SerializedName("service_provider_name_eng")
    val serviceProviderNameEng: String?,
    @SerializedName("show_btn_word")
    val showBtnWord: String?,
    @SerializedName("show_btn_word_eng")
    val showBtnWordEng: String?,
    @SerializedName("show_enquiry_btn")
    val showEnquiryBtn: String?,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("slug")
    val slug: String?,
    @SerializedName("slug_eng")
    val slugEng: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("timestamp")
    val timestamp: Int?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("website")
    val website: String?,
    @SerializedName("whatsapp")
    val whatsapp: String?,
    @SerializedName("x_y")
    val xY: String?,
    @SerializedName("youtube_link")
    val youtubeLink: String?,
)
