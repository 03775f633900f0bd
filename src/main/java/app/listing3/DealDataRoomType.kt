/*
 * Carries room-type listing settings from JSON: a SortByRoomType grouping, two Int display flags,
 * and optional button names and discount text.
 */
package app.listing3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only btnName and detailDiscountWord are nullable, so callers must handle a null value for these
 * two fields.
 */
@Parcelize
data class DealDataRoomType(
    @SerializedName("SortByRoomType")
    val sortByRoomType: SortByRoomType,
    @SerializedName("showRoomTypeMoreBtnRow")
    val showRoomTypeMoreBtnRow: Int,
    @SerializedName("showPaymentSchemeBonusBtn")
    val showPaymentSchemeBonusBtn: Int,
    @SerializedName("BtnName")
    val btnName: List<String>?,
    @SerializedName("detail_discount_word")
    val detailDiscountWord: String?,
) : Parcelable
