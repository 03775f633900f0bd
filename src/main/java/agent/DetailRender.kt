/*
 * Holds one detail record decoded from JSON by Gson, with each @SerializedName tying a Kotlin
 * property to its JSON key. Scalar text, flags and counts sit beside nested objects such as the
 * floor-plan price list, map data, enquiry form and unit totals, and each of those is decoded by
 * its own class. Nothing here checks or converts values, so callers must parse text fields
 * themselves.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so a key missing from the JSON can leave a non-nullable
 * property null despite its type, and a missing noShowPicture or detailYoutubeCount reads as false
 * or 0. Only developerName1, enquiryForm and agentAd are declared nullable. dealData is the one
 * var, so it can be replaced after parsing.
 */
data class DetailRender2(
    @SerializedName("address")
    val address: String,
    @SerializedName("detail_infos")
    val detailInfos: List<DetailInfo>,
    @SerializedName("detail_page_url")
    val detailPageUrl: String,
    @SerializedName("detail_page_url_2")
    val detailPageUrl2: String,
    @SerializedName("developer_name_1")
    val developerName1: String?,
    @SerializedName("developer_name_full")
    val developerNameFull: String,
    @SerializedName("district")
    val district: String,
    @SerializedName("enquiry_form")
    val enquiryForm: EnquiryForm?,
    @SerializedName("estate_intro")
    val estateIntro: String,
    @SerializedName("floorplan_pricelist")
    val floorplanPricelist: FloorplanPricelist,
    @SerializedName("google_map_data")
    val googleMapData: GoogleMapData,
    @SerializedName("agent_ad")
    val agentAd: AgentAd?,
    @SerializedName("id")
    val id: String,
    @SerializedName("logo_image")
    val logoImage: String,
    @SerializedName("mortgage_setting")
    val mortgageSetting: MortgageSetting,
    @SerializedName("newproperty_name_1")
    val newpropertyName1: String,
    @SerializedName("newproperty_name_2")
    val newpropertyName2: String,
    @SerializedName("news_match")
    val newsMatch: NewsMatch,
    @SerializedName("payment_bonus")
    val paymentBonus: PaymentBonus,
    @SerializedName("payment_bonus_group")
    val paymentBonusGroup: PaymentBonusGroup,
    @SerializedName("payment_schemes")
    val paymentSchemes: PaymentSchemes,
    @SerializedName("picture_category_num")
    val pictureCategoryNum: String,
    @SerializedName("price_list")
    val priceList: PriceList,
    @SerializedName("settings")
    val settings: Settings,
    @SerializedName("share_msgs")
    val shareMsgs: ShareMsgs2,
    @SerializedName("total_raw")
    val totalRaw: TotalRaw,
    @SerializedName("total_unit")
    val totalUnit: String,
    @SerializedName("deal_data")
    var dealData: DealData,
    @SerializedName("floorplan_html")
    val floorplanHtml: String,
    @SerializedName("mp4movie_title")
    val mp4movieTitle: String,
    @SerializedName("mp4movie")
    val mp4movie: String,
    @SerializedName("mp4Image")
    val mp4Image: String,
    @SerializedName("no_show_picture")
    val noShowPicture: Boolean,
    @SerializedName("detail_youtube_count")
    val detailYoutubeCount: Int
)
