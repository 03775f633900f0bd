/*
 * Models the detail payload for one school as Gson reads it from JSON, with each property bound to
 * its key by @SerializedName. Besides the school's own text fields, it nests a DetailTablepair of
 * table rows, three card sliders for buying, renting and car parks, a DetailMap and share
 * messages. It also holds lists of navigation items, hot properties and related news.
 */
package app.school

import app.card.InnovationMobileCardSlider
import app.detail2.NewsItem
import app.search.HeaderNavigationsItem
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable except headerNavigations, so reading code must null-check the rest.
 * shareUrl defaults to null, which lets Kotlin callers build the object without it.
 */
data class SchoolDetail(
    @SerializedName("detail_id") val detailId: String?,
    @SerializedName("detail_address") val detailAddress: String?,
    @SerializedName("detail_datemode") val detailDatemode: String?,
    @SerializedName("detail_district") val detailDistrict: String?,
    @SerializedName("detail_fax") val detailFax: String?,
    @SerializedName("detail_modifiedtime") val detailModifiedtime: String?,
    @SerializedName("detail_name") val detailName: String?,
    @SerializedName("detail_school_url") val detailSchoolUrl: String?,
    @SerializedName("detail_phone") val detailPhone: String?,
    @SerializedName("detail_privatemode") val detailPrivatemode: String?,
    @SerializedName("detail_religion") val detailReligion: String?,
    @SerializedName("detail_school_type") val detailSchoolType: String?,
    @SerializedName("detail_sex") val detailSex: String?,
    @SerializedName("detail_tablepair") val detailTablepair: DetailTablepair?,
    @SerializedName("detail_website") val detailWebsite: String?,
    @SerializedName("district_name") val districtName: String?,
    @SerializedName("detail_buy_cards_slider") val detailBuyCardsSlider: InnovationMobileCardSlider?,
    @SerializedName("detail_rent_cards_slider") val detailRentCardsSlider: InnovationMobileCardSlider?,
    @SerializedName("detail_carpark_cards_slider") val detailCarparkCardsSlider: InnovationMobileCardSlider?,
    @SerializedName("header_navigations") val headerNavigations: List<HeaderNavigationsItem>,
    @SerializedName("hotproperties") val hotproperties: List<Hotproperty>?,
    @SerializedName("related_news_articles") val relatedNewsArticles: List<NewsItem>?,
    @SerializedName("detail_map") val detailMap: DetailMap?,
    @SerializedName("shareMsgs") val shareMsgs: ShareMsgs?,
    @SerializedName("shareUrl") val shareUrl: String? = null
)
