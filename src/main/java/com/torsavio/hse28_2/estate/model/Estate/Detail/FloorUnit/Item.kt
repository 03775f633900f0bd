/*
 * Holds one deal record for a floor unit as parsed from JSON by Gson, and can be passed between
 * Android components because it is Parcelable. Each @SerializedName maps one JSON key to its
 * property; most keys are snake_case, but "DetailPics" and "_Unit" must match their exact case.
 * Only detailPrevDealDataCompare and unit are declared nullable; they hold nested objects that the
 * payload may leave out.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class Item(
    @SerializedName("buy_rent")
    val buyRent: String,
    @SerializedName("deal_address")
    val dealAddress: String,
    @SerializedName("deal_carno")
    val dealCarno: String,
    @SerializedName("deal_catid")
    val dealCatid: Int,
    @SerializedName("deal_date")
    val dealDate: String,
    @SerializedName("deal_file_child_no")
    val dealFileChildNo: Int,
    @SerializedName("deal_fileno")
    val dealFileno: Int,
    @SerializedName("deal_id")
    val dealId: Int,
    @SerializedName("deal_memono")
    val dealMemono: String,
    @SerializedName("deal_mode")
    val dealMode: Int,
    @SerializedName("deal_price")
    val dealPrice: Int,
    @SerializedName("deal_shopno")
    val dealShopno: String,
    @SerializedName("deal_source")
    val dealSource: Int,
    @SerializedName("deal_treat")
    val dealTreat: Int,
    @SerializedName("deal_unitid")
    val dealUnitid: Int,
    @SerializedName("detail_address")
    val detailAddress: String,
    @SerializedName("detail_area")
    val detailArea: String,
    @SerializedName("detail_area_and_sqprice")
    val detailAreaAndSqprice: String,
    @SerializedName("detail_build_area")
    val detailBuildArea: String,
    @SerializedName("detail_buy_rent")
    val detailBuyRent: String,
    @SerializedName("detail_catname")
    val detailCatname: String,
    @SerializedName("detail_date")
    val detailDate: String,
    @SerializedName("detail_date_month_date")
    val detailDateMonthDate: String,
    @SerializedName("detail_date_year")
    val detailDateYear: String,
    @SerializedName("detail_date_year_str")
    val detailDateYearStr: String,
    @SerializedName("detail_district")
    val detailDistrict: String,
    @SerializedName("DetailPics")
    val detailPics: List<@RawValue Any>,
    @SerializedName("detail_prev_deal_data_compare")
    val detailPrevDealDataCompare: DetailPrevDealDataCompare?,
    @SerializedName("detail_price")
    val detailPrice: String,
    @SerializedName("detail_saleable_area")
    val detailSaleableArea: String,
    @SerializedName("detail_shop_or_car_no")
    val detailShopOrCarNo: String,
    @SerializedName("detail_sqprice")
    val detailSqprice: String,
    @SerializedName("detail_sqprice_by_build_area")
    val detailSqpriceByBuildArea: String,
    @SerializedName("detail_sqprice_by_saleable_area")
    val detailSqpriceBySaleableArea: String,
    @SerializedName("detail_trans_type")
    val detailTransType: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("_Unit")
    val unit: UnitX?
):Parcelable
