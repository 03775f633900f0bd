/*
 * Holds one transaction record decoded by Gson from JSON, with each @SerializedName string naming
 * the exact JSON key for its property. The keys mix snake_case, camelCase and capitalised forms
 * such as "DetailPics", so a Kotlin property can be renamed freely but its annotation string must
 * stay unchanged or that field stops being filled. Numeric-looking values such as price, areas,
 * floor and profit figures are kept as strings, so any arithmetic or sorting needs the caller to
 * parse them and handle blank or malformed text.
 */
package com.torsavio.hse28_2.estate.model.transactionDetail

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson fills fields by reflection: a key missing from the JSON,
 * or sent as null, leaves the field null instead of failing. The untyped fields detailPics,
 * detailSliderPictures and showHtml receive Gson's generic shapes, so a JSON object arrives as a
 * map, an array as a list and a number as a Double, and readers must check the runtime type before
 * casting. Being a data class, equals and hashCode compare all fields, including nested lists. Two
 * records differing in any field, such as updateTime, are therefore unequal.
 */
data class DealItem(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("bedroom")
    val bedroom: String?,
    @SerializedName("block")
    val block: String?,
    @SerializedName("block_eng")
    val blockEng: String?,
    @SerializedName("build_area")
    val buildArea: String?,
    @SerializedName("buy_rent")
    val buyRent: String?,
    @SerializedName("carpark_num")
    val carparkNum: String?,
    @SerializedName("cat_id")
    val catId: String?,
    @SerializedName("deleted")
    val deleted: String?,
    @SerializedName("detail_address")
    val detailAddress: String?,
    @SerializedName("detail_bedroom")
    val detailBedroom: String?,
    @SerializedName("detail_build_area")
    val detailBuildArea: String?,
    @SerializedName("detail_buy_rent")
    val detailBuyRent: String?,
    @SerializedName("detail_catname")
    val detailCatname: String?,
    @SerializedName("detail_date")
    val detailDate: String?,
    @SerializedName("detail_district")
    val detailDistrict: String?,
    @SerializedName("detail_has_carpark")
    val detailHasCarpark: Boolean?,
    @SerializedName("detail_labels")
    val detailLabels: List<DetailLabel>?,
    @SerializedName("DetailPics")
    val detailPics: List<Any>?,
    @SerializedName("detail_price")
    val detailPrice: String?,
    @SerializedName("detail_profit_loss")
    val detailProfitLoss: String?,
    @SerializedName("detail_profit_loss_percent")
    val detailProfitLossPercent: String?,
    @SerializedName("detail_saleable_area")
    val detailSaleableArea: String?,
    @SerializedName("detail_shop_or_car_no")
    val detailShopOrCarNo: String?,
    @SerializedName("DetailSliderPictures")
    val detailSliderPictures: Any?,
    @SerializedName("detail_sqprice_by_build_area")
    val detailSqpriceByBuildArea: String?,
    @SerializedName("detail_sqprice_by_saleable_area")
    val detailSqpriceBySaleableArea: String?,
    @SerializedName("detail_trans_type")
    val detailTransType: String?,
    @SerializedName("detail_type")
    val detailType: String?,
    @SerializedName("detail_unitid")
    val detailUnitid: String?,
    @SerializedName("detail_url")
    val detailUrl: String?,
    @SerializedName("district_id")
    val districtId: String?,
    @SerializedName("floor_height")
    val floorHeight: String?,
    @SerializedName("floor_no")
    val floorNo: String?,
    @SerializedName("hideFloorWhenOverTen")
    val hideFloorWhenOverTen: Boolean?,
    @SerializedName("house_type")
    val houseType: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("matched_id")
    val matchedId: String?,
    @SerializedName("other_features")
    val otherFeatures: String?,
    @SerializedName("other_features_eng")
    val otherFeaturesEng: String?,
    @SerializedName("phase")
    val phase: String?,
    @SerializedName("phase_eng")
    val phaseEng: String?,
    @SerializedName("price")
    val price: String?,
    @SerializedName("profit_loss")
    val profitLoss: String?,
    @SerializedName("profit_loss_percent")
    val profitLossPercent: String?,
    @SerializedName("property_type")
    val propertyType: String?,
    @SerializedName("ref_id_agency")
    val refIdAgency: String?,
    @SerializedName("ref_id_land")
    val refIdLand: String?,
    @SerializedName("ref_id_prefix")
    val refIdPrefix: String?,
    @SerializedName("remark_admin")
    val remarkAdmin: String?,
    @SerializedName("saleable_area")
    val saleableArea: String?,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("source")
    val source: String?,
    @SerializedName("state_no")
    val stateNo: String?,
    @SerializedName("tablePair")
    val tablePair: List<TablePair>?,
    @SerializedName("tablePairHtml")
    val tablePairHtml: String?,
    @SerializedName("transaction_date")
    val transactionDate: String?,
    @SerializedName("unit")
    val unit: String?,
    @SerializedName("unit_id")
    val unitId: String?,
    @SerializedName("update_time")
    val updateTime: String?,
    @SerializedName("detail_source_company")
    val detailSourceCompany: DetailSourceCompany?
)
