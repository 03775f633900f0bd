/*
 * Holds one set of search and filter parameters and carries it two ways: Gson maps each property
 * to and from the JSON key in its @SerializedName annotation, and the Parcelize plugin generates
 * the Parcelable code so an instance can go into an Intent or Bundle. The properties declared with
 * var can be changed in place after construction, while those declared with val keep their
 * constructor value. Nothing here checks or combines the values; other code decides what each key
 * means.
 */
package app.search

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class OtherData(
    @SerializedName("cat_id") val catId: String? = null,
    @SerializedName("cat_level") val catLevel: String,
    @SerializedName("buyRent") val buyRent: String?,
    @SerializedName("locations") val locations: @RawValue Any? = null,
    @SerializedName("areaRanges") var areaRanges: String? = null,  //快捷选择面积
    @SerializedName("house_other_sub_main_type_ids") val house_other_sub_main_type_ids: List<String>? = null,
    @SerializedName("greenWhiteForm") val greenWhiteForm: String? = null,
    @SerializedName("mainHeader") val mainHeader: String? = null,
    @SerializedName("descriptions") val descriptions: List<Descriptions>? = null,
    @SerializedName("action") val action: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("PHPSESSID") val PHPSESSID: String? = null,
    @SerializedName("agreement_id") val agreementId: String? = null,
    @SerializedName("mainType") var mainType: String? = null,
    @SerializedName("price") var price: String?,
    @SerializedName("price_by_text") val price_by_text: String? = null,
    @SerializedName("roomRange") var roomRange: String? = null,
    @SerializedName("yearRange") var yearRange: String? = null,
    @SerializedName("areaRange") var areaRange: String? = null,
    @SerializedName("areaRange_by_text") val areaRange_by_text: String? = null,
    @SerializedName("areaOption") var areaOption: String? = null,
    @SerializedName("floors") var floors: String? = null,
    @SerializedName("plan_id") val planId: String? = null,
    @SerializedName("landlordAgency") var landlordAgency: String? = null,
    @SerializedName("sortings") val sortings: String? = null,
    @SerializedName("sortBy") var sortBy: String? = null,
    @SerializedName("mobilePageChannel") var mobilePageChannel: String? = null,
    @SerializedName("search_words") val searchWords: String? = null,
    @SerializedName("search_words_thing") val searchWordsThing: String? = null,
    @SerializedName("search_words_value") val searchWordsValue: @RawValue Any? = null,
    @SerializedName("cat_ids") val cat_ids: String? = null,
    @SerializedName("highlight_property_id") val highlightPropertyId: String?,
    @SerializedName("propertyDoSearchVersion") val propertyDoSearchVersion: String? = null,
    @SerializedName("isSqHomeSearch") val isSqHomeSearch: Boolean = false,
    @SerializedName("searchText") val searchText: String? = null,
    @SerializedName("district") val district: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("landreg_sqprice") val landregSqprice: String? = null,
    @SerializedName("landreg_sqprice_by_text") val landreg_sqprice_by_text: String? = null,
    @SerializedName("estate_age") val estateAge: String? = null,
    @SerializedName("direction") var direction: String? = null,
    @SerializedName("from_adid") val fromAdid: String? = null,
    @SerializedName("stateno") val stateno: String? = null,

    @SerializedName("blockno") val blockno: String? = null,
    @SerializedName("menu_school_district") val menuSchoolDistrict: String? = null,  //学校 - 地区
    @SerializedName("menu_school_sex") val menuSchoolSex: String? = null,  //学校 - 性别
    @SerializedName("menu_school_privatemode") val menuSchoolPrivatemode: String? = null,  //学校 - 公私营
    @SerializedName("menu_agentcompany_buyrent") val menu_agentcompany_buyrent: String? = null,  //中介公司 - 租买
    @SerializedName("menu_agentcompany_district") val menu_agentcompany_district: String? = null,  //中介公司 - 地区
    @SerializedName("menu_agentcompany_type") val menu_agentcompany_type: String? = null,  //中介公司 - 类型

    // 厨房
    @SerializedName("kitchen_cooking_mode") var kitchenCookingMode: String? = null,
    //开发商
    @SerializedName("developer") var developer: String? = null,

    @SerializedName("searchTags") var searchTags: String? = null,

    // 日租短租
    @SerializedName("otherRentalShortCut") var otherRentalShortCut: String? =null
) : Parcelable
