package ui

import app.search.HeaderNavigationsItem
import com.google.gson.annotations.SerializedName

/**
 * Only estateInfo, googleMap and districtRanking are declared nullable. Gson does not enforce
 * Kotlin non-null types, though, so any other field can still hold null when its key is missing.
 * hasLastestTrans is a String, not a Boolean.
 */
data class TransactionDataDetail(
    @SerializedName("cat_name")
    val catName: String,
    @SerializedName("deal_title_str")
    val dealTitleStr: String,
    @SerializedName("estate_info")
    val estateInfo: EstateInfo?,
    @SerializedName("estate_pic")
    val estatePic: EstatePic,
    @SerializedName("form_data")
    val formData: FormData,
    @SerializedName("googleMap")
    val googleMap: GoogleMap?,
    @SerializedName("property_redirect")
    val propertyRedirect: PropertyRedirect,
    @SerializedName("related_news")
    val relatedNews: List<RelatedNews>?,
    @SerializedName("stat_trend")
    val statTrend: StatTrend,
    @SerializedName("transaction_page_title")
    val transactionPageTitle: String,
    @SerializedName("has_lastest_trans")
    val hasLastestTrans: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("header_navigations")
    val headerNavigations: List<HeaderNavigationsItem>?,
    @SerializedName("district_ranking")
    val districtRanking: DistrictRanking?,
    @SerializedName("floorplan_html")
    val floorplanHtml: String,
    @SerializedName("lastest_3_month_landreg_title_desc")
    val lastestThreeMonthLandreg: LastestThreeMonthLandreg,
    @SerializedName("estate_pics")
    val estatePics: EstatePics
)
