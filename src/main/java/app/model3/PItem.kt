/*
 * Describes one listing item as Gson decodes it from JSON, with each property bound to its key by
 * SerializedName. Parcelize generates the Parcel read and write code, so instances can be passed
 * between Android components. The cover picture is a separate nested type, while Detail and
 * DetailPics stay untyped.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Keys that look alike, such as totalUnit and total_unit or priceListNo and pricelist_no, map to
 * separate properties because their serialized names differ, so read the one whose JSON key you
 * need. Gson rejects a non-numeric string for picCount because it is an Int. The raw Detail value
 * and each DetailPics element go through Parcel.writeValue, which accepts only types a Parcel
 * knows.
 */
@Parcelize
data class PItem(
    @SerializedName("CoverPic")
    val coverPic: CoverPic2?,
    @SerializedName("date")
    val date: String,
    @SerializedName("detail_date")
    val detailDate: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("Detail")
    val detail: @RawValue Any?,
    @SerializedName("DetailPics")
    val detailPics: List<@RawValue Any>?,
    @SerializedName("discount")
    val discount: String,
    @SerializedName("downloadPath")
    val downloadPath: String,
    @SerializedName("filename")
    val filename: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("old_desc")
    val oldDesc: String,
    @SerializedName("picCount")
    val picCount: Int,
    @SerializedName("priceListNo")
    val priceListNo: String,
    @SerializedName("priceListNoWithTotalUnit")
    val priceListNoWithTotalUnit: String,
    @SerializedName("price_max")
    val priceMax: String,
    @SerializedName("price_min")
    val priceMin: String,
    @SerializedName("priceRange")
    val priceRange: String,
    @SerializedName("priceRangeDiscount")
    val priceRangeDiscount: String,
    @SerializedName("pricelist_no")
    val pricelistNo: String,
    @SerializedName("search_pricelist_no_alphabet")
    val searchPricelistNoAlphabet: String,
    @SerializedName("search_pricelist_no_digit")
    val searchPricelistNoDigit: String,
    @SerializedName("size_max")
    val sizeMax: String,
    @SerializedName("size_min")
    val sizeMin: String,
    @SerializedName("sizeRange")
    val sizeRange: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("totalPriceList")
    val totalPriceList: String,
    @SerializedName("totalUnit")
    val totalUnit: String,
    @SerializedName("total_unit")
    val total_Unit: String
):

    Parcelable
